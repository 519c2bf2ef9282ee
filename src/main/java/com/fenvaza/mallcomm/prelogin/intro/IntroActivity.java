/*
 * Runs the first pre-login screen: policy links, a continue button that routes to login or the
 * email check, an optional guest login, and a background image. Guest login loads the centre's
 * guest stores, logs in against the first one and opens the main screen, with a progress indicator
 * shown for the whole chain. The background comes from a bundled drawable, a remote image found by
 * key, or the centre fetched from the API, in that order of preference.
 */
package com.fenvaza.mallcomm.prelogin.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.Policies.Policy;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.AccountType;
import com.fenvaza.mallcomm.model.Store;
import com.fenvaza.mallcomm.directory.model.Centre;
import com.fenvaza.mallcomm.remote.images.RemoteImage;
import com.fenvaza.mallcomm.responses.StoresResponse;
import com.fenvaza.mallcomm.prelogin.login.CheckEmailActivity;
import com.fenvaza.mallcomm.prelogin.login.LoginActivity;
import com.fenvaza.mallcomm.prelogin.splash.SplashActivity;
import com.fenvaza.mallcomm.session.PolicyLinks;
import com.fenvaza.mallcomm.session.Session;

public class IntroActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        // The flags clear any existing task, so this screen becomes its new root with no
        // transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prelogin_intro_activity);

        PolicyLinks.attach(this, findViewById(R.id.prelogin_privacy_policy), Policy.PolicyType.PrivacyPolicy);
        PolicyLinks.attach(this, findViewById(R.id.prelogin_terms_and_conditions), Policy.PolicyType.TermsAndConditions);
        findViewById(R.id.prelogin_continue).setOnClickListener(v -> {
                    Session session = Session.getInstance();
                    // Only a session that has both an email and a registered account skips
                    // straight to the login screen.
                    if (session.hasEmail() && session.isRegistered()) {
                        LoginActivity.start(this);
                    } else {
                        CheckEmailActivity.start(this);
                    }
                }
        );
        TextView loginAsGuest = findViewById(R.id.prelogin_intro_login_as_guest);
        // The guest control exists only in some layouts, so a missing view just means no guest
        // option.
        if (loginAsGuest != null) {
            loginAsGuest.setOnClickListener(v->{
                final Centre centre = Session.getInstance().getCentre();
                // Without a centre in the session the tap does nothing and no progress is shown.
                if (centre != null) {
                    showProgress();
                    // Log in with the centre's first guest store
                    Api.stores.getStores(centre, AccountType.ConsumersGuests).then((storesResult) -> {
                        if (storesResult.isSuccess() && storesResult.getData() != null) {
                            StoresResponse storesResponse = storesResult.getData();
                            if (storesResponse.stores.size() > 0) {
                                Store store = storesResponse.stores.get(0);
                                // Only a store with a positive id and the guest account type is used.
                                // Otherwise loading is hidden below.
                                if (store.getId() > 0 && store.accountType == AccountType.ConsumersGuests) {
                                    Api.accounts.guestLogin(centre, store.getId()).then((response) -> {
                                        if (response.isSuccess() && response.getData() != null) {
                                            // The main screen opens only if saveLogin returns
                                            // true; a failed response shows its error, and
                                            // progress is hidden on both paths.
                                            if (new RequestBuilder().saveLogin("", "", response.getData())) {
                                                MainActivity.start(this);
                                            }
                                        } else {
                                            response.showError(this);
                                        }
                                        hideProgress();
                                    });
                                    // Returning here leaves hiding progress to the login callback;
                                    // any earlier failure falls through to the hideProgress below.
                                    return;
                                }
                            }
                        }
                        hideProgress();
                    });
                }
            });
        }


        // The bundled drawable is used when centre search is on or the API background is turned
        // off.
        if (MallcommApplication.getResInteger(R.integer.search_centres) == 1 || !MallcommApplication.getBooleanResource(R.bool.new_login_registration_background_from_api)) {
            SplashActivity.setBackground(this, null, R.drawable.intro_background);
        } else {
            // A remote image keyed introBackground wins. Only without one is the centre requested,
            // and a failed request leaves the background unset.
            RemoteImage image = RemoteImage.byKey("introBackground");
            if (image != null) {
                SplashActivity.setBackground(this, image, R.drawable.intro_background);
            } else {
                Api.centres.getCentre(MallcommApplication.getResInteger(R.integer.centreid)).then((centreResult) -> {
                    if (centreResult.isSuccess() && centreResult.getData() != null) {
                        SplashActivity.setBackground(this, centreResult.getData().getImage(), R.drawable.intro_background);
                    }
                });
            }
        }
    }
}
