/*
 * Immutable span of milliseconds. It is built from the gap between two Timestamps, from an amount
 * and unit, from a random offset or from "h:mm" text, and it can be added to or shown as hours,
 * minutes and seconds. TimeOfDay extends it, and Timestamp.plus adds it to an instant.
 */
package com.fenvaza.mallcomm.util;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Duration {
    /**
     * Shared source for ofRandom.
     */
    private static Random random = new Random();

    private final long millis;


    /**
     * Package-private, so TimeOfDay can pass raw milliseconds.
     */
    Duration(long millis) {
        this.millis = millis;
    }

    public static Duration between(Timestamp time1, Timestamp time2) {
        // Negative when time2 is before time1.
        return new Duration(time2.getMillis() - time1.getMillis());
    }

    /**
     * Unlike TimeOfDay, parses only "h:mm" input; any other number of fields leaves just the pm
     * offset. With an am or pm suffix, 12 counts as 0, so "12:00 pm" gives 12h.
     */
    public static Duration parse(String text) {
        text = text.trim().toLowerCase();

        long millis = 0;
        // "am" or "pm" anywhere in the text counts as a suffix.
        boolean twelveHour = text.contains("am") || text.contains("pm");
        if (text.contains("pm")) {
            millis += HOURS.toMillis(12);
        }

        text = text.replaceAll("am", "").replaceAll("pm", "").trim();

        String[] splitString = text.split(":");

        if (splitString.length == 2) {
            try {
                long hours;
                // A leading zero makes only the second character count, so "07" gives 7.
                if (splitString[0].charAt(0) == '0') {
                    hours = Long.parseLong(""+splitString[0].charAt(1));
                } else {
                    hours = Long.parseLong(splitString[0]);
                }
                // "12:30 am" gives 0h30m; "9:15" with no suffix gives 9h15m.
                millis += HOURS.toMillis(twelveHour ? hours % 12 : hours);
            } catch (Exception e) {}

            try {
                long minutes = Long.parseLong(splitString[1]);
                millis += MINUTES.toMillis(minutes);
            } catch (Exception e) {}
        }

        return new Duration(millis);
    }

    public static Duration of(long duration, TimeUnit units) {
        return new Duration(duration, units);
    }

    /**
     * A random offset within plus or minus the span; a 1000 ms span yields values from -1000 to
     * 998.
     */
    public static Duration ofRandom(long duration, TimeUnit unit) {
        long millis = TimeUnit.MILLISECONDS.convert(duration, unit);
        // Masking off the sign bit keeps the remainder r in 0 to millis-1, and 2r-millis maps that
        // range onto the span.
        return Duration.of((random.nextLong() & Long.MAX_VALUE) % millis * 2 - millis, TimeUnit.MILLISECONDS);
    }

    public String formatShort() {
        long hours = getIn(HOURS);
        long minutes = getIn(MINUTES);

        if (hours < 1) {
            return minutes + "m";
        } else {
            // Subtracts the whole hours already shown: 95 minutes gives "1h 35m".
            return hours + "h " + (minutes - MINUTES.convert(hours, HOURS)) + "m";
        }
    }

    private Duration(long duration, TimeUnit units) {
        millis = units.toMillis(duration);
    }

    public long getMillis() {
        return millis;
    }

    /**
     * convert truncates, so 5999 ms read in SECONDS is 5.
     */
    public long getIn(TimeUnit unit) { return unit.convert(millis, TimeUnit.MILLISECONDS); }

    public Duration plus(Duration other) {
        return new Duration(getMillis() + other.getMillis());
    }

    @Override
    public String toString()
    {
        long hours = getIn(HOURS);
        long minutes = getIn(MINUTES);
        long seconds = getIn(SECONDS);
        // seconds is the total, not the remainder, so 3725000 ms gives "1h 2m 5s" and 3720000 ms
        // gives "1h 2m 0s". Only spans under one second take the shorter form, such as "0h 0m ".
        if (seconds != 0) {
            return hours + "h " + (minutes - hours * 60) + "m " + (seconds - minutes * 60) +"s";
        } else {
            return hours + "h " + (minutes - hours * 60) + "m ";
        }
    }


}
