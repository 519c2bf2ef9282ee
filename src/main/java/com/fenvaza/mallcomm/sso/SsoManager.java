/*
 * Holds the process-wide SSO state. createInitTask fetches settings when the sso_supported
 * resource is true, then sets enabled, config and matcher while locking the singleton. Before that
 * task has run, matcher is null, so every email counts as non-SSO. startSsoLogin builds the login
 * URL from the email and uid and opens it in a Custom Tab.
 */
package com.fenvaza.mallcomm.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.menu.JsonConfig;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

public class SsoManager {

    /**
     * Created eagerly; also serves as the lock for the init task's field updates.
     */
    private static final SsoManager instance = new SsoManager();

    private boolean enabled = false;
    private SsoConfig config = null;
    /**
     * Null when SSO is off or the settings request failed. Every matching path checks for null
     * first.
     */
    private DomainMatcher matcher;

    public static SsoManager getInstance() {
        synchronized (instance) {
            return instance;
        }
    }

    public static void openChromeTab(Context context, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        CustomTabColorSchemeParams.Builder colourScheme = new CustomTabColorSchemeParams.Builder();
        colourScheme = colourScheme.setToolbarColor(MallcommApplication.getColourResource(R.color.colorPrimary));
        colourScheme = colourScheme.setSecondaryToolbarColor(MallcommApplication.getColourResource(R.color.actionBarTextColor));
        colourScheme = colourScheme.setNavigationBarColor(MallcommApplication.getColourResource(R.color.colorPrimary));
        colourScheme = colourScheme.setNavigationBarDividerColor(MallcommApplication.getColourResource(R.color.actionBarTextColor));
        builder = builder.setDefaultColorSchemeParams(colourScheme.build());

        CustomTabsIntent customTabsIntent = builder.build();

        // With no history, the tab is not kept on the back stack once the user leaves it.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
        }
        // Launch errors are logged and not rethrown, so callers carry on as if the tab opened.
        try {
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            MallcommApplication.logException(e);
        }
    }

    public static AsyncRequest<?> init() {
        return createInitTask();
    }

    public static AsyncRequest<?> createInitTask() {
        return new AsyncRequest<>(() -> {
            // The settings request runs before the lock is taken, so getInstance does not wait
            // for it.
            boolean supported = MallcommApplication.getBooleanResource(R.bool.sso_supported);
            // Null when unsupported. It is read only in the enabled branch, which requires
            // supported to be true.
            ApiResult<JsonConfig> ssoResult = supported ? Api.MoreMenuRemote.getSettings(SsoConfig.getProvisioningNames()).getResult() : null;
            synchronized (instance) {
                instance.enabled = supported;

                if (instance.enabled) {
                    // A failed or empty response leaves enabled true but config and matcher null,
                    // so isEnabled is true while isSsoEmail stays false.
                    if (ssoResult.isSuccess() && ssoResult.getData() != null) {
                        instance.config = new SsoConfig(ssoResult.getData());
                        instance.matcher = new DomainMatcher(instance.config.getDomains());
                    } else {
                        instance.config = null;
                        instance.matcher = null;
                    }
                } else {
                    instance.config = null;
                    instance.matcher = null;
                }
                // Reports success even when the settings request failed, so this task does not
                // fail its caller.
                return ResultStatus.Success.toResult();
            }
        });
    }

    public AsyncRequest<?> validateEmail(String username) {
        // Emails outside the SSO domains get a request that simply yields Success, so callers
        // handle both paths the same way.
        if (isEnabled() && matcher != null && matcher.matches(username)) {
            return Api.SsoRemote.checkEmail(username);
        } else {
            return new AsyncRequest<>(ResultStatus.Success::toResult);
        }
    }

    public boolean isProfileEditEnabled() {
        return config != null && !config.isProfileEditAllowed();
    }

    public boolean isRegistrationEnabled() {
        return config != null && !config.isRegistrationAllowed();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSsoEmail(String email) {
        return isEnabled() && matcher != null && matcher.matches(email);
    }

    public boolean isSsoActive() {
        // Checks the email of the profile currently held in AppState.
        return isEnabled() && isSsoEmail(AppState.getInstance().profile.email);
    }

    public boolean startSsoLogin(Activity activity, String email, SsoListener listener) {
        if (isSsoEmail(email)) {
            // The query carries the URL-encoded email and the device uid. The true result reflects
            // only the email check, because openChromeTab handles launch errors itself.
            String url = new RequestBuilder().buildUrl(RequestBuilder.ApiScope.SSO, "login", "email=" + RequestBuilder.urlEncode(email), "uid=" + RequestBuilder.getUid());
            openChromeTab(activity, url);
            return true;
        }
        return false;
    }

}
