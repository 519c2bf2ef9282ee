/*
 * Checks BadgeCountManager's counts for a guest against the local server's category tree. The
 * counts covered are the fetched ones per category and in total, local increments on top of them,
 * and what removal and reset leave. The category tree must be fetched and the user logged in
 * before badges are fetched and read.
 */
package com.fenvaza.mallcomm.Badging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.api.managers.CategoryManagerTest;
import com.fenvaza.mallcomm.data.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class BadgeCountManagerTest {
    @Test
    public void countsAddUpOverTheTreeWithLocalIncrementsAndOpenedItems() throws Exception {
        // Badges are counted over the category tree, so the guest sign-in and the fetch of that
        // tree come first, and the test waits until the fetch has called back.
        MainActivityTest.signInAsGuest();
        AtomicBoolean fetched = new AtomicBoolean();
        CategoryManager.getInstance().fetch(result -> fetched.set(true));
        CategoryManagerTest.waitFor(fetched::get);

        Context context = RuntimeEnvironment.getApplication();
        BadgeCountManager badges = BadgeCountManager.getInstance();
        // onLogin takes the signed-in profile and account ids from AppState, so it only works
        // after the guest sign-in above.
        badges.onLogin(AppState.getInstance().profile.id, AppState.getInstance().account.accountId);
        BadgeCountManager.fetchBadges(context, null);
        Object buttons = BadgeCache.sourceFor(true);
        assertEquals(2, badges.getBadgeCount(buttons, 100));
        assertEquals(2, badges.getBadgeCount(buttons, 105));
        assertEquals(9, badges.getTotalFor(buttons));

        // 106 counts under 105: its fetched 2 plus a local 3 gives 5 at 105 once refreshTree has
        // recomputed the tree.
        badges.increment(106, 3);
        badges.increment(100, 1);
        badges.refreshTree();
        assertEquals(5, badges.getBadgeCount(buttons, 105));
        // After stream 100 is fetched and badges are fetched again, 100 is back at 2 despite the
        // local increment of 1 made above.
        Api.StreamRemote.fetchStream(100, 1000).execute();
        BadgeCountManager.fetchBadges(context, null);
        assertEquals(2, badges.getBadgeCount(buttons, 100));

        // Removing 106's badge drops 105 back to its fetched 2; reset then leaves 100 at 1.
        badges.removeBadge(106);
        badges.refreshTree();
        assertEquals(2, badges.getBadgeCount(buttons, 105));
        badges.reset();
        badges.refreshTree();
        assertEquals(1, badges.getBadgeCount(buttons, 100));

        // The settings switch is turned off last, so the counts above were read with badges
        // enabled.
        BadgeSettings.setEnabled(false);
        assertFalse(BadgeSettings.isEnabled());
    }
}
