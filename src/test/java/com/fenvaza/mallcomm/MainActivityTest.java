package com.fenvaza.mallcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.api.managers.MoreMenuManager;
import com.fenvaza.mallcomm.dashboard.DashboardPlusFragment;
import com.fenvaza.mallcomm.directory.model.Centre;
import com.fenvaza.mallcomm.fragments.TabFragment;
import com.fenvaza.mallcomm.fragments.WebPages;
import com.fenvaza.mallcomm.fragments.navigation.menu.NavigationMenuFragment;
import com.fenvaza.mallcomm.fragments.navigation.menu.NavigationMenuView;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.menu.ActionType;
import com.fenvaza.mallcomm.prelogin.splash.SplashActivity;
import com.fenvaza.mallcomm.responses.AccountsResponse;
import com.fenvaza.mallcomm.views.ActionBarView;
import com.mallcommapp.savills.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.CentreServer;

/** The main screen against the server replacement, signed in as a guest of the centre. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void signInAndStart() {
        CentreServer.start();
        AccountsResponse guest = Api.accounts.guestLogin(new Centre(1, "", ""), 10).execute().getData();
        AppState.getInstance().profile = guest.summary;
        AppState.getInstance().profile.mobileNumber = "";
        AppState.getInstance().account = guest.accounts.get(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tab() != null && tab().getActiveFragment() != null);
    }

    /** Runs the main looper until the condition holds; background calls to the server finish meanwhile. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TabFragment tab() {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        return shown instanceof TabFragment ? (TabFragment) shown : null;
    }

    private void clickTab(String label) {
        ViewGroup bar = main.findViewById(R.id.tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((TextView) bar.getChildAt(i)).getText().toString().startsWith(label)) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    public static TextView findText(View view, String text) {
        // A label may carry its badge count: "Offers (3)".
        if (view instanceof TextView && (((TextView) view).getText().toString().equals(text)
                || ((TextView) view).getText().toString().startsWith(text + " ("))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theMainScreenShowsTheServersTabsAndTheHomeTab() {
        assertSame(main, MainActivity.getInstance());
        ViewGroup bar = main.findViewById(R.id.tab_bar);
        assertEquals(4, bar.getChildCount());
        assertTrue(((TextView) bar.getChildAt(0)).getText().toString().startsWith("Home"));
        assertEquals("More", ((TextView) bar.getChildAt(3)).getText().toString());
        assertEquals(0, tab().getPosition());
        assertTrue(tab().getActiveFragment() instanceof DashboardPlusFragment);
        ActionBarView actionBar = main.findViewById(R.id.action_bar);
        assertEquals(main.getString(R.string.app_name), actionBar.getTitle().toString());
        assertEquals(ActionBarView.LeftButton.MENU, actionBar.getLeftButtonMode());
    }

    @Test
    public void theMoreTabOpensTheMenuAndAnItemOpensItsPageWhichBackCloses() {
        clickTab("More");
        waitFor(() -> tab().getPosition() == 3 && tab().getActiveFragment() instanceof NavigationMenuFragment
                && findText(tab().getView(), "Help and Support") != null);
        assertEquals(3, NavigationManager.getInstance().getHistoryPosition(0));
        assertEquals(0, NavigationManager.getInstance().getHistoryPosition(-1));

        findText(tab().getView(), "Help and Support").performClick();
        waitFor(() -> tab().getActiveFragment() instanceof WebPages);
        WebPages page = (WebPages) tab().getActiveFragment();
        assertEquals(main.getString(R.string.url_help_and_support), shadowOf(page.getWebView()).getLastLoadedUrl());
        ActionBarView actionBar = main.findViewById(R.id.action_bar);
        assertEquals(ActionBarView.LeftButton.BACK, actionBar.getLeftButtonMode());

        main.onBackPressed();
        assertTrue(tab().getActiveFragment() instanceof NavigationMenuFragment);
        main.onBackPressed();
        waitFor(() -> tab().getPosition() == 0);
        assertTrue(tab().getActiveFragment() instanceof DashboardPlusFragment);
    }

    @Test
    public void backOnTheHomeTabAsksToLeaveTheApp() {
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Robolectric draws no frames, so the drawer's slide is run here as drawing would run it. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void theMenuButtonOpensTheDrawerWithTheMoreMenu() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ActionBarView actionBar = main.findViewById(R.id.action_bar);
        waitFor(() -> MoreMenuManager.getInstance().getMenu() != null
                && actionBar.getLeftButtonMode() == ActionBarView.LeftButton.MENU);
        actionBar.getLeftButton().performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.drawer_container)));
        NavigationMenuView menu = main.findViewById(R.id.drawer_menu_view);
        waitFor(() -> findText(menu, "Offers") != null);

        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.drawer_container)));
    }

    @Test
    public void logoutForgetsTheSessionAndStartsTheAppAgain() {
        waitFor(() -> MoreMenuManager.getInstance().getMenu() != null);
        assertTrue(ActionType.LOGOUT.perform(ActionType.LOGOUT.toHandler(), null, 0, 0));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertNull(MoreMenuManager.getInstance().getMenu());
        assertEquals(0, AppState.getInstance().account.accountId);
    }
}
