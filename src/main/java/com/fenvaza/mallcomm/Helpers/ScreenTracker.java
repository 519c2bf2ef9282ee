package com.fenvaza.mallcomm.Helpers;

import android.app.Activity;

/** Records the screens the user opens, in the device log. */
public class ScreenTracker {
    public static void track(Activity activity) {
        // An anonymous activity class has an empty simple name, so it logs as empty.
        Logger.debug("ScreenTracker", activity.getClass().getSimpleName());
    }
}
