/*
 * Builds the app's standard AlertDialogs. Most methods show the dialog at once and also return it
 * so the caller can dismiss it later; create only builds one. Callers learn the user's choice
 * through the Callback and NetworkErrorListener interfaces rather than through return values.
 */
package com.fenvaza.mallcomm.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvaza.mallcomm.MainActivity;
import com.mallcommapp.savills.R;

/** The app's common dialogs: exit, a confirmation, a network error with retry, a message. */
public class DialogHelper {
    /**
     * A press on No and a back press or outside tap both end in onCancel, so each dialog reports
     * exactly one of the two methods.
     */
    public interface Callback {
        void onConfirm();
        void onCancel();
    }

    /**
     * The dialog cannot be cancelled, so only the two buttons end it and exactly one of these
     * methods runs.
     */
    public interface NetworkErrorListener {
        void onRetry();
        void onCancel();
    }

    /** Asks whether to leave the app; yes finishes the main screen. */
    public static AlertDialog showExitDialog(final MainActivity activity) {
        // Yes finishes only the given main activity; No only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.main_yes, (d, which) -> activity.finish())
                .setNegativeButton(R.string.main_no, (d, which) -> d.dismiss())
                .create();
        dialog.show();
        return dialog;
    }

    /** Asks to reload the screen's alerts now. */
    public static AlertDialog showDialog(Context context, final Callback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.refresh_alerts_message)
                .setPositiveButton(R.string.main_yes, (d, which) -> callback.onConfirm())
                .setNegativeButton(R.string.main_no, (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * The dialog is not shown; the caller must call show(). It has a single positive button, and
     * cancelable decides whether back dismisses it without any callback.
     */
    public static AlertDialog create(Activity activity, String title, String message, boolean cancelable,
                                     String button, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(button, listener)
                .create();
    }

    /** Tells of a missing connection; retry runs the listener's retry, cancel its cancel. */
    public static AlertDialog showNetworkError(Activity activity, final NetworkErrorListener listener) {
        // Returns null without showing anything for a missing or finishing activity, so callers
        // must allow for null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.no_internet_connection_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.main_retry, (d, which) -> listener.onRetry())
                .setNegativeButton(R.string.main_cancel, (d, which) -> listener.onCancel())
                .create();
        dialog.show();
        return dialog;
    }
}
