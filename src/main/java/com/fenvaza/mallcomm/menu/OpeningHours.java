/*
 * Holds one day label and its hours text and renders them as HTML, either as a table row or as a
 * line ending in <br>, optionally coloured. It also checks whether the day label names today.
 */
package com.fenvaza.mallcomm.menu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OpeningHours {

    private final String day;
    private final String hours;

    public OpeningHours(String day, String hours) {
        // Both strings are trimmed once here; a null argument throws.
        this.day = day.trim();
        this.hours = hours.trim();
    }

    public String getDay() {
        return day;
    }

    public String toHtml(boolean asTable) {
        if (asTable) {
            return "<tr><th style=\"text-align: left\">" + getDay() + "</th><th>" + getHours() + "</th></tr>";
        }
        return getDay() + " " + getHours() + "<br>";
    }

    public String toHtmlColoured(boolean asTable, int argb) {
        // the alpha component is dropped
        String color = String.format("#%06X", (0xFFFFFF & argb));
        String row;
        if (asTable) {
            row = "<tr><th style=\"text-align: left\">" + formatRow(getDay(), color) + "</th>" +
                    "<th>" + formatRow(getHours(), color) + "</th></tr>";
        } else {
            row = formatRow(getDay() + " " + getHours(), color);
        }

        return row;
    }

    public String getHours() {
        return hours;
    }

    public boolean isToday() {
        try {
            // Tries UK English day names first, then the "PL" locale. If both fail, -1 matches no
            // Calendar day (these run 1 to 7), so the result is false.
            int day = parseDayOfWeek(getDay(), Locale.UK);
            if (day == -1) {
                day = parseDayOfWeek(getDay(), Locale.forLanguageTag("PL"));
            }
            return day == currentDayOfWeek();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isValid() {
        // Both fields are already trimmed, so input that is only whitespace counts as empty.
        return day.length() > 0 && hours.length() > 0;
    }     

    private String formatRow(String text, String color) {
        return "<span style=\"color:" + color + "\">" + text + "</span><br>";
    }

    private static int currentDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    private static int parseDayOfWeek(final String day, Locale locale) {
        try {
            // The "E" pattern reads a weekday name. DateFormat.parse(String) need not consume the
            // whole text, so "Mon - Fri" reads as Monday.
            Date date = new SimpleDateFormat("E", locale).parse(day);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            return -1;
        }
    }
}
