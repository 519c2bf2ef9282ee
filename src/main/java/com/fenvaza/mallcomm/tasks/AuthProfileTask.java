/*
 * Runs the profile authentication request off the main thread and routes its outcome through the
 * current MainActivity. onPreExecute shows an authentication progress message. doInBackground
 * calls the authProfile endpoint only when the saved preferences say the user is logged in, and
 * otherwise returns an Unknown result. onPostExecute switches on the result status: success passes
 * the JSON and the same callback to ProfileLoadTask, a network issue goes to the activity, a login
 * timeout may lead to an SSO login, and every other status shows the result's toast and logs out.
 */
package com.fenvaza.mallcomm.tasks;

import android.os.AsyncTask;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.ProfilePreferences;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.sso.SsoLoginActivity;
import com.fenvaza.mallcomm.sso.SsoManager;
import com.fenvaza.mallcomm.sso.SsoUserInfo;
import com.fenvaza.mallcomm.responses.AccountsResponse;

public class AuthProfileTask extends AsyncTask<String, Void, ApiResult<AccountsResponse>> {
    /**
     * Kept so it can be handed on to ProfileLoadTask on success, and read by SsoLoginDialog when
     * the user retries authentication.
     */
    ProfileLoadTask.Callback callback;

    public AuthProfileTask(ProfileLoadTask.Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        Logger.debug("AuthProfileTask", "onPostExecute()");
        // When no MainActivity instance exists, the result is dropped entirely: no profile load
        // and no logout.
        MainActivity activity = MainActivity.getInstance();

        if (activity != null ) {
            switch (result.getStatus()) {
                case Success:
                    Logger.debug("AuthProfile", "Success");
                    new ProfileLoadTask(result.getJsonObject(), callback).execute();
                    break;

                case NetworkIssue:
                    Logger.debug("AuthProfile", "NetworkIssue");
                    activity.onNetworkIssue();
                    break;

                case LoginTimeOut: {
                    SsoManager ssoManager = SsoManager.getInstance();
                    // With SSO on, the stored profile email decides the path. An SSO user gets the
                    // SSO login screen with a dialog bound to this task, and anyone else is logged
                    // out without a toast.
                    if (ssoManager.isEnabled()) {
                        final String email = AppState.getInstance().profile.email;
                        ssoManager.validateEmail(email).then(userInfo -> {
                            if (SsoUserInfo.isSsoUserResult(userInfo)) {
                                SsoLoginActivity.start(activity, email, new SsoLoginDialog(this, email, activity));
                            } else {
                                Logger.debug("AuthProfile", "LoginTimeOut");
                                activity.logout();
                            }
                        });
                    } else {
                        Logger.debug("AuthProfile", "LoginTimeOut");

                        result.showToast(activity);
                        activity.logout();
                    }
                }
                break;

                // Also catches the Unknown result that doInBackground returns for a user who is
                // not logged in, so that case ends in a toast and logout.
                default:
                    Logger.debug("AuthProfile", "Unauthorised");

                    result.showToast(activity);
                    activity.logout();
                    break;
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Logger.debug("AuthProfileTask", "onPreExecute()");
        BaseActivity activity = MainActivity.getInstance();
        if (activity != null) {
            activity.showProgress(MallcommApplication.getStringResource(R.string.progress_text_authentication));
        }
    }

    @Override
    protected ApiResult<AccountsResponse> doInBackground(String... strings) {
        Logger.debug("AuthProfileTask", "doInBackground()");

        // The background thread only builds and runs the request; the result is acted on in
        // onPostExecute on the main thread.
        if (ProfilePreferences.getInstance().isLoggedIn() ) {
            RequestBuilder.prepare();
            return Api.accounts.authProfile().execute();
        } else {
            return ResultStatus.Unknown.toResult();
        }
    }
}
