/*
 * Switches the saved centre, account and role ids and confirms the switch with the server,
 * restoring the previous ids if that fails. start runs the task on the thread pool executor.
 * doInBackground commits the new ids, checks the session, and sends the settings update only when
 * that check succeeds. onPostExecute reports success to AppState; on failure it restores the
 * fallback ids and then either offers a retry for network errors or shows the result's error.
 */
package com.fenvaza.mallcomm.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.DialogHelper;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.ApiUrls;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.Account;

public class SaveSettingsTask extends AsyncTask<Void, Integer, ApiResult> {
    private SharedPreferences preferences;
    private Account settings;
    /**
     * Holds the ids to restore when the server does not accept the switch.
     */
    private Account fallback;

    public SaveSettingsTask(SharedPreferences preferences, Account settings, Account fallback) {
        this.preferences = preferences;
        this.settings = settings;
        this.fallback = fallback;
    }

    public static void start(SharedPreferences preferences, Account settings, Account fallback) {
        new SaveSettingsTask(preferences, settings, fallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected ApiResult doInBackground(Void... params) {
        SharedPreferences.Editor editor = preferences.edit();
        // The settings ids are committed before the network call; onPostExecute writes the
        // fallback ids back if the call fails.
        editor.putInt("centreid", settings.centreId);
        editor.putInt("localid", settings.accountId);
        editor.putInt("roleid", settings.roleId);

        // commit writes synchronously, which is acceptable here because this runs on a background
        // thread.
        editor.commit();

        ApiResult result = Api.accounts.checkSession().execute();
        if (result.isSuccess()) {
            // A failed session check is returned as is, so onPostExecute handles it like a failed
            // update.
            result = JsonApiClient.getJson(ApiUrls.updateSettings(settings.centreId, settings.accountId, settings.roleId), false);
        }
        return result;
    }

    protected void onPostExecute(ApiResult result) {
        if (result.isSuccess()) {
            // The task and the saved settings are passed on so the app state can react to the
            // saved switch.
            AppState.getInstance().onSettingsSaved(this, settings);
        } else {
            // The request failed: write the fallback account's ids back
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("centreid", fallback.centreId);
            editor.putInt("localid", fallback.accountId);
            editor.putInt("roleid", fallback.roleId);

            editor.commit();

            if (result.isNetworkIssue()) {
                DialogHelper.showNetworkError(MainActivity.getInstance(), new DialogHelper.NetworkErrorListener() {
                    @Override
                    public void onRetry() {
                        // Retry starts a new task with the same arguments, which commits the new
                        // ids again before repeating both requests.
                        SaveSettingsTask.start(preferences, settings, fallback);
                    }

                    // Cancelling leaves the fallback ids in place.
                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                result.showError(MainActivity.getInstance());
            }
        }
    }
}
