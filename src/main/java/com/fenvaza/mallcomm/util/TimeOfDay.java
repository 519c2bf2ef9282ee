/*
 * Duration counted from midnight, parsed from "h", "h:mm" or "h:mm:ss" text with an optional am or
 * pm suffix. It also keeps the parsed text. Timestamp.nextAtLocal and nextAtUtc add it to the
 * start of a day to find the next instant at that time.
 */
package com.fenvaza.mallcomm.util;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

public class TimeOfDay extends Duration {


    /**
     * Trimmed, lowercased and without the am/pm suffix, so "3:30 PM" keeps "3:30".
     */
    private final String text;


    private TimeOfDay(String text, long millis) {
        super(millis);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * A "pm" suffix adds 12 hours, and with an am or pm suffix 12 counts as 0. For example
     * "3:30 pm" gives 15h30m, "12 pm" gives 12h and "12 am" gives 0h. Unparsable fields count as
     * zero.
     */
    public static TimeOfDay parseTimeOfDay(String text) {
        text = text.trim().toLowerCase();

        long millis = 0;
        boolean twelveHour = text.contains("am") || text.contains("pm");
        if (text.contains("pm")) {
            millis += HOURS.toMillis(12);
        }

        text = text.replaceAll("am", "").replaceAll("pm", "").trim();

        String[] splitString = text.split(":");

        // split always returns at least one element, so the hour field is always tried. Empty text
        // gives [""], charAt throws, and the hours stay 0.
        if (splitString.length >= 1) {
            try {
                long hours;
                // "07" gives 7; only the second character is read.
                if (splitString[0].charAt(0) == '0') {
                    hours = Long.parseLong(""+splitString[0].charAt(1));
                } else {
                    hours = Long.parseLong(splitString[0]);
                }
                millis += HOURS.toMillis(twelveHour ? hours % 12 : hours);
            } catch (Exception e) {}
        }
        if (splitString.length >= 2) {
            try {
                long minutes = Long.parseLong(splitString[1]);
                millis += MINUTES.toMillis(minutes);
            } catch (Exception e) {}
        }
        if (splitString.length >= 3) {
            try {
                // "1:02:03" adds 3 s to 1h2m.
                long seconds = Long.parseLong(splitString[2]);
                millis += SECONDS.toMillis(seconds);
            } catch (Exception e) {}
        }

        return new TimeOfDay(text, millis);
    }

    @Override
    public String toString() {
        // "3:30 pm" prints "3:30 (15h 30m 0s)".
        return  getText() + " (" + super.toString() + ")";
    }
}
