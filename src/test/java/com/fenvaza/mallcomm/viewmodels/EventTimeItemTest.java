/*
 * Checks the time label that EventTimeItem builds from the start and end dates in an event's
 * content_data, judged against the current clock.
 */
package com.fenvaza.mallcomm.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTimeItemTest {
    /**
     * Matches a formatted date such as a day, "Jun" and hh:mm. Any day number is accepted, so a
     * time zone shift around the 15th still matches.
     */
    private static final String TIME = "\\d+ Jun \\d\\d:\\d\\d";

    /**
     * Wraps the dates in a minimal StreamItem with fixed id, title and publish date, so only
     * content_data varies between cases.
     */
    private static String label(JSONObject times) throws Exception {
        StreamItem event = new StreamItem(new JSONObject().put("id", 1).put("title", "Craft fair").put("publishdate", "2000-01-01 00:00:00").put("content_data", times));
        return new EventTimeItem(1, new Category(-1), event).getTimeLabel();
    }

    @Test
    public void anEventReadsNowOnceStartedAndMarksAnEndAlreadyPast() throws Exception {
        // The expected labels for each case: a start in the past with an end in the future gives
        // "Now - end". A future start alone gives the start. A past start alone gives "Now". A
        // past end alone is marked "* - end". No dates at all also give "Now".
        assertTrue(label(new JSONObject().put("event_start_date", "2000-06-15 12:00:00").put("event_end_date", "2040-06-15 12:00:00")).matches("Now - " + TIME));
        assertTrue(label(new JSONObject().put("event_start_date", "2040-06-15 12:00:00")).matches(TIME));
        assertEquals("Now", label(new JSONObject().put("event_start_date", "2000-06-15 12:00:00")));
        assertTrue(label(new JSONObject().put("event_end_date", "2000-06-15 12:00:00")).matches("\\* - " + TIME));
        assertEquals("Now", label(new JSONObject()));
    }
}
