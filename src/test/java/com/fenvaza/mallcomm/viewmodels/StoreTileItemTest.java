/*
 * Checks what StoreTileItem.perform does on a signed-in BaseActivity for each kind of tile, using
 * store details and a stream item loaded through Api. A tile acts either by starting an activity,
 * read back from the shadow activity's started intents, or by showing a dialog, read through
 * ShadowDialog. Some actions finish asynchronously, so waitFor polls until the tile or the dialog
 * changes.
 */
package com.fenvaza.mallcomm.viewmodels;

import static com.fenvaza.mallcomm.api.managers.CategoryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.TextView;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.menu.Tile;
import com.fenvaza.mallcomm.model.ConfiguredStore;
import com.fenvaza.mallcomm.model.StreamItem;
import com.mallcommapp.savills.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreTileItemTest {
    private BaseActivity activity;

    /**
     * Each test gets a freshly built activity, whose started intents are read back with
     * getNextStartedActivity.
     */
    @Before
    public void signIn() {
        MainActivityTest.signInAsAlex();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void aStoreTileDialsOrShowsItsCode() {
        ConfiguredStore store = Api.LocalDetailsLoader.load(20).execute().getData();
        // Action item 0 of this store is a phone tile: perform must start ACTION_DIAL with a tel:
        // URI for the store's number.
        new StoreTileItem(store, store.configs.actionItems.get(0)).perform(activity);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01234 567890", dial.getData().toString());

        // Item 2 shows a dialog instead of starting an activity. The title view carries the tile's
        // label and the date view carries the store's name.
        new StoreTileItem(store, store.configs.actionItems.get(2)).perform(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loyalty card", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Corner Coffee", ((TextView) dialog.findViewById(R.id.text_date)).getText().toString());
    }

    @Test
    public void theRsvpTileTogglesAttendanceAndTheReviewTileOpensTheReview() throws Exception {
        // The fetched event's first action item is the RSVP tile. Its active flag changes
        // asynchronously, hence the waits.
        StreamItem event = Api.StreamRemote.fetchStream(102, 1021).execute().getData();
        Tile rsvp = event.configs.actionItems.get(0);
        StoreTileItem rsvpItem = new StoreTileItem(event, rsvp);
        rsvpItem.perform(activity);
        waitFor(rsvp::isActive);
        // While the tile is active, the item's state LiveData carries the reserved title. A second
        // perform turns it off, and the title returns to "Reserve".
        assertEquals("Reserved", rsvpItem.state.getValue().getTitle());
        rsvpItem.perform(activity);
        waitFor(() -> !rsvp.isActive());
        assertEquals("Reserve", rsvp.getTitle());

        // Records the current dialog so the wait below ends only when a new one appears, not on a
        // dialog that was already there.
        Dialog before = ShadowDialog.getLatestDialog();
        new StoreTileItem(event, event.configs.actionItems.get(1)).perform(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals("How was the book signing?", ((TextView) review.findViewById(R.id.text_title)).getText().toString());
        // The review dialog opens with its remove button not shown.
        assertFalse(review.findViewById(R.id.button_remove).isShown());
    }

    @Test
    public void theWebTileOpensItsPageAndTheCalendarTileTheEventsTimes() throws Exception {
        ConfiguredStore store = Api.LocalDetailsLoader.load(20).execute().getData();
        // Action item 1 is a web tile: perform starts ACTION_VIEW on the page address served by
        // the local test server.
        new StoreTileItem(store, store.configs.actionItems.get(1)).perform(activity);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:18765/cms/menu", page.getDataString());

        StreamItem event = Api.StreamRemote.fetchStream(102, 1021).execute().getData();
        // The third event tile inserts a calendar event. The expected begin and end extras go
        // through the same RequestBuilder parse and timestamp helpers, so both sides share one
        // time zone conversion.
        new StoreTileItem(event, event.configs.actionItems.get(2)).perform(activity);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Book signing", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(RequestBuilder.toTimestamp(RequestBuilder.parseDate("2030-05-11 14:00:00")), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(RequestBuilder.toTimestamp(RequestBuilder.parseDate("2030-05-11 16:00:00")), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
