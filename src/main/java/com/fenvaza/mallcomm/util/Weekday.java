/*
 * Days of the week, Monday first, as returned by Timestamp.getWeekday.
 */
package com.fenvaza.mallcomm.util;

public enum Weekday
{
    Monday(),
    Tuesday(),
    Wednesday(),
    Thursday(),
    Friday(),
    Saturday(),
    Sunday();
}
