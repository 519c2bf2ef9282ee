/*
 * Drives the change-password dialog against the local CentreServer through three submissions in a
 * fixed order: a mismatched confirmation, a wrong current password, then a correct change. The
 * test seeds the current password into the profile's mobileNumber field and reads each outcome
 * from that same field. The final ProfileUpdateTask call switches the password back and waits
 * until the profile shows it.
 */
package com.fenvaza.mallcomm.ui.account;

import static com.fenvaza.mallcomm.api.managers.CategoryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.profile.ProfileUpdateTask;
import com.mallcommapp.savills.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentChangePasswordTest {

    /**
     * Fills the dialog's three fields and presses its positive button. The dialog must already be
     * showing, since the fields are looked up on it.
     */
    private static void submit(AlertDialog dialog, String current, String password, String confirm) {
        ((EditText) dialog.findViewById(R.id.current_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(confirm);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aStrongConfirmedPasswordIsChangedOnTheServerOnlyWithTheRightCurrentOne() throws Exception {
        CentreServer.start();
        AppState state = AppState.getInstance();
        state.profile = new UserProfile();
        state.profile.id = 2;
        state.profile.mobileNumber = "Coffee2!";
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FragmentChangePassword.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // The confirmation differs from the new password, so the confirm field must carry the
        // passwords_differ error text.
        submit(dialog, "Coffee2!", "Espresso3#", "Espresso4#");
        EditText confirm = dialog.findViewById(R.id.confirm_password);
        assertEquals(activity.getString(R.string.passwords_differ), confirm.getError().toString());

        // With a wrong current password, the test waits until another dialog is shown on top. It
        // then checks that the profile kept its old value.
        submit(dialog, "Latte1!", "Espresso3#", "Espresso3#");
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals("Coffee2!", state.profile.mobileNumber);

        // The same dialog object is reused, so it must still be open after both failed attempts.
        // The right current password closes it and updates the profile.
        submit(dialog, "Coffee2!", "Espresso3#", "Espresso3#");
        waitFor(() -> !dialog.isShowing());
        assertEquals("Espresso3#", state.profile.mobileNumber);
        // The server must still accept an authenticated profile request after the change.
        assertTrue(Api.accounts.authProfile().execute().isSuccess());

        // Restores the first password and ignores the result callback; the wait ends when the
        // profile reflects the change.
        ProfileUpdateTask.updatePassword(activity, "Espresso3#", "Coffee2!", result -> { });
        waitFor(() -> state.profile.mobileNumber.equals("Coffee2!"));
    }
}
