/*
 * BaseItem for events. It builds a time label from the stream item's start and end times, reports
 * whether the category's segue is not the my-events flag, and uses the item's content as the
 * subtitle. A start or end time counts as present only when it is positive.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

public class EventTimeItem extends BaseItem
{
    public EventTimeItem(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }

    //used to show event times
    public String getTimeLabel()
    {
        // Read once so that every comparison below uses the same instant.
        long now = System.currentTimeMillis();

        long startTime = item.getContentStartTime();
        long endTime = item.getContentEndTime();
        String nowLabel = MallcommApplication.getStringResource(R.string.time_now);
        String timeFormat = RequestBuilder.getTimeFormat();
        // Example with start 10:00 and end 12:00: at 11:00 the label is the now text, a dash, then
        // the formatted end; at 09:00 it is both formatted times joined by a dash.
        if (startTime > 0 && endTime > 0) // start-end
        {
            // While the event runs, the start is shown as the "now" label and only the end is
            // formatted.
            if (now >= startTime && now <= endTime)
                return nowLabel + " - " + formatRange(endTime, timeFormat, null);
            else
                return formatRange(startTime, timeFormat, null) + " - " + formatRange(endTime, timeFormat, null);
        }
        else if (startTime > 0) //start only
        {
            // A start that has passed, or is happening now, shows only the now label; the
            // formatted start appears only while it lies in the future.
            if (now >= startTime)
                return nowLabel;
            else
                return RequestBuilder.formatTime(startTime, timeFormat);
        }
        else if (endTime > 0) //end only
        {
            // While the end has not passed, the label reads now up to the end; after it has
            // passed, an asterisk replaces the start.
            if (now <= endTime)
                return nowLabel + " - " + formatRange(endTime, timeFormat, null);
            else
                return "* - " + formatRange(endTime, timeFormat, null);
        }
        else//no time
            return nowLabel;
    }

    /**
     * The dash and a timezone label are appended only when dash is non-null; with null the result
     * is just the formatted time.
     */
    private String formatRange(long time, String timeFormat, String dash)
    {
        if (dash != null)
            return RequestBuilder.formatTime(time, timeFormat) + dash + RequestBuilder.getTimeZoneLabel(time);
        else
            return RequestBuilder.formatTime(time, timeFormat);
    }

    public boolean isNotMyEvents() {
        return category.getSegue() != ItemFlags.segue_my_events;
    }

    @Override
    public String getSubtitle() {
        return item.getContent();
    }
}
