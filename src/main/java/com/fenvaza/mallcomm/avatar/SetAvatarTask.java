package com.fenvaza.mallcomm.avatar;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.tasks.VolleyQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Async to update the users profile avatar.
 * Currently uses Volley Http to post profile avatar to server
 */
public class SetAvatarTask {
    Context context;

    public SetAvatarTask(Context context) {
        this.context = context;
    }

    /**
     * Clear the profile avatar
     * @param context Application context
     */
    public static void clearAvatar(Context context) {
        SetAvatarTask updateAvatarTask = new SetAvatarTask(context);
        // An empty string clears the avatar; on success the response handler deletes the stored
        // file.
        updateAvatarTask.postAvatar("");
    }

    /**
     * Upload the avatar bitmap as base64
     * @param context Application context
     * @param avatarBase64 bitmap as base 64 string
     */
    public static void uploadAvatar(Context context, String avatarBase64) {
        SetAvatarTask updateAvatarTask = new SetAvatarTask(context);
        updateAvatarTask.postAvatar(avatarBase64);
    }

    /** Post an update avatar request with base 64 image to server */
    private void postAvatar(String base64) {

        try {
            String updateAvatarUrl = new RequestBuilder(context).buildUrl("profile/avatar/set");

            // buildUrl must return a URL containing "?data="; otherwise substring throws and the
            // catch below ends the upload with no request sent.
            int indexOfData = updateAvatarUrl.indexOf("?data=");

            String requestUrl = updateAvatarUrl.substring(0, indexOfData);
            // Skips the six characters of "?data=". The query value is sent as the "data" POST
            // field, and the bare URL is the target.
            String sig = updateAvatarUrl.substring(indexOfData + 6);
            final String data = RequestBuilder.urlEncode(sig);

            StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                    response -> {
                        Logger.log("SetAvatarTask", "onResponse: " + response);
                        // The picture is kept where AvatarLoadTask shows it from (AppState.getAvatarFile).
                        File stored = new File(context.getFilesDir(), "avatar_" + AppState.getInstance().profile.id + ".png");
                        // Deleting a file that does not exist just returns false, so clearing
                        // twice does no harm.
                        if (base64.isEmpty()) {
                            stored.delete();
                        } else {
                            try (FileOutputStream out = new FileOutputStream(stored)) {
                                // The file is written only after the server accepts the upload, so
                                // a failed post leaves the old picture in place.
                                out.write(Base64.decode(base64, Base64.DEFAULT));
                            } catch (IOException e) {
                                MallcommApplication.logException(e);
                            }
                        }
                        // Success evict cache entry so next time we load from network to get updated image
                        AvatarLoadTask.evict(AppState.getInstance().profile.id);
                        // Notify MainActivity of update
                        if (MainActivity.getInstance() != null)
                            MainActivity.getInstance().refreshAvatar();
                    }, error -> {
                        Logger.log("SetAvatarTask", "onErrorResponse: " + error.getMessage());
                        MallcommApplication.logException("Avatar", "Failed to set Avatar: " + error.getMessage());
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Hashtable rejects null values, so base64 must not be null; an empty string
                    // is allowed.
                    Map<String, String> params = new Hashtable<>();
                    params.put("data", data);
                    params.put("extension", "png");
                    params.put("image_base64", base64);
                    return params;
                }
            };
            VolleyQueue.getInstance(context).add(request);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }


}
