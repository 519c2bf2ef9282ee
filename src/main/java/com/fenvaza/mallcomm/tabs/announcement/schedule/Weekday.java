/*
 * Defines the schedule's own weekday constants with lower-case three-letter names, converts from
 * the app-wide util Weekday, and parses strings one at a time or as a list.
 */
package com.fenvaza.mallcomm.tabs.announcement.schedule;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Weekday {
    mon,
    tue,
    wed,
    thu,
    fri,
    sat,
    sun;

    public static Weekday fromDayOfWeek(@NonNull com.fenvaza.mallcomm.util.Weekday day) {
        switch(day) {
            case Monday: return mon;
            case Tuesday: return tue;
            case Wednesday: return wed;
            case Thursday: return thu;
            case Friday: return fri;
            case Saturday: return sat;
            case Sunday: return sun;
        }
        // Java requires a return after a switch over enum constants with no default, even though
        // every constant is listed above.
        return mon;
    }

    @NonNull
    public static Weekday parse(@NonNull String val) {
        // Input is trimmed and lower-cased, so " FRI " gives fri, and any unknown string falls
        // through the default case to mon.
        switch(val.trim().toLowerCase()) {
            default:
            case "mon":
                return mon;

            case "tue":
                return tue;

            case "wed":
                return wed;

            case "thu":
                return thu;

            case "fri":
                return fri;

            case "sat":
                return sat;

            case "sun":
                return sun;
        }
    }

    @NonNull
    public static List<Weekday> parseList(@NonNull List<String> list) {
        // Each string is parsed independently and duplicates are kept, so ["mon", "xyz"] gives
        // [mon, mon]; an empty input gives the immutable empty list.
        if(list.size() > 0) {
            List<Weekday> result = new ArrayList<>();
            for(String str : list) {
                result.add(Weekday.parse(str));
            }
            return result;
        }
        else {
            return Collections.emptyList();
        }
    }
}
