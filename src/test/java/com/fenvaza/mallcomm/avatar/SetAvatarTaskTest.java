/*
 * Checks avatar uploads against the local CentreServer, first as a direct upload and clear for a
 * set profile, then along the full camera path from the permission prompts through the capture
 * intent to the uploaded file. avatarUrl asks the server for the profile picture address, where an
 * empty string means none. waitFor polls it because uploads finish asynchronously. allow plays the
 * system's part in a permission request, and the camera test relies on the screen asking for the
 * camera first and image access second.
 */
package com.fenvaza.mallcomm.avatar;

import static com.fenvaza.mallcomm.api.managers.CategoryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.CameraImagePicker;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.URL;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class SetAvatarTaskTest {

    private static String avatarUrl() {
        // An empty profile_url means no avatar is set, and optString also gives "" when the key is
        // missing.
        return ((JSONObject) Api.AvatarRequest.create(0L).execute().getResultObject()).optString("profile_url");
    }

    @Test
    public void aChosenPictureIsUploadedAndClearingRemovesIt() throws Exception {
        CentreServer.start();
        AppState.getInstance().profile = new UserProfile();
        // The profile id decides the stored file name, hence the expected /cms/avatars/2.png, and
        // mobileNumber is the value the server checks for this profile.
        AppState.getInstance().profile.id = 2;
        AppState.getInstance().profile.mobileNumber = "Coffee2!";

        SetAvatarTask.uploadAvatar(RuntimeEnvironment.getApplication(), "iVBORw0KGgo=");
        waitFor(() -> !avatarUrl().isEmpty());
        assertTrue(avatarUrl().endsWith("/cms/avatars/2.png"));

        SetAvatarTask.clearAvatar(RuntimeEnvironment.getApplication());
        waitFor(() -> avatarUrl().isEmpty());
        assertEquals("", avatarUrl());
    }

    /** Grants the permission that the screen asked for last, as the user would. */
    public static void allow(MainActivity main, int index, String permission) {
        // The request code and first permission must match what the screen asked for, so a wrong
        // order of requests fails here before anything is granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(index, asked.requestCode);
        assertEquals(permission, asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(permission);
        // Granting in the shadow alone does not call back the activity, so the result is delivered
        // to it directly, as the system would do.
        main.onRequestPermissionsResult(index, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    @Test(timeout = 60000)
    public void aPhotoFromTheCameraBecomesTheAvatarOnceTheCameraAndImagesAreAllowed() throws Exception {
        MainActivityTest.signInAsGuest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openCamera(Bitmap.CompressFormat.PNG, 100, 64, new CameraImagePicker.ImageCallback() {
            public void onSuccess(String encodedImage) { SetAvatarTask.uploadAvatar(main, encodedImage); }
            public void onError(Exception error) { throw new AssertionError(error); }
            public void onStart() { }
        });
        allow(main, 0, Manifest.permission.CAMERA);
        allow(main, 1, Manifest.permission.READ_MEDIA_IMAGES);

        Intent camera;
        // Setup may have started other activities, so started activities are drained until the
        // image capture intent appears.
        do camera = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.mallcommapp.savills.provider", output.getAuthority());
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Writes a 200 by 100 blue JPEG into the capture URI as a camera app would, then returns
        // RESULT_OK with no data, so the picker must read the photo from that URI.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        waitFor(() -> !avatarUrl().isEmpty());
        byte[] uploaded = new URL(avatarUrl()).openStream().readAllBytes();
        // The first two bytes match the start of the PNG signature, so the photo was re-encoded in
        // the format given to openCamera instead of being uploaded as the JPEG that was written.
        assertEquals((byte) 0x89, uploaded[0]);
        assertEquals('P', uploaded[1]);
    }
}
