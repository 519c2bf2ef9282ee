package com.fenvaza.mallcomm.prelogin.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.Helpers.Validation;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.session.Session;
import com.fenvaza.mallcomm.sso.SsoLoginActivity;
import com.fenvaza.mallcomm.sso.SsoManager;
import com.fenvaza.mallcomm.sso.SsoUserInfo;
import com.mallcommapp.savills.R;

/**
 * Takes the user's email and asks the server about it: a registered email goes on to login, an
 * email whose domain signs in through single sign-on to the SSO page, any other to registration.
 */
public class CheckEmailActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, CheckEmailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prelogin_check_email_activity);
        EditText email = findViewById(R.id.prelogin_email);
        // Prefilled with the email kept in the session.
        email.setText(Session.getInstance().getEmail());
        findViewById(R.id.prelogin_continue).setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (!Validation.email(address)) {
                email.setError(getString(R.string.error_invalid_email));
                return;
            }
            RequestBuilder.hideKeyboard(this);
            showProgress();
            Api.accounts.checkEmail(address).then(check -> {
                // A failed check stops here; the SSO lookup runs only after a successful one.
                if (!check.isSuccess()) {
                    hideProgress();
                    check.showError(this);
                    return;
                }
                boolean registered = JsonApiClient.optBoolean(check.getResultObject(), "registered");
                // Progress stays shown through both requests and is hidden once, here.
                SsoManager.getInstance().validateEmail(address).then(sso -> {
                    hideProgress();
                    boolean ssoUser = SsoUserInfo.isSsoUserResult(sso);
                    // An SSO email has no password here: the intro sends it back through this check.
                    Session.getInstance().setEmail(address, registered && !ssoUser);
                    // SSO takes precedence: a registered email whose domain uses SSO still goes to
                    // the SSO page.
                    if (ssoUser) {
                        SsoLoginActivity.start(this, address, () -> signInWithSso(address));
                    } else if (registered) {
                        LoginActivity.start(this);
                    } else {
                        RegisterActivity.start(this);
                    }
                });
            });
        });
    }

    /** Back from the provider's page: the server gives the profile it signed in, kept with no password. */
    private void signInWithSso(String address) {
        Api.accounts.authProfile().then(check -> {
            // Saved with an empty password, since SSO sign-in has none. A failed save shows the
            // request's error.
            if (new RequestBuilder().saveLogin(address, "", check.getData())) {
                MainActivity.start(this);
            } else {
                check.showError(this);
            }
        });
    }
}
