/*
 * Checks how a Schedule built from a JSON object reports three things: its frequency, the weekdays
 * it applies on, and its time of day as milliseconds from midnight.
 */
package com.fenvaza.mallcomm.tabs.announcement.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvaza.mallcomm.util.Weekday;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void aScheduleAppliesOnlyOnItsOwnDays() throws Exception {
        // The days string mixes case and has a space after the comma, so the asserts expect day
        // names to match regardless of case and surrounding spaces.
        Schedule weekends = new Schedule(new JSONObject("{\"frequency\": \"weekly\", \"days\": \"Sat, sun\", \"time\": \"9:00am\"}"));
        assertEquals(Frequency.weekly, weekends.getFrequency());
        assertTrue(weekends.appliesOn(Weekday.Saturday));
        assertTrue(weekends.appliesOn(Weekday.Sunday));
        assertFalse(weekends.appliesOn(Weekday.Monday));

        // An unrecognised frequency value with no days field is expected to fall back to
        // Frequency.single and to apply on no weekday at all.
        Schedule noDays = new Schedule(new JSONObject("{\"frequency\": \"fortnightly\"}"));
        assertEquals(Frequency.single, noDays.getFrequency());
        for (Weekday day : Weekday.values()) {
            assertFalse(noDays.appliesOn(day));
        }
    }

    @Test
    public void noonAndMidnightInTwelveHourFormKeepTheirHalfOfTheDay() throws Exception {
        Schedule noon = new Schedule(new JSONObject("{\"frequency\": \"daily\", \"time\": \"12:00pm\"}"));
        // 12:00pm must stay in the afternoon half and give 12 hours, not zero. 12:30am must give
        // 30 minutes past midnight, not 12.5 hours.
        assertEquals(TimeUnit.HOURS.toMillis(12), noon.getTime().getMillis());
        Schedule midnight = new Schedule(new JSONObject("{\"frequency\": \"daily\", \"time\": \"12:30am\"}"));
        assertEquals(TimeUnit.MINUTES.toMillis(30), midnight.getTime().getMillis());
    }
}
