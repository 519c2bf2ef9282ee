/*
 * Checks that the dashboard builds its tiles from the server's menu, saves that menu to the JSON
 * file cache and rebuilds it on a long refresh. The category list is loaded first, waiting until
 * category 108 is known. The fragment is then attached to a plain BaseActivity, and its grid is
 * polled until all four tiles exist. text reads a TextView by id inside one tile.
 */
package com.fenvaza.mallcomm.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonFileCache;
import com.fenvaza.mallcomm.MainFragments.DashboardPlusFragment.Views.ActionsView;
import com.fenvaza.mallcomm.MainFragments.DashboardPlusFragment.Views.NotificationsView;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.api.managers.CategoryManagerTest;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.menu.MenuItemList;
import com.mallcommapp.savills.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardPlusFragmentTest {
    private static String text(GridLayout grid, int tile, int id) {
        return ((TextView) grid.getChildAt(tile).findViewById(id)).getText().toString();
    }

    @Test
    public void theTilesComeFromTheServerAndItsCacheAndShowTheLatestNotifications() throws Exception {
        MainActivityTest.signInAsGuest();
        CategoryManager.getInstance().fetch(null);
        CategoryManagerTest.waitFor(() -> CategoryManager.getInstance().findCategory(108) != null);

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DashboardPlusFragment dashboard = new DashboardPlusFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dashboard).commitNow();
        GridLayout grid = dashboard.requireView().findViewById(R.id.gridLayout);
        CategoryManagerTest.waitFor(() -> grid.getChildCount() == 4);
        assertTrue(grid.getChildAt(0) instanceof ActionsView);
        assertEquals("News", text(grid, 0, R.id.dashboardTitle));
        assertEquals(4, grid.getColumnCount());
        // The first tile takes two of the grid's four columns.
        assertEquals(2, ((ActionsView) grid.getChildAt(0)).getColumnSpan());
        assertTrue(grid.getChildAt(3) instanceof NotificationsView);
        // The notifications tile's text can arrive after the tile itself, so its title is polled,
        // and the subtitle belongs to the same entry.
        CategoryManagerTest.waitFor(() -> text(grid, 3, R.id.dashboardEntryTitle).equals("Use the east entrance"));
        assertEquals("Car park closed on Sunday", text(grid, 3, R.id.dashboardEntrySubtitle));

        // The cache file is keyed by AppState's cache key, and parsing it back must give the same
        // four menu items the grid shows.
        ApiResult<MenuItemList> cached = ApiResult.fromJson(JsonFileCache.readJson(JsonFileCache.JsonFileName.DASHBOARD_PLUS, AppState.getInstance().getCacheKey()));
        assertEquals(4, new MenuItemList(cached).getItems().size());

        grid.removeAllViews();
        // Emptying the grid first means four children afterwards can only come from the refresh,
        // and the wait also holds until the fragment is no longer busy.
        dashboard.onLongRefresh();
        CategoryManagerTest.waitFor(() -> grid.getChildCount() == 4 && !dashboard.isBusy());
        // performClick returns true only when the tile has a click listener.
        assertTrue(grid.getChildAt(1).performClick());
    }
}
