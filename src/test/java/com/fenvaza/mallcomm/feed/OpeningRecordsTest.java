/*
 * Drives the main screen signed in as a guest. A category is opened as a menu pick would open it,
 * a row is tapped, and the test follows where the record lands: the pager of details over the
 * list, the register prompt, or the event's answers. shown reads the active fragment of the tab in
 * the content container, page reads the current page of the pager fragment, and waitFor polls both
 * because loading is asynchronous. Read state is checked in DBRead and again through the title's
 * typeface in the list.
 */
package com.fenvaza.mallcomm.feed;

import static com.fenvaza.mallcomm.MainActivityTest.findText;
import static com.fenvaza.mallcomm.api.managers.CategoryManagerTest.waitFor;
import static com.fenvaza.mallcomm.streams.StreamScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;

import java.lang.reflect.Field;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaza.mallcomm.DataBaseWithORM.DBRead;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.CategoryOpener;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.MenuAction.MenuActionType;
import com.fenvaza.mallcomm.api.managers.DashboardPlusMenuManager;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.feed.share.ShareListAdapter;
import com.fenvaza.mallcomm.fragments.TabFragment;
import com.fenvaza.mallcomm.prelogin.intro.RegisterPromptActivity;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.streams.ItemsListFragment;
import com.fenvaza.mallcomm.streams.LocalDetailsFragment;
import com.fenvaza.mallcomm.streams.StreamDetailFragment;
import com.fenvaza.mallcomm.views.ActionBarView;
import com.mallcommapp.savills.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Records opened from their lists on the main screen, signed in as a guest of the centre. */
@RunWith(RobolectricTestRunner.class)
public class OpeningRecordsTest {
    private MainActivity main;

    /**
     * The EventBus, a library singleton, outlives each test here, while the main screens that earlier tests started
     * are never paused: their record lists stay subscribed as visible and would take this test's taps too. A fresh
     * default bus is what a new process has.
     */
    @Before
    public void signInAndStart() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static field makes the next EventBus.getDefault() build a new bus.
        bus.set(null, null);
        main = MainActivityTest.startAsGuest();
        // The screen is ready once its tab shows an active fragment.
        waitFor(() -> shown() != null);
    }

    /** The dashboard's menu that the main screen loaded is this session's only. */
    @After
    public void forgetTheMenu() {
        DashboardPlusMenuManager.getInstance().clearMenu();
    }

    private Fragment shown() {
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // Returns null while the container holds anything other than a TabFragment, which the
        // waits treat as not ready.
        return tab instanceof TabFragment ? ((TabFragment) tab).getActiveFragment() : null;
    }

    /** Opens the category as a picked menu entry does, and taps the row of the title. */
    private void openAndTap(int categoryId, String title) throws Exception {
        CategoryOpener.openCategory(main, null, categoryId, NavigationManager.getInstance().getState());
        // Waits until the list shows the title, then taps the row, which is the title text view's
        // grandparent.
        waitFor(() -> shown() instanceof BaseListFragment && texts(shown()).contains(title));
        ((View) findText(shown().getView(), title).getParent().getParent()).performClick();
    }

    private ItemFragment page() {
        texts(shown());
        // Here the pager fragment is a ShareListAdapter, and its current fragment is the page on
        // show.
        return ((ShareListAdapter) shown()).getCurrentFragment();
    }

    @Test
    public void aTappedRecordOpensInThePagerOverItsCategoryAndStaysRead() throws Exception {
        String title = "Riverside's new food court opens";
        openAndTap(100, title);
        waitFor(() -> shown() instanceof ShareListAdapter && page() instanceof StreamDetailFragment
                && texts(page()).contains("The new food court on the lower mall opens on Saturday with eight kitchens and seating for three hundred."));
        // The pager holds the category's two records.
        assertEquals(2, ((ViewPager2) shown().getView()).getAdapter().getItemCount());
        // Opening the record stored it as read for this profile under stream id 1000.
        assertTrue(DBRead.find(AppState.getInstance().profile.id, DBRead.ReadItemType.Stream, 1000).isRead());

        main.onBackPressed();
        waitFor(() -> shown() instanceof ItemsListFragment && texts(shown()).contains(title));
        // Read rows show in normal weight and unread ones in bold, so the record left unopened
        // still shows bold.
        assertEquals(Typeface.NORMAL, findText(shown().getView(), title).getTypeface().getStyle());
        assertEquals(Typeface.BOLD, findText(shown().getView(), "Late opening on Thursdays").getTypeface().getStyle());
    }

    @Test
    public void theBarOverAnOpenedRecordGoesBackAndRefreshesThePageOnShow() throws Exception {
        openAndTap(100, "Riverside's new food court opens");
        waitFor(() -> shown() instanceof ShareListAdapter && page() instanceof StreamDetailFragment && !page().isBusy());
        ActionBarView bar = main.findViewById(R.id.action_bar);
        assertEquals(ActionBarView.LeftButton.BACK, bar.getLeftButtonMode());
        assertTrue(bar.isActionVisible(MenuActionType.Refresh));
        findText(bar, main.getString(R.string.action_refresh)).performClick();
        // Busy is set as soon as refresh is tapped, so this holds without waiting.
        assertTrue(page().isBusy());

        waitFor(() -> !page().isBusy());
        bar.getLeftButton().performClick();
        waitFor(() -> shown() instanceof ItemsListFragment);
    }

    @Test
    public void aRecordReachedBySwipingIsMarkedRead() throws Exception {
        openAndTap(100, "Riverside's new food court opens");
        waitFor(() -> shown() instanceof ShareListAdapter && page() instanceof StreamDetailFragment);
        ViewPager2 pager = (ViewPager2) shown().getView();
        // Flips between the first two pages, whichever is shown: from 0 it moves to 1, and from 1
        // to 0.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        waitFor(() -> page() != null && texts(page()).contains("From May every store stays open until 8pm on Thursdays."));

        main.onBackPressed();
        waitFor(() -> shown() instanceof ItemsListFragment && texts(shown()).contains("Late opening on Thursdays"));
        // The second record was only reached by swiping, so normal weight here shows that swiping
        // marks it read.
        assertEquals(Typeface.NORMAL, findText(shown().getView(), "Late opening on Thursdays").getTypeface().getStyle());
    }

    @Test
    public void aTappedStoreOpensInThePagerOverTheDirectory() throws Exception {
        openAndTap(104, "Page Turner Books");
        waitFor(() -> shown() instanceof ShareListAdapter && page() instanceof LocalDetailsFragment
                && texts(page()).contains("Page Turner Books"));
        // The pager holds the directory's four stores and opens at index 1, the tapped store's
        // place.
        assertEquals(4, ((ViewPager2) shown().getView()).getAdapter().getItemCount());
        assertEquals(1, ((ViewPager2) shown().getView()).getCurrentItem());
    }

    @Test
    public void aMembersOnlyRecordAsksAGuestToRegister() throws Exception {
        openAndTap(103, "Barista, part time");
        // A guest's tap on this record starts RegisterPromptActivity and leaves the list in place
        // instead of opening the pager.
        waitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        assertEquals(RegisterPromptActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown() instanceof ItemsListFragment);
    }

    @Test
    public void anEventsYesAndNoAreKeptByTheServerAndAnswered() throws Exception {
        // Opens event 1020 of category 102 directly, without going through a list.
        CategoryOpener.openStream(null, 102, 1020, NavigationManager.getInstance().getState());
        waitFor(() -> shown() instanceof StreamDetailFragment && texts(shown()).contains("I'll be there"));
        findText(shown().getView(), "I'll be there").performClick();
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(answer.isShowing());
        assertTrue(findText(answer.getWindow().getDecorView(), "See you at the trail!") != null);
        // The server, asked afresh for the stream and its attendance, must now report attending,
        // which the dialog alone would not prove.
        assertTrue(Api.StreamsRemote.getAttendance(Api.StreamRemote.fetchStream(102, 1020).execute().getData()).execute().getData().isAttending());

        findText(shown().getView(), "Not this time").performClick();
        // Answering no replaces the stored answer, so the same fresh lookup now reports not
        // attending.
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Maybe next time.") != null);
        assertTrue(!Api.StreamsRemote.getAttendance(Api.StreamRemote.fetchStream(102, 1020).execute().getData()).execute().getData().isAttending());
    }
}
