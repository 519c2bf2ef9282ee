package com.fenvaza.mallcomm.avatar;

import android.net.Uri;
import android.os.AsyncTask;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonFileCache;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.menu.Avatar;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.views.AvatarView;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Async task to download the users profile avatar
 */
public class AvatarLoadTask extends AsyncTask<String, Integer, Avatar> {

    // Cache the last fetch time of avatar; a concurrent map, as evict may run while a load waits on the network
    private static final ConcurrentHashMap<Integer, Long> lastFetchTimes = new ConcurrentHashMap<>();
    // Loads run one at a time under this lock, which evict does not take
    private static final Object loadLock = new Object();

    private AvatarView avatarView;  // avatar is updated after load is complete
    private AppState session;

    /**
     * Held for the task's lifetime; read again in onPostExecute, which runs on the UI thread.
     */
    private AvatarLoadTask(AvatarView avatarView) {
        this.avatarView = avatarView;
        this.session = AppState.getInstance();
    }

    /** Evict cached last fetch time for user, this forces a reload from network */
    public static void evict(int uid) {
        synchronized (lastFetchTimes) {
            lastFetchTimes.remove(uid);
        }
    }

    /**
     * Fetch an avatar from file cache (if fetched within the last 20 minutes) or server, and display in the avatarView
     */
    public static void fetchInto(AvatarView avatarView) {
        new AvatarLoadTask(avatarView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Avatar doInBackground(String... strings) {

        Avatar newAvatar = new Avatar();

        // Loads run one at a time, so two views fetching together do one network request and the
        // second can find the fresh cache time.
        synchronized (loadLock) {

            try {
                final String logtag = "GetAvatarTask";

                // Load cached avatar from file
                JSONObject avatarJson = JsonFileCache.readJson(JsonFileCache.JsonFileName.AVATAR, String.valueOf(session.profile.id));
                newAvatar.populate(avatarJson);

                long currentTimeMillis = System.currentTimeMillis();

                if (avatarJson != null) {
                    // Use the cached avatar if it was fetched from the server recently
                    Long lastFetchMillis = lastFetchTimes.get(session.profile.id);
                    // No recorded fetch time, after evict or a process restart, means the file
                    // cache is skipped and the network is used even if the file exists.
                    if (lastFetchMillis != null) {
                        long timeSinceLastRun = (currentTimeMillis - lastFetchMillis);
                        // 20 * 60 * 1000 = 1,200,000 ms. A gap of exactly 20 minutes counts as
                        // expired.
                        boolean cacheExpired = timeSinceLastRun >= 20 * 60 * 1000;
                        if (!cacheExpired) {
                            // Return cached avatar
                            Logger.log(logtag, "use cache, time since last run: " + (timeSinceLastRun / 1000) + " seconds");
                            // This builds a new Avatar from the cached JSON with Avatar.from;
                            // newAvatar was filled from the same JSON above.
                            return parseAvatar(avatarJson);
                        }
                    }
                }
                // Cache is expired, or there is no cached avatar, so download the Avatar from server

                lastFetchTimes.put(session.profile.id, currentTimeMillis);

                Logger.log(logtag, "timestamp: " + 0L);

                // Get the avatar from server
                ApiResult response = Api.AvatarRequest.create(0L).execute();

                if (response.isSuccess()) {
                    // Parse, save to cache and return the avatar from the server
                    JSONObject responseJson = response.getResultObject();
                    Logger.log(logtag, "response.isSuccess()");

                    // Re-parse the Avatar from server response
                    newAvatar.populate(responseJson);

                    // Replace cached avatar with new avatar from server and return parsed Avatar
                    Logger.log(logtag, "save to cache");

                    JsonFileCache.writeJson(JsonFileCache.JsonFileName.AVATAR, responseJson, String.valueOf(session.profile.id));

                    // Update Avatar URL in our session
                    session.setAvatarUrl(newAvatar.getProfileUrl());
                    return newAvatar;
                }
                // Network failures are not reported to logException; other failures send the error
                // body, or "(null)".
                if (!response.isNetworkIssue()) {
                    MallcommApplication.logException("Avatar", "Failed to get Avatar: " + (response.getJsonObject() != null ? response.getJsonObject().toString(): "(null)"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MallcommApplication.logException(ex);
            }
            // On failure this is the Avatar filled from the cached file, or an empty Avatar when
            // there was none.
            return newAvatar;
        }
    }

    /** Parse JSONObject into Avatar object */
    private Avatar parseAvatar(JSONObject json) {
        // A null json gives a null Avatar.
        return json != null ? Avatar.from(json) : null;
    }

    @Override
    public void onPostExecute(Avatar avatar) {
        // A null view means nothing is shown and onLoadFinished is not called.
        if (avatarView != null) {
            try {
                // Update the avatarView
                avatarView.setAvatar(session.getDisplayName(), avatar);

                // Use cached image if local version exists
                File avatarFile = session.getAvatarFile();
                // With no local image file the placeholder is shown, even when the avatar data
                // loaded.
                if (avatarFile != null) {

                    Uri uri = Uri.fromFile(avatarFile);
                    avatarView.setImage(uri);

                }
                else {
                    avatarView.showPlaceholder(); // use placeholder
                }

            }
            catch (Exception ex) {
                ex.printStackTrace();
                MallcommApplication.logException(ex);
            }
            // Called after errors too, so the view always leaves its loading state.
            avatarView.onLoadFinished();
        }
    }
}
