/*
 * Checks that an avatar with no picture falls back to the profile's initials, shown in white with
 * the picture child hidden, and that no avatar file is kept. The signed-in profile's names are
 * overridden before the load, so the initials are known.
 */
package com.fenvaza.mallcomm.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.views.AvatarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvatarLoadTaskTest {

    @Test
    public void withoutAPictureTheAvatarShowsTheInitialsInTheCentresColours() throws Exception {
        MainActivityTest.signInAsAlex();
        AppState.getInstance().profile.firstName = "Alex";
        AppState.getInstance().profile.lastName = "Morgan";
        AvatarView avatar = new AvatarView(RuntimeEnvironment.getApplication(), null);

        AvatarLoadTask.fetchInto(avatar);
        // Loading finishes asynchronously, so this polls the main looper every 20 ms and gives up
        // after 500 tries, about ten seconds.
        for (int i = 0; i < 500 && avatar.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(View.VISIBLE, avatar.getVisibility());
        // Child 0 holds the initials text and child 1 the picture.
        TextView initials = (TextView) avatar.getChildAt(0);
        assertEquals("AM", initials.getText().toString());
        assertEquals(Color.WHITE, initials.getCurrentTextColor());
        assertEquals(View.GONE, avatar.getChildAt(1).getVisibility());
        assertTrue(AppState.getInstance().getAvatarFile() == null);
    }
}
