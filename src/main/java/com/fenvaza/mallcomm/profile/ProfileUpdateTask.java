/*
 * Sends a set of profile edits to the server's profiles/set endpoint on a worker thread and, if
 * the server reports success, copies the new values into the shared AppState. The constructor
 * indexes the edits by field, doInBackground turns them into query parameters, and onPostExecute
 * saves them to the session and then hands the result to the caller's callback. The same
 * changesByField map is read on the worker thread and again on the main thread.
 */
package com.fenvaza.mallcomm.profile;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.ui.profile.ProfileChange;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ProfileUpdateTask extends AsyncTask<String, Integer, ApiResult> {

    /**
     * EMAIL and PASSWORD have no apiKey, so the generic loop in doInBackground skips them. They
     * are sent only by their own blocks, which also send the old value.
     */
    public enum ProfileField {
        FIRSTNAME("firstname"),
        LASTNAME("lastname"),
        PHONE("phone"),
        EMAIL,
        PASSWORD,
        SECURITYPHONE("security_phone"),
        GENDER("gender"),
        DOB("dob"),
        AGE_RANGE("age_range"),
        POSTCODE("postcode"),
        ACTIVITY("activity");
        final String apiKey;
        ProfileField() { apiKey = null; }
        ProfileField(String key) { apiKey = key; }
    }

    public interface ResultCallback {
        void onComplete(ApiResult result);
    }

    /**
     * Held weakly so a pending task does not keep a closed activity alive. If the activity is gone
     * by the time the request is built, nothing is sent.
     */
    private WeakReference<Activity> activityRef;
    private HashMap<ProfileField, ProfileChange> changesByField;
    private ResultCallback callback;

    public ProfileUpdateTask(Activity context, ArrayList<ProfileChange> changes, ResultCallback callback) {
        this.activityRef = new WeakReference<>(context);
        this.callback = callback;
        // Index changes by field type for easy lookup
        this.changesByField = new HashMap<>();
        // One entry is kept per field, and a later change replaces an earlier one. For example,
        // FIRSTNAME "Ann" followed by FIRSTNAME "Anna" sends only "Anna".
        for(ProfileChange change: changes) {
            changesByField.put(change.field, change);
        }
    }

    public static void updatePassword(Activity context, String currentPassword,
                                      String newPassword, ResultCallback callback) {
        ArrayList<ProfileChange> changes = new ArrayList<>();
        // The current password goes in as the old value so doInBackground can send it beside the
        // new one.
        changes.add(new ProfileChange(currentPassword, newPassword, ProfileField.PASSWORD));

        updateProfile(context, changes, callback);

    }

    public static void updateProfile(Activity activity, ArrayList<ProfileChange> profileChanges, ResultCallback callback) {
        // The thread pool executor lets several updates run at once instead of queueing behind
        // other AsyncTasks.
        new ProfileUpdateTask(activity, profileChanges, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ApiResult doInBackground(String... apiQuery) {
        ApiResult result = null;
        try {
            ArrayList<String> queryParams = new ArrayList<>();

            if (changesByField.containsKey(ProfileField.PASSWORD)) {
                ProfileChange change = changesByField.get(ProfileField.PASSWORD);
                if (change != null) {
                    // Each password is sent twice, URL-encoded and as a SHA hash, giving four
                    // parameters in all.
                    queryParams.add("old_password=" + RequestBuilder.urlEncode(change.oldValue));
                    queryParams.add("old_password_sha=" + RequestBuilder.shaHash(change.oldValue));
                    queryParams.add("password=" + RequestBuilder.urlEncode(change.newValue));
                    queryParams.add("password_sha=" + RequestBuilder.shaHash(change.newValue));
                }
            } else {
                // Include the stored password with the request
                UserProfile profile = AppState.getInstance().profile;
                queryParams.add("password=" + RequestBuilder.urlEncode(profile.mobileNumber));
                queryParams.add("password_sha=" + RequestBuilder.shaHash(profile.mobileNumber));
            }

            if (changesByField.containsKey(ProfileField.EMAIL)) {
                ProfileChange change = changesByField.get(ProfileField.EMAIL);
                if (change != null) {
                    // The previous email is sent as old_email beside the new email.
                    queryParams.add("old_email=" + RequestBuilder.urlEncode(change.oldValue));
                    queryParams.add("email=" + RequestBuilder.urlEncode(change.newValue));
                }
            }
            // Add all non password- or email- related field changes
            for (ProfileField field: ProfileField.values()) {
                // Ignore fields without api key
                if (field.apiKey != null && changesByField.containsKey(field)) {

                    ProfileChange change = changesByField.get(field);
                    if (change != null) {
                        queryParams.add(field.apiKey + "=" + RequestBuilder.urlEncode(change.newValue));
                    }
                }
            }

            // Parameters keep the order in which they were added. For example, FIRSTNAME and EMAIL
            // changes give password, password_sha, old_email, email, firstname.
            String[] queryArray = queryParams.toArray(new String[0]);

            Activity activity = activityRef.get();
            // When the activity has been collected, result stays null and the callback receives
            // null.
            if (activity != null) {
                String updateUrl = new RequestBuilder(activity).buildUrl("profiles/set", queryArray);

                // Execute request
                result = JsonApiClient.getJson(updateUrl, false);
            }
        }
        catch (Exception ex) {
            // Any failure, including in URL building or hashing, is logged and the method returns
            // whatever result was set, usually null.
            MallcommApplication.logException(ex);
        }
        return result;
    }

    /**
     * HashMap iteration order is unspecified, so the setters may run in any order. Each field maps
     * to exactly one setter.
     */
    public void saveToSession() {
        AppState state = AppState.getInstance();

        for(ProfileChange profileChange: changesByField.values()) {
            switch (profileChange.field) {
                case FIRSTNAME:
                    state.setFirstName(profileChange.newValue);
                    break;
                case LASTNAME:
                    state.setLastName(profileChange.newValue);
                    break;
                case EMAIL:
                    state.setEmail(profileChange.newValue);
                    break;
                case PHONE:
                    state.setPhone(profileChange.newValue);
                    break;
                case SECURITYPHONE:
                    state.setSecurityPhone(profileChange.newValue);
                    break;
                case PASSWORD:
                    state.setPassword(profileChange.newValue);
                    break;
                case GENDER:
                    state.account.profile.setGender(profileChange.newValue);
                    break;
                case DOB:
                    state.account.profile.setDob(profileChange.newValue);
                    break;
                case AGE_RANGE:
                    state.account.profile.setAgeRange(profileChange.newValue);
                    break;
                case POSTCODE:
                    state.account.profile.setPostcode(profileChange.newValue);
                    break;
                case ACTIVITY:
                    state.account.profile.setActivity(profileChange.newValue);
                    break;
            }
        }
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        try {
            // A null or unsuccessful result leaves the session untouched, so AppState only changes
            // once the server has accepted the request.
            if (result != null && result.isSuccess()) {
                // Save new field values to session
                saveToSession();
            }

        } catch (Exception ex) {
            MallcommApplication.logException(ex);
        }

        // The callback runs even when saving threw, and it may receive null.
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... integers) {

    }
}
