/*
 * Maps a schedule frequency string to one of three constants, and any unrecognised string, such as
 * "monthly", becomes single.
 */
package com.fenvaza.mallcomm.tabs.announcement.schedule;

import androidx.annotation.NonNull;

public enum Frequency {
    single,
    daily,
    weekly;

    @NonNull
    public static Frequency parse(@NonNull String val) {
        switch(val) {
            default:
            case "single":
                return single;

            case "daily":
                return daily;

            case "weekly":
                return weekly;
        }
    }
}
