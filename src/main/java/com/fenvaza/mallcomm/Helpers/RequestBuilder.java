package com.fenvaza.mallcomm.Helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Builds what the app sends to its server and reads the server's dates. */
public class RequestBuilder {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** The server's date and time format; its times are in UTC. */
    public static DateFormat getDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(UTC);
        return format;
    }

    /** Reads a server date, with or without its time; null when it is empty or unreadable. */
    public static Date parseDate(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return getDateFormat().parse(value);
        } catch (ParseException ignored) {
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(UTC);
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Epoch milliseconds of a parsed date, 0 for none. */
    public static long toTimestamp(Date date) {
        return date == null ? 0 : date.getTime();
    }
}
