/*
 * Checks that the app's launch intent opens SplashActivity. The splash must show its bundled
 * background bitmap, 36 pixels wide, behind visible content whose first text is the app name.
 * findText searches the view tree depth-first and returns the first TextView's text, or null when
 * there is none.
 */
package com.fenvaza.mallcomm.prelogin.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mallcommapp.savills.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsTheSplashScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Building the activity from the launcher's own intent runs the splash the way the
        // launcher would start it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Drawable background = splash.getWindow().getDecorView().getBackground();
        assertTrue(background instanceof BitmapDrawable);
        assertEquals(36, ((BitmapDrawable) background).getBitmap().getWidth());
        View content = splash.findViewById(android.R.id.content);
        assertTrue(content.isShown());
        assertEquals(app.getString(R.string.app_name), findText(content));
    }

    private static CharSequence findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // A child subtree with no TextView yields null, so the search moves on to the next
            // sibling.
            for (int i = 0; i < group.getChildCount(); i++) {
                CharSequence text = findText(group.getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
