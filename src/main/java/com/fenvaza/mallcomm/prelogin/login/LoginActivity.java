/*
 * Signs the user in and then, before the main screen opens, makes them accept the terms if needed.
 * The continue button checks the email and then the password on the device, showing only the first
 * failure. Otherwise it sends the login request. A successful login that saveLogin also accepts
 * leads to enforcePolicies, which refreshes the policies off the main thread. It then either opens
 * the terms screen for a result or goes straight to the main screen. The progress indicator stays
 * up from the request until the policy check ends or the login fails.
 */
package com.fenvaza.mallcomm.prelogin.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.Helpers.Validation;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.Policies.Policy;
import com.fenvaza.mallcomm.Policies.PolicyActivity;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.session.Session;
import com.mallcommapp.savills.R;

/**
 * Signs in with an email and a password; the server's error is shown when they do not match.
 * Enforced terms that the profile has not accepted are asked for before the main screen.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Request code of the terms screen, matched again in onActivityResult.
     */
    private static final int ACCEPT_TERMS = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prelogin_login_activity);
        EditText email = findViewById(R.id.prelogin_email);
        EditText password = findViewById(R.id.prelogin_password);
        // Prefills the address that Session holds, so a user coming from the email check does not
        // type it again.
        email.setText(Session.getInstance().getEmail());
        findViewById(R.id.prelogin_continue).setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            String secret = password.getText().toString();
            if (!Validation.email(address)) {
                email.setError(getString(R.string.error_invalid_email));
            } else if (!Validation.notEmpty(secret)) {
                password.setError(getString(R.string.error_field_required));
            } else {
                RequestBuilder.hideKeyboard(this);
                showProgress();
                Api.accounts.login(address, secret).then(result -> {
                    // When saveLogin returns false, a successful response takes the same path as a
                    // failed one: progress hidden and the result's error shown.
                    if (result.isSuccess() && new RequestBuilder().saveLogin(address, secret, result.getData())) {
                        enforcePolicies();
                    } else {
                        hideProgress();
                        result.showError(this);
                    }
                });
            }
        });
    }

    private void enforcePolicies() {
        // The task returns Success whatever fetchPolicies did, so the choice below rests only on
        // what Policy holds afterwards.
        new AsyncRequest<>(() -> {
            Policy.fetchPolicies();
            return ResultStatus.Success.toResult();
        }).then(fetched -> {
            hideProgress();
            // Only a terms policy that is both unaccepted and enforced blocks the way to the main
            // screen.
            if (Policy.needsAcceptance(Policy.PolicyType.TermsAndConditions) && Policy.isEnforced(Policy.PolicyType.TermsAndConditions)) {
                startActivityForResult(PolicyActivity.intent(this, Policy.PolicyType.TermsAndConditions, true), ACCEPT_TERMS);
            } else {
                openMainScreen();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as backing out of the terms, leaves the user on this screen with
        // progress already hidden.
        if (requestCode == ACCEPT_TERMS && resultCode == RESULT_OK) {
            openMainScreen();
        }
    }

    private void openMainScreen() {
        MainActivity.start(this);
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }
}
