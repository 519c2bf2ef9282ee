/*
 * Decides whether badges are shown from a boolean resource and a stored user preference.
 */
package com.fenvaza.mallcomm.Badging;

import android.content.Context;
import android.content.SharedPreferences;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;

public class BadgeSettings {
    public static boolean isSwitchOn() {
        return MallcommApplication.getBooleanResource(R.bool.setting_badges_switcher);
    }

    /**
     * With the resource switch off, badges are always enabled; otherwise the badges preference in
     * options decides, true when never set.
     */
    public static boolean isEnabled() {
        if (!BadgeSettings.isSwitchOn()) return true;

        SharedPreferences settings = MallcommApplication.getAppContext()
                .getSharedPreferences("options", Context.MODE_PRIVATE);

        return settings.getBoolean("badges", true);
    }

    /**
     * Writes asynchronously with apply, whatever the resource switch says.
     */
    public static void setEnabled(boolean mode) {
        Context context = MallcommApplication.getAppContext();
        SharedPreferences settings = context.getSharedPreferences("options", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("badges", mode);
        editor.apply();
    }
}
