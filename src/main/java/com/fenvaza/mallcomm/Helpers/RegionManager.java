/*
 * Tracks the service region the app talks to (UK or US) and supplies that region's API, CMS,
 * food-ordering, payments, plugins and SSO URLs. A singleton, created on first use, reads boolean
 * resources that say whether several regions are supported and whether the region choice is shown.
 * With support on, the region comes from the "country_code" entry in the "Region" preferences, or
 * else from the device locale's country; with support off, it stays at the default region named by
 * a string resource. Every accepted change is saved and calls DataBaseHelper.clearInstance.
 * toggleRegion and setupRegionButton drive the UI only while support is on and the choice is
 * visible.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.DataBaseWithORM.DataBaseHelper;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ResultCallback;
import com.fenvaza.mallcomm.sso.SsoManager;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class RegionManager {

    private static final String DEFAULT_COUNTRY_CODE = MallcommApplication.getStringResource(R.string.multi_region_default_country_code);
    /**
     * valueOf needs the resource to be exactly "UK" or "US"; any other value throws while the
     * class initializes.
     */
    private static final RegionManager.Region DEFAULT_REGION = RegionManager.Region.valueOf(DEFAULT_COUNTRY_CODE);

    /**
     * Used only as a monitor in synchronized blocks; its own lock() method is never called here.
     */
    private final ReentrantLock lock        = new ReentrantLock();
    private final boolean       multiRegionSupported;
    private       boolean       regionVisible;

    /**
     * The current region; read and written under the lock when multi-region support is on, and
     * ignored otherwise.
     */
    private Region countryCode;

    public enum Region {
        UK("UK"),
        US("US"),
        ;

        private final String code;

        Region(String code) {
            this.code = code;
        }

        public static RegionManager.Region fromCode(String code) {
            if (code != null) {
                // The match ignores case, so "us" gives US; null or an unknown code such as "CA"
                // gives DEFAULT_REGION.
                switch (code.toUpperCase(Locale.UK)) {
                    case "US":
                        return US;
                    case "UK":
                        return UK;
                }
            }
            return DEFAULT_REGION;
        }

        public String getCode() {
            return code;
        }

        public String getDisplayName() {
            switch (this) {
                case US:
                    return "North America";
                case UK:
                default:
                    return "UK & Europe";
            }
        }

        public String getApiUrl() {
            switch (this) {
                case US:
                    return MallcommApplication.getStringResource(R.string.url_us_api);
                case UK:
                default:
                    // Developer mode overrides only the UK URLs; US always uses its resource.
                    DeveloperMode developerMode = DeveloperMode.getInstance();
                    if (developerMode.isEnabled()) {
                        return developerMode.getApiUrl();
                    }
                    return MallcommApplication.getStringResource(R.string.url_uk_api);
            }
        }

        public String getCmsUrl() {
            switch (this) {
                case US:
                    return MallcommApplication.getStringResource(R.string.url_us_cms);
                case UK:
                default:
                    return MallcommApplication.getStringResource(R.string.url_uk_cms);
            }
        }

        public String getFoodOrderingUrl() {
            switch (this) {
                case US:
                    return MallcommApplication.getStringResource(R.string.url_us_food_ordering);
                case UK:
                default:
                    DeveloperMode developerMode = DeveloperMode.getInstance();
                    if (developerMode.isEnabled()) {
                        return developerMode.getFoodOrderingUrl();
                    }
                    return MallcommApplication.getStringResource(R.string.url_uk_food_ordering);
            }
        }

        public String getPaymentsUrl() {
            switch (this) {
                case US:
                    return MallcommApplication.getStringResource(R.string.url_us_payments);
                case UK:
                default:
                    DeveloperMode developerMode = DeveloperMode.getInstance();
                    if (developerMode.isEnabled()) {
                        // In developer mode, "/test" is appended to the developer payments URL.
                        return developerMode.getPaymentsUrl()+"/test";
                    }
                    return MallcommApplication.getStringResource(R.string.url_uk_payments);
            }
        }

        public String getPluginsUrl() {
            switch (this) {
                case US:
                    return MallcommApplication.getStringResource(R.string.url_us_plugins);
                case UK:
                default:
                    DeveloperMode developerMode = DeveloperMode.getInstance();
                    if (developerMode.isEnabled()) {
                        return developerMode.getPluginsUrl();
                    }
                    return MallcommApplication.getStringResource(R.string.url_uk_plugins);
            }
        }

        /**
         * Joins the plugins URL and the path with exactly one slash between them and a trailing
         * slash: a base "B" with path "menu" or "/menu/" gives "B/menu/". A null path throws.
         */
        public String buildUrl(String path) {
            String url = getPluginsUrl();
            return url +
                    (path.startsWith("/") ? "" : "/")+
                    path+
                    (path.endsWith("/") ? "" : "/");
        }

        public String getSsoUrl() {
            switch (this) {
                case US:
                    return MallcommApplication.getStringResource(R.string.url_us_sso);
                case UK:
                default:
                    return MallcommApplication.getStringResource(R.string.url_uk_sso);
            }
        }

    }

    public enum RegionGroup {
        EU,
        NA,
        ;

        public static RegionManager.RegionGroup fromString(String regionGroup) {
            try {
                // valueOf is case-sensitive and throws on null or an unknown name such as "eu";
                // the exception is logged and the group matching DEFAULT_REGION is returned.
                return RegionGroup.valueOf(regionGroup);
            } catch (Exception e) {
                MallcommApplication.logException(e);
                switch (DEFAULT_REGION) {
                    case US:
                        return NA;
                    case UK:
                    default:
                        return EU;
                }
            }
        }

        public RegionManager.Region getCountryCode() {
            switch (this) {
                case NA:
                    return Region.US;
                case EU:
                default:
                    return Region.UK;
            }
        }
    }

    private static class InstanceHolder {
        /**
         * Built on the first getInstance call; class initialization makes the creation thread-safe
         * without further locking.
         */
        private static final RegionManager INSTANCE = new RegionManager();
    }

    public static void toggleRegion(Context context, ResultCallback callback) {
        RegionManager regionHelper = RegionManager.getInstance();
        // Outside these conditions the call does nothing, and the callback is never invoked.
        if (regionHelper.isMultiRegionSupported() && regionHelper.isRegionVisible()) {
            if (regionHelper.getCountryCode() == Region.UK) {
                regionHelper.setCountryCode(Region.US);
            } else {
                regionHelper.setCountryCode(Region.UK);
            }

            SpannableStringBuilder txt = new SpannableStringBuilder();
            txt.append(MallcommApplication.getStringResource(R.string.change_region_set)+" ");
            int start = txt.length();
            txt.append(regionHelper.getCountryCode().getDisplayName());
            int end = txt.length();
            txt.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The region is already saved by this point; the toast and the callback wait for SSO
            // initialization to finish.
            SsoManager.init().executeAsyncWithCallback(result -> {
                Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        }
    }

    public static RegionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The same file holds both the saved region and the visibility flag.
     */
    public static SharedPreferences getPreferences() {
        return MallcommApplication.getAppContext().getSharedPreferences("Region", Context.MODE_PRIVATE);
    }

    public static void setupRegionButton(Button btn) {
        RegionManager regionHelper = RegionManager.getInstance();
        if (regionHelper.isMultiRegionSupported() && regionHelper.isRegionVisible()) {
            btn.setVisibility(View.VISIBLE);

            SpannableStringBuilder txt = new SpannableStringBuilder();
            txt.append(MallcommApplication.getStringResource(R.string.change_region_prefix)+" ");
            int start = txt.length();
            txt.append(regionHelper.getCountryCode().getDisplayName());
            int end = txt.length();
            txt.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            txt.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            txt.append("\n"+MallcommApplication.getStringResource(R.string.change_region_suffix));

            btn.setText(txt);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    public static boolean isChangeableInLogin() {
        return MallcommApplication.getBooleanResource(R.bool.multi_region_change_in_login);
    }

    public static boolean isChangeableInSearchCentres() {
        return MallcommApplication.getBooleanResource(R.bool.multi_region_change_in_search_centres);
    }

    public static boolean isPlatformUrl(final String url) {
        String urlL = url.toLowerCase(Locale.UK);
        // A case-insensitive substring match, so a URL also matches when one of these fragments
        // appears anywhere in it, not only in the host.
        return (urlL.contains("portal-one.example") || urlL.contains("portal-two.example") || urlL.contains("portal-three.example"));
    }

    public Region getCountryCode() {
        if (multiRegionSupported) {
            synchronized (lock) {
                return countryCode;
            }
        }
        // With support off, the stored field is never consulted.
        return DEFAULT_REGION;
    }

    public boolean isMultiRegionSupported() {
        return multiRegionSupported;
    }

    public boolean isRegionVisible() {
        return regionVisible;
    }

    public void resetRegionVisibility() {
        // Acts only when the resource does not force visibility: it hides the choice, saves that,
        // and returns to the default region.
        if (!MallcommApplication.getBooleanResource(R.bool.multi_region_support_visible)) {
            regionVisible = false;
            getPreferences().edit().putBoolean("MultipleRegionSupportVisible", false).commit();
            setCountryCode(DEFAULT_REGION);
        }
    }

    public RegionManager.Region setCountryCode(RegionManager.Region region) {
        if (multiRegionSupported) {
            synchronized (lock) {
                // A null region leaves the current one in place and returns it, without saving or
                // touching the database.
                if (region != null) {
                    countryCode = region;
                    RegionManager.getPreferences().edit().putString("country_code", countryCode.getCode()).commit();
                    // Runs on every non-null set, even when the region is unchanged, including the
                    // call from the constructor.
                    DataBaseHelper.clearInstance();
                }
                Logger.log("RegionHelper", "setCountryCode: " + countryCode.toString());
                return countryCode;
            }
        }
        return DEFAULT_REGION;
    }

    public RegionManager.Region setCountryCodeByName(String name) {
        if (multiRegionSupported) {
            synchronized (lock) {
                if (name != null) {
                    RegionManager.Region region = RegionManager.Region.fromCode(name);
                    // setCountryCode takes the same monitor again; Java monitors are reentrant, so
                    // this does not deadlock.
                    return setCountryCode(region);
                }
                return countryCode;
            }
        }
        return DEFAULT_REGION;
    }

    public void showRegionSupport() {
        regionVisible = true;
        getPreferences().edit().putBoolean("MultipleRegionSupportVisible", true).commit();
    }

    private RegionManager() {
        // A true resource forces the choice to be visible; otherwise the flag saved by
        // showRegionSupport or resetRegionVisibility decides.
        regionVisible = MallcommApplication.getBooleanResource(R.bool.multi_region_support_visible);
        if (!regionVisible) {
            // unless forced visible, fall back to the stored visibility flag
            regionVisible = getPreferences().getBoolean("MultipleRegionSupportVisible", false);
        }
        multiRegionSupported = MallcommApplication.getBooleanResource(R.bool.multi_region_support);
        Logger.log("RegionHelper", "multipleRegionSupport: " + multiRegionSupported);
        Logger.log("RegionHelper", "multipleRegionSupport Visible: " + regionVisible);
        if (multiRegionSupported) {
            String code = RegionManager.getPreferences().getString("country_code", null);
            if (code != null) {
                countryCode = Region.fromCode(code);
            } else {
                Locale locale = Locale.getDefault();
                if (locale.getISO3Country() != null) {
                    // Only the four listed countries map to US; any other country, such as "FRA",
                    // maps to UK.
                    switch (locale.getISO3Country()) {
                        case "USA":
                        case "CAN":
                        case "MEX":
                        case "SPM":
                            countryCode = Region.US;
                            break;
                        case "GBR":
                        default:
                            countryCode = Region.UK;
                            break;
                    }
                }
            }
            // Landing on a region other than the default makes the choice visible, even when
            // neither the resource nor the saved flag asked for it.
            if (countryCode != DEFAULT_REGION) {
                regionVisible = true;
            }
        } else {
            countryCode = DEFAULT_REGION;
        }
        // Saves the starting region and clears the database instance at startup; with support off,
        // this returns at once without saving.
        setCountryCode(countryCode);
        Logger.log("RegionHelper", "CountryCode: " + countryCode.toString());
    }
}
