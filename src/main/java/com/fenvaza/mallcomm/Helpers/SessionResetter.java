package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.content.Intent;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.api.managers.CachedManager;
import com.fenvaza.mallcomm.prelogin.splash.SplashActivity;

/**
 * Starts the session again after the servers change: every cache goes and the app starts again
 * at its start, which signs in with the stored login against the servers now set.
 */
public class SessionResetter {
    public static void reset() {
        // The caches go first, so the splash screen loads nothing left over from the servers set
        // before.
        CachedManager.clearAll();
        Context context = MallcommApplication.getAppContext();
        // The new task flag is needed because the application context is not an activity; clearing
        // the task drops every screen of the old session.
        context.startActivity(new Intent(context, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
