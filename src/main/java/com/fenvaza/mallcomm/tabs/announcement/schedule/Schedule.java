/*
 * Holds when an announcement recurs: a frequency, a list of schedule weekdays and a time of day,
 * all parsed from a JSON object. appliesOn converts the app-wide weekday into this package's
 * Weekday before looking it up in the list, and toString prints a short summary.
 */
package com.fenvaza.mallcomm.tabs.announcement.schedule;

import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optString;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optStringList;

import androidx.annotation.NonNull;

import com.fenvaza.mallcomm.util.TimeOfDay;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Schedule {

    @NonNull
    private Frequency frequency;

    @NonNull
    private List<Weekday> days;

    @NonNull
    private TimeOfDay time;

    public Schedule(@NonNull JSONObject json) {
        frequency = Frequency.parse(optString(json, "frequency"));
        // A missing "days" key gives an empty list, and then appliesOn is false for every day.
        days = Weekday.parseList(optStringList(json, "days", Collections.<String>emptyList()));
        time = TimeOfDay.parseTimeOfDay(optString(json, "time"));
    }

    @NonNull
    public Frequency getFrequency() {
        return frequency;
    }

    @NonNull
    public TimeOfDay getTime() {
        return time;
    }

    public boolean appliesOn(@NonNull com.fenvaza.mallcomm.util.Weekday day) {
        // The conversion is needed because the list holds schedule Weekday values, and searching
        // it directly for the util Weekday would never match.
        return days.contains(Weekday.fromDayOfWeek(day));
    }

    @Override
    public String toString() {
        // The day list is printed only when non-empty, so a daily schedule with no days prints
        // "daily at " followed by the time's text.
        return "" + frequency.name() + ((days.isEmpty()) ? "" : " on "+days.toString()) + " at " + time.toString();
    }
}
