/*
 * Acts as the SSO callback and shows a non-cancelable dialog that offers either logout or a new
 * authentication attempt. run shows it with no message. While shown is false, each call builds and
 * shows a new dialog. Retry reuses the callback of the AuthProfileTask that started the SSO flow.
 */
package com.fenvaza.mallcomm.tasks;

import androidx.appcompat.app.AlertDialog;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.sso.SsoCallback;

class SsoLoginDialog implements SsoCallback {
    final MainActivity activity;
    final AuthProfileTask task;
    boolean shown;

    /**
     * The email argument is not stored.
     */
    SsoLoginDialog(AuthProfileTask task, String email, MainActivity activity) {
        this.task = task;
        this.activity = activity;
        this.shown = false;

    }

    @Override
    public void run() {
        showLoginDialog(null);
    }

    public void showLoginDialog(String message) {
        if (!shown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.sss_login_using_sso);
            builder.setMessage(message);
            // The dialog cannot be dismissed by back or an outside tap, so the user must choose
            // logout or retry.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.action_logout, (dialog, which) -> activity.logout());
            builder.setPositiveButton(R.string.retry, (dialog, which) -> {
                // The original task's callback is passed along, so a later successful load reaches
                // the same receiver.
                activity.authenticate(task.callback);
            });
            builder.create().show();
        }
    }
}
