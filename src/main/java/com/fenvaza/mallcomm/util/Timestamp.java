/*
 * Immutable instant in epoch milliseconds, where 0 means empty: `of` and `parse` return the shared
 * EMPTY for zero or for failures. It converts to and from RequestBuilder's date format for JSON,
 * finds weekdays and day starts in UTC or in the system zone, and finds the next instant at a
 * given TimeOfDay. Comparisons and arithmetic use the raw milliseconds.
 */
package com.fenvaza.mallcomm.util;

import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.query.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class Timestamp implements Jsonable {

    /**
     * isEmpty tests millis, not identity, so a zero Timestamp from parseIn also counts as empty.
     */
    private static final Timestamp EMPTY = new Timestamp(0);

    private final long millis;

    private Timestamp(long millis) {
        this.millis = millis;
    }

    public static Timestamp empty() {
        return EMPTY;
    }

    public static Timestamp parse(String timeString) {
        try {
            if (timeString != null) {
                // Null or unparsable text gives empty; parse errors print a stack trace.
                return of(RequestBuilder.getDateFormat().parse(timeString).getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return empty();
    }

    /**
     * Makes a new formatter on each call. The zone decides which instant the wall-clock text
     * means. Failure gives a zero, empty timestamp.
     */
    public static Timestamp parseIn(TimeZone timezone, String format, String string) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            formatter.setTimeZone(timezone);
            return new Timestamp(formatter.parse(string).getTime());
        } catch (Exception ignored) {}
        return new Timestamp(0);
    }

    public static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Timestamp of(long millis) {
        // Zero is routed to the shared EMPTY instance.
        if (millis == 0) {
            return empty();
        }
        return new Timestamp(millis);
    }

    public Timestamp plus(Duration duration) {
        // No empty check: empty plus 1 h is 3600000 ms after the epoch.
        return new Timestamp(getMillis() + duration.getMillis());
    }

    @Override
    public Object toJson() {
        // Empty becomes JSON null rather than the epoch date.
        if (millis != 0) {
            return RequestBuilder.getDateFormat().format(new Date(millis));
        } else {
            return JSONObject.NULL;
        }
    }

    public long getMillis() {
        return millis;
    }

    public Weekday getWeekday() {
        // The weekday is taken in UTC, so near local midnight it can differ from the local day.
        ZoneId timezone = ZoneId.of("UTC");
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(getMillis()), timezone);
        switch (dateTime.getDayOfWeek()) {
            case TUESDAY: return Weekday.Tuesday;
            case WEDNESDAY: return Weekday.Wednesday;
            case THURSDAY: return Weekday.Thursday;
            case FRIDAY: return Weekday.Friday;
            case SATURDAY: return Weekday.Saturday;
            case SUNDAY: return Weekday.Sunday;
            case MONDAY:
            default:
                return Weekday.Monday;
        }
    }

    public boolean isAfter(Timestamp other) {
        return getMillis() > other.getMillis();
    }

    public boolean isBefore(Timestamp other) {
        return getMillis() < other.getMillis();
    }

    public boolean isEmpty() {
        return millis == 0;
    }

    /**
     * Next instant at the given time in the system zone. A time equal to now is returned as is. At
     * 18:00 with a 09:00 time, today's 09:00 is before now, so tomorrow's 09:00 is returned.
     */
    public Timestamp nextAtLocal(TimeOfDay time) {
        Timestamp ofDay = startOfDay().plus(time);

        if (ofDay.isBefore(this))
        {
            // Moves a day ahead first, then snaps to that day's start before adding the time.
            return plus(Duration.of(1, TimeUnit.DAYS)).startOfDay().plus(time);
        } else {
            return ofDay;
        }
    }

    public Timestamp startOfDay() {
        // Reads the system default zone on each call, so a zone change affects later results.
        ZoneId timezone = ZoneId.systemDefault();
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(getMillis()), timezone);
        return of(dateTime.toLocalDate().atStartOfDay(timezone).toInstant().toEpochMilli());
    }

    public Timestamp nextAtUtc(TimeOfDay time) {
        Timestamp ofDay = startOfDayUtc().plus(time);

        if (ofDay.isBefore(this))
        {
            return plus(Duration.of(1, TimeUnit.DAYS)).startOfDayUtc().plus(time);
        } else {
            return ofDay;
        }
    }

    /**
     * Midnight in UTC: 90000000 ms (25 h) gives 86400000.
     */
    public Timestamp startOfDayUtc() {
        ZoneId timezone = ZoneId.of("UTC");
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(getMillis()), timezone);
        return of(dateTime.toLocalDate().atStartOfDay(timezone).toInstant().toEpochMilli());
    }

    public String toDateString() {
        try {
            // Empty gives null, not the epoch date.
            if (millis == 0) {
                return null;
            }
            return RequestBuilder.getDateFormat().format(new Date(millis));
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * An invalid pattern makes the SimpleDateFormat constructor throw, giving "".
     */
    public String format(TimeZone timezone, String format) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            formatter.setTimeZone(timezone);
            return formatter.format(new Date(millis));
        } catch (Exception ignored) {}
        return "";
    }

    @Override
    public String toString() {
        if (millis != 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The weekday is padded to 9 characters, the length of "Wednesday", so printed
            // timestamps line up. The time and date are shown in UTC, followed by the raw
            // milliseconds.
            return StringUtils.padRight(getWeekday().name(), 9) + " " + dateFormat.format(new Date(millis)) + " (" + millis + ")";
        } else {
            return "(null)";
        }
    }
}
