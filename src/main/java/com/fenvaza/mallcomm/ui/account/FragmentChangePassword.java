/*
 * Shows an AlertDialog built from a form layout and checks the form in save when OK is tapped.
 * Checks run in a fixed order: current password present, new password strong, confirmation equal.
 * Only the first failure is marked, as an error on its field, and the dialog stays open. A form
 * that passes every check is sent through ProfileUpdateTask.updatePassword, and its callback
 * decides whether the dialog closes.
 */
package com.fenvaza.mallcomm.ui.account;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvaza.mallcomm.Helpers.PasswordUtils;
import com.fenvaza.mallcomm.profile.ProfileUpdateTask;
import com.mallcommapp.savills.R;

/**
 * The change password dialog: the current password, and the new one twice. A strong new password
 * that matches its confirmation goes to the server; the dialog closes once it is saved.
 */
public class FragmentChangePassword extends DialogFragment {
    static final String TAG = "change_password";

    public static void show(FragmentActivity activity) {
        new FragmentChangePassword().show(activity.getSupportFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View form = requireActivity().getLayoutInflater().inflate(R.layout.fragment_change_password, null);
        // The OK button gets a null listener here, which on its own would let AlertDialog dismiss
        // on any tap. onStart replaces that handler so the checks can keep the dialog open.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.change_password)
                .setView(form)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already shown the dialog, so getButton returns the real button here.
        // Setting its click listener overrides the dialog's dismiss-on-click behaviour.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> save(dialog));
    }

    private void save(AlertDialog dialog) {
        EditText current = dialog.findViewById(R.id.current_password);
        EditText password = dialog.findViewById(R.id.new_password);
        EditText confirm = dialog.findViewById(R.id.confirm_password);
        String newPassword = password.getText().toString();
        // Only checks that a current password was typed; whether it is correct is not checked
        // locally.
        if (current.getText().length() == 0) {
            current.setError(getString(R.string.password_required));
        } else if (!PasswordUtils.isStrongPassword(newPassword)) {
            password.setError(getString(R.string.password_weak));
        } else if (!newPassword.equals(confirm.getText().toString())) {
            confirm.setError(getString(R.string.passwords_differ));
        } else {
            FragmentActivity activity = requireActivity();
            // The callback gets null when there is no result, a failed result carrying its own
            // error display, or a successful one.
            ProfileUpdateTask.updatePassword(activity, current.getText().toString(), newPassword, result -> {
                if (result != null && result.isSuccess()) {
                    Toast.makeText(activity, R.string.password_changed, Toast.LENGTH_SHORT).show();
                    // dismissAllowingStateLoss is used because the callback can arrive after the
                    // activity has saved its state, and a plain dismiss would throw then.
                    dismissAllowingStateLoss();
                } else if (result != null) {
                    result.showError(activity);
                } else {
                    // A null result falls back to the generic error toast.
                    Toast.makeText(activity, R.string.error_occoured, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
