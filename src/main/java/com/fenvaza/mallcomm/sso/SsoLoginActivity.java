/*
 * Hosts one SSO login round trip. start stores the email and callback in static fields and
 * launches the activity, and onCreate moves them into the instance. On the first onResume the
 * login tab is opened; on the next onResume, after the user comes back, the activity finishes and
 * runs the callback.
 */
package com.fenvaza.mallcomm.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SsoLoginActivity extends AppCompatActivity {

    private static String pendingEmail;
    private static SsoCallback pendingCallback;

    private String email;
    private SsoCallback callback;

    private boolean loginStarted = false;

    public static void start(Activity activity, String email, SsoCallback callback) {
        pendingEmail = email;
        pendingCallback = callback;
        activity.startActivity(new Intent(activity, SsoLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        email = pendingEmail;
        // The statics are cleared so that a later launch not made through start finds nulls and
        // finishes at once.
        pendingEmail = null;
        callback = pendingCallback;
        pendingCallback = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set only after the tab opened, so this resume means the user has come back from it.
        if (loginStarted) {
            finish();
            if (callback != null) {
                callback.run();
            }

        } else if (email != null && callback != null) {

            if (SsoManager.getInstance().startSsoLogin(this, email, new SsoListener() {})) {
                loginStarted = true;
            } else {
                finish();
            }
        } else {
            finish();
        }


    }
}
