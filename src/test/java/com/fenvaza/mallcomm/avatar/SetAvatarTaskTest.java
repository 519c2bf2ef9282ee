package com.fenvaza.mallcomm.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class SetAvatarTaskTest {

    private static String avatarUrl() {
        return ((JSONObject) Api.AvatarRequest.create(0L).execute().getResultObject()).optString("profile_url");
    }

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.get());
    }

    @Test
    public void aChosenPictureIsUploadedAndClearingRemovesIt() throws Exception {
        CentreServer.start();
        AppState.getInstance().profile = new UserProfile();
        AppState.getInstance().profile.id = 2;
        AppState.getInstance().profile.mobileNumber = "Coffee2!";

        SetAvatarTask.uploadAvatar(RuntimeEnvironment.getApplication(), "iVBORw0KGgo=");
        waitFor(() -> !avatarUrl().isEmpty());
        assertTrue(avatarUrl().endsWith("/cms/avatars/2.png"));

        SetAvatarTask.clearAvatar(RuntimeEnvironment.getApplication());
        waitFor(() -> avatarUrl().isEmpty());
        assertEquals("", avatarUrl());
    }
}
