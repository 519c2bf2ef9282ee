package com.fenvaza.mallcomm.prelogin.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.ProfilePreferences;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.prelogin.intro.IntroActivity;
import com.fenvaza.mallcomm.remote.images.RemoteImage;
import com.fenvaza.mallcomm.sso.SsoManager;
import com.mallcommapp.savills.R;

/** The launcher: shows the centre's background while the app decides where to go. */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // No remote image here, so only the bundled drawable is shown.
        setBackground(this, null, R.drawable.intro_background);
        // SSO setup is started first, off the main thread, whichever way the app goes next.
        SsoManager.init().executeAsync();
        // A stored login goes on to the main screen, which checks it with the server; without
        // one the intro screen asks the user to sign in.
        if (ProfilePreferences.getInstance().isLoggedIn()) {
            RequestBuilder.prepare();
            // Clearing the task means the main screen becomes the only activity, and Back cannot
            // return to pre-login screens.
            startActivity(new Intent(this, MainActivity.class).putExtra(MainActivity.EXTRA_CHECK_LOGIN, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            IntroActivity.start(this);
        }
        // The splash always finishes, so it never stays on the back stack.
        finish();
    }

    /**
     * Puts the drawable behind the activity's window, then the remote image in its place once it
     * has loaded; a remote image that does not load leaves the drawable.
     */
    public static void setBackground(Activity activity, RemoteImage image, int drawable) {
        // The drawable is set at once, so the window has a background while the remote image
        // loads.
        activity.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, drawable));
        if (image != null) {
            image.load().executeAsyncWithCallback(result -> {
                // A finishing activity keeps its drawable. A failed or empty load changes nothing.
                if (result.isSuccess() && result.getData() != null && !activity.isFinishing()) {
                    activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), result.getData()));
                }
            });
        }
    }
}
