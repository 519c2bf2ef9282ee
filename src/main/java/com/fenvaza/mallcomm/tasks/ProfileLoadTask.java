package com.fenvaza.mallcomm.tasks;

import android.os.AsyncTask;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.ProfilePreferences;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.responses.AccountsResponse;

import org.json.JSONObject;

/**
 * Loads the profile that the server sent for the stored login into the session: its details, and
 * the account the session acted for (else its first), then tells the callback.
 */
public class ProfileLoadTask extends AsyncTask<Void, Void, AccountsResponse> {
    public interface Callback {
        /** The session holds the loaded profile; false when the answer held no account. */
        void onProfileLoaded(boolean loaded);
    }

    private final JSONObject json;
    private final Callback callback;

    public ProfileLoadTask(JSONObject json, Callback callback) {
        this.json = json;
        this.callback = callback;
    }

    @Override
    protected AccountsResponse doInBackground(Void... voids) {
        // Parsing runs in the background; the session is changed only on the main thread, in
        // onPostExecute.
        return new AccountsResponse(ApiResult.fromJson(json));
    }

    @Override
    protected void onPostExecute(AccountsResponse response) {
        AppState state = AppState.getInstance();
        if (response.hasAccounts()) {
            // Starts from the first account. The loop then picks the one whose account and role
            // both match the session's, and the last match wins.
            Account current = response.accounts.get(0);
            for (Account account : response.accounts) {
                if (account.accountId == state.account.accountId && account.roleId == state.account.roleId) {
                    current = account;
                }
            }
            String password = state.profile.mobileNumber;
            UserProfile profile = response.summary;
            profile.mobileNumber = password;
            ProfilePreferences.getInstance().save(profile, password);
            state.profile = profile;
            state.account = current;
        }
        // The callback is optional. When the answer held no account, the session is left
        // unchanged.
        if (callback != null) {
            callback.onProfileLoaded(response.hasAccounts());
        }
    }
}
