/*
 * Screen that loads one policy's text and can ask the user to accept it. The type and the accept
 * flag travel as intent extras built by intent(). onCreate rebuilds the Policy from the type name
 * and loads its text in the background using the session email. The accept button is revealed only
 * when acceptance was asked for and the load succeeded. Accepting also runs in the background; on
 * failure it shows the error and leaves the screen open.
 */
package com.fenvaza.mallcomm.Policies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Registration.RegistrationData;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.session.Session;
import com.mallcommapp.savills.R;

/**
 * Shows one policy's text from the server; asked for acceptance, its button accepts the policy
 * (on the server, else locally) and the screen closes with RESULT_OK.
 */
public class PolicyActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "policy.type";
    private static final String EXTRA_ACCEPT = "policy.accept";

    public static void start(Context context, Policy.PolicyType type) {
        start(context, type, false);
    }

    public static void start(Context context, Policy.PolicyType type, boolean accept) {
        context.startActivity(intent(context, type, accept));
    }

    /** Shows the policy; with accept, asks for its acceptance. */
    public static Intent intent(Context context, Policy.PolicyType type, boolean accept) {
        // The type is stored by enum name so that onCreate can turn it back with valueOf, which
        // makes this extra required for every launch.
        return new Intent(context, PolicyActivity.class).putExtra(EXTRA_TYPE, type.name()).putExtra(EXTRA_ACCEPT, accept);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_activity);
        Policy policy = new Policy(Policy.PolicyType.valueOf(getIntent().getStringExtra(EXTRA_TYPE)));
        setTitle(policy.getType().getTitle());
        TextView text = findViewById(R.id.policy_text);
        TextView accept = findViewById(R.id.policy_accept);
        // The load takes registration data, but only the email is filled, taken from the current
        // session.
        RegistrationData registration = new RegistrationData();
        registration.email = Session.getInstance().getEmail();
        // The spinner stays up until the load callback, which hides it whether the load succeeded
        // or not.
        showProgress();
        new AsyncRequest<>(() -> policy.loadPolicy(this, registration).toResult()).then(result -> {
            hideProgress();
            // The text is set even after a failed load, showing whatever the policy holds.
            text.setText(policy.getPolicyText());
            if (getIntent().getBooleanExtra(EXTRA_ACCEPT, false) && result.isSuccess()) {
                // Text from the server replaces the button's layout text only when it is
                // non-empty.
                if (policy.getAcceptPrivacyPolicyText() != null && !policy.getAcceptPrivacyPolicyText().isEmpty()) {
                    accept.setText(policy.getAcceptPrivacyPolicyText());
                }
                accept.setVisibility(View.VISIBLE);
            }
        });
        // The listener is attached at once, but the button stays hidden until a successful load,
        // so it can only be tapped after that.
        accept.setOnClickListener(v -> new AsyncRequest<>(() -> policy.acceptPolicy(this).toResult()).then(result -> {
            if (result.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else {
                result.showError(this);
            }
        }));
    }
}
