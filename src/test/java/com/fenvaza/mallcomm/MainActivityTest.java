/*
 * Drives MainActivity in Robolectric against the local CentreServer. Each test starts from a guest
 * sign-in and a main screen whose current tab already shows its fragment. It then clicks tabs,
 * menu rows and buttons, or performs ActionTypes, and runs the main looper until the expected
 * fragment, activity or text appears. Several helpers are public statics that other tests reuse to
 * sign in and start the app. Session state lives in the shared AppState, so a test that signs in
 * as a registered user replaces the guest session set up before it.
 */
package com.fenvaza.mallcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.fenvaza.mallcomm.streams.StreamScreensTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.Helpers.PicassoImageLoader;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MenuAction.MenuActionType;
import com.fenvaza.mallcomm.api.managers.MoreMenuManager;
import com.fenvaza.mallcomm.avatar.SetAvatarTaskTest;
import com.fenvaza.mallcomm.dashboard.DashboardPlusFragment;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.directory.model.Centre;
import com.fenvaza.mallcomm.fragments.SearchFragment;
import com.fenvaza.mallcomm.fragments.TabFragment;
import com.fenvaza.mallcomm.fragments.WebPages;
import com.fenvaza.mallcomm.fragments.navigation.menu.NavigationMenuFragment;
import com.fenvaza.mallcomm.fragments.navigation.menu.NavigationMenuView;
import com.fenvaza.mallcomm.QrReader.ScanningActivity;
import com.fenvaza.mallcomm.menu.ActionType;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.ordering.screens.FoodOrderHistoryFragment;
import com.fenvaza.mallcomm.prelogin.SignInTest;
import com.fenvaza.mallcomm.prelogin.fields.FieldView;
import com.fenvaza.mallcomm.prelogin.splash.SplashActivity;
import com.fenvaza.mallcomm.responses.AccountsResponse;
import com.fenvaza.mallcomm.streams.CarouselFragment;
import com.fenvaza.mallcomm.streams.EventsListFragment;
import com.fenvaza.mallcomm.streams.FavouritesFragment;
import com.fenvaza.mallcomm.streams.ItemsListFragment;
import com.fenvaza.mallcomm.streams.NotificationsListFragment;
import com.fenvaza.mallcomm.streams.StoreListFragment;
import com.fenvaza.mallcomm.streams.rss.RssFeedFragment;
import com.fenvaza.mallcomm.tasks.ContactsLoadTaskTest;
import com.fenvaza.mallcomm.tasks.SaveSettingsTask;
import com.fenvaza.mallcomm.ui.contacts.InviteByContactsFragment;
import com.fenvaza.mallcomm.ui.profile.ProfileFragment;
import com.fenvaza.mallcomm.ui.settings.SettingsFragment;
import com.fenvaza.mallcomm.views.ActionBarView;
import com.fenvaza.mallcomm.views.AppSearchView;
import com.fenvaza.mallcomm.views.AvatarView;
import com.mallcommapp.savills.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.CentreServer;

/**
 * The main screen against the server replacement, signed in as a guest of the centre, or as a
 * registered user where a screen needs one.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced by signIn when a test needs a registered user, so the helpers always look at the
     * newest main screen.
     */
    private MainActivity main;

    @Before
    public void signInAndStart() {
        main = startAsGuest();
        // The tab fragment and its first child fragment may appear after setup returns, so no test
        // starts until both exist.
        waitFor(() -> tab() != null && tab().getActiveFragment() != null);
    }

    /** Signs in as a guest of the centre against the server replacement, and starts the main screen. */
    public static MainActivity startAsGuest() {
        signInAsGuest();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the server replacement and signs in as a guest of the centre. */
    public static void signInAsGuest() {
        CentreServer.start();
        // Guest login for centre 1; only the first account in the reply is used.
        AccountsResponse guest = Api.accounts.guestLogin(new Centre(1, "", ""), 10).execute().getData();
        AppState.getInstance().profile = guest.summary;
        // The guest profile's mobileNumber is emptied here, while signInAsAlex puts a password
        // into that same field.
        AppState.getInstance().profile.mobileNumber = "";
        AppState.getInstance().account = guest.accounts.get(0);
    }

    /** Starts the server replacement and signs in as Alex (profile 1), with his password. */
    public static void signInAsAlex() {
        CentreServer.start();
        // A bare profile with id 1 and no server call, so AppState's account is left as it was.
        AppState.getInstance().profile = new UserProfile();
        AppState.getInstance().profile.id = 1;
        AppState.getInstance().profile.mobileNumber = "Riverside1!";
    }

    /** Runs the main looper until the condition holds; background calls to the server finish meanwhile. */
    private static void waitFor(BooleanSupplier condition) {
        SignInTest.waitFor(condition);
        // After the condition holds, one more idle runs anything still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TabFragment tab() {
        // Only a TabFragment in the content container counts; anything else gives null, and the
        // waits keep polling.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        return shown instanceof TabFragment ? (TabFragment) shown : null;
    }

    private void clickTab(String label) {
        ViewGroup bar = main.findViewById(R.id.tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Labels are matched by prefix because a tab label may carry its badge, as in "News
            // (2)".
            if (((TextView) bar.getChildAt(i)).getText().toString().startsWith(label)) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        // Fails at once instead of clicking nothing and waiting for a timeout.
        throw new AssertionError("no tab " + label);
    }

    /**
     * Depth-first search in child order that returns the first TextView matching the label exactly
     * or with a bracketed count, or null when none matches. Visibility is not checked.
     */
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
        // The server's tabs make four, with More last. Home may carry a badge, hence its prefix
        // check.
        assertEquals(4, bar.getChildCount());
        assertTrue(((TextView) bar.getChildAt(0)).getText().toString().startsWith("Home"));
        assertEquals("More", ((TextView) bar.getChildAt(3)).getText().toString());
        assertEquals(0, tab().getPosition());
        assertTrue(tab().getActiveFragment() instanceof DashboardPlusFragment);
        ActionBarView actionBar = main.findViewById(R.id.action_bar);
        assertEquals(main.getString(R.string.app_name), actionBar.getTitle().toString());
        // On a tab's first screen the left button opens the menu rather than going back.
        assertEquals(ActionBarView.LeftButton.MENU, actionBar.getLeftButtonMode());
    }

    @Test
    public void theMoreTabOpensTheMenuAndAnItemOpensItsPageWhichBackCloses() {
        clickTab("More");
        // Waits until More is tab 3 and its menu has loaded its rows.
        waitFor(() -> tab().getPosition() == 3 && tab().getActiveFragment() instanceof NavigationMenuFragment
                && findText(tab().getView(), "Help and Support") != null);
        // getHistoryPosition(0) gives More's index 3, and getHistoryPosition(-1) gives Home's 0,
        // the tab visited before it.
        assertEquals(3, NavigationManager.getInstance().getHistoryPosition(0));
        assertEquals(0, NavigationManager.getInstance().getHistoryPosition(-1));

        findText(tab().getView(), "Help and Support").performClick();
        waitFor(() -> tab().getActiveFragment() instanceof WebPages);
        WebPages page = (WebPages) tab().getActiveFragment();
        // The page loads the help URL from its string resource.
        assertEquals(main.getString(R.string.url_help_and_support), shadowOf(page.getWebView()).getLastLoadedUrl());
        ActionBarView actionBar = main.findViewById(R.id.action_bar);
        // Inside a pushed page the left button turns into back.
        assertEquals(ActionBarView.LeftButton.BACK, actionBar.getLeftButtonMode());

        // The first back pops the page within the More tab; the second leaves the tab for Home, as
        // the history recorded.
        main.onBackPressed();
        assertTrue(tab().getActiveFragment() instanceof NavigationMenuFragment);
        main.onBackPressed();
        waitFor(() -> tab().getPosition() == 0);
        assertTrue(tab().getActiveFragment() instanceof DashboardPlusFragment);
    }

    @Test
    public void backOnTheHomeTabAsksToLeaveTheApp() {
        // Back on Home's first screen asks before leaving.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Confirming with the positive button finishes the activity once the looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Robolectric draws no frames, so the drawer's slide is run here as drawing would run it. */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 20 ms give the drawer two seconds of looper time, with computeScroll
        // advancing its slide at each step.
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void theMenuButtonOpensTheDrawerWithTheMoreMenu() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ActionBarView actionBar = main.findViewById(R.id.action_bar);
        // The more menu must be loaded and the left button in menu mode before the click opens the
        // drawer.
        waitFor(() -> MoreMenuManager.getInstance().getMenu() != null
                && actionBar.getLeftButtonMode() == ActionBarView.LeftButton.MENU);
        actionBar.getLeftButton().performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.drawer_container)));
        NavigationMenuView menu = main.findViewById(R.id.drawer_menu_view);
        // The drawer's menu view fills in its rows from the loaded menu, so Offers is waited for.
        waitFor(() -> findText(menu, "Offers") != null);

        // Back closes an open drawer instead of navigating.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.drawer_container)));
    }

    @Test
    public void logoutForgetsTheSessionAndStartsTheAppAgain() {
        waitFor(() -> MoreMenuManager.getInstance().getMenu() != null);
        // Logging out finishes this screen, starts SplashActivity, drops the cached menu and
        // leaves account id 0.
        assertTrue(ActionType.LOGOUT.perform(ActionType.LOGOUT.toHandler(), null, 0, 0));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertNull(MoreMenuManager.getInstance().getMenu());
        assertEquals(0, AppState.getInstance().account.accountId);
    }

    /** Signs in with the stored login of a registered user and starts the main screen again. */
    private void signIn(String email, String password) {
        // saveLogin stores the credentials together with the server's login reply, and the new
        // MainActivity below starts from that stored login.
        assertTrue(new RequestBuilder().saveLogin(email, password, Api.accounts.login(email, password).execute().getData()));
        // The old screen is left behind, and main now points at the screen that saw the stored
        // login.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tab() != null && tab().getActiveFragment() != null);
    }

    private Fragment perform(ActionType action, Class<?> screen) {
        // Fails if the action is not handled, then waits for the current tab to show the given
        // screen and returns it.
        assertTrue(action.perform(action.toHandler(), null, 0, 0));
        waitFor(() -> screen.isInstance(tab().getActiveFragment()));
        return tab().getActiveFragment();
    }

    @Test
    public void theMenuOpensFavouritesAndNotifications() {
        // FAVOURITES and NOTIFICATIONS are tested with a registered user, not the guest.
        signIn("sam.patel@corner-coffee.example.com", "Coffee2!");
        perform(ActionType.FAVOURITES, FavouritesFragment.class);
        perform(ActionType.NOTIFICATIONS, NotificationsListFragment.class);
    }

    @Test
    public void aQrReaderCategoryStartsTheScannerForIt() {
        // On the local server, category 113 is a QR reader category. Picking it starts
        // ScanningActivity with the category's name and id instead of showing a fragment.
        assertTrue(ActionType.PICKED.perform(ActionType.PICKED.toHandler(), null, 113, 0));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanningActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Scan & Win", scan.getStringExtra("categoryName"));
        assertEquals(113, scan.getIntExtra("categoryid", 0));
    }

    @Test
    public void everyEntryOfTheMoreMenuOpensItsScreen() {
        signIn("sam.patel@corner-coffee.example.com", "Coffee2!");
        // Each row pairs a menu label with the fragment it shows or the activity class it starts.
        // Intent.class marks the share chooser, which has no component.
        Object[][] entries = {{"Offers", ItemsListFragment.class}, {"Stores", StoreListFragment.class},
                {"Order Food", FoodOrderHistoryFragment.class}, {"Cinema", CarouselFragment.class},
                {"Centre Blog", RssFeedFragment.class}, {"Jobs", ItemsListFragment.class},
                {"My Events", EventsListFragment.class}, {"Scan & Win", ScanningActivity.class},
                {"Report an Issue", WebPages.class}, {"Help and Support", WebPages.class},
                {"My profile", ProfileFragment.class}, {"Favourites", FavouritesFragment.class},
                {"Notifications", NotificationsListFragment.class}, {"Search", SearchFragment.class},
                {"Invite by contacts", InviteByContactsFragment.class}, {"Get a link", Intent.class},
                {"Settings", SettingsFragment.class}, {"Dashboard", DashboardPlusFragment.class}};
        for (Object[] entry : entries) {
            // More is clicked again each round, because the previous entry left another screen in
            // place.
            clickTab("More");
            waitFor(() -> tab().getActiveFragment() instanceof NavigationMenuFragment
                    && findText(tab().getView(), (String) entry[0]) != null);
            findText(tab().getView(), (String) entry[0]).performClick();
            // Fragment entries are checked in the current tab. Others are checked on the next
            // started activity, by its component class or, for a chooser, by its action.
            if (Fragment.class.isAssignableFrom((Class<?>) entry[1])) {
                waitFor(() -> ((Class<?>) entry[1]).isInstance(tab().getActiveFragment()));
            } else {
                waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(entry[1] == Intent.class ? Intent.ACTION_CHOOSER : ((Class<?>) entry[1]).getName(),
                        started.getComponent() == null ? started.getAction() : started.getComponent().getClassName());
            }
        }
        // Dashboard, the last entry, leaves the Home tab current.
        assertEquals(0, tab().getPosition());
    }

    @Test
    public void myProfileSendsTheChangedFieldsAndKeepsThemInTheSession() {
        signIn("sam.patel@corner-coffee.example.com", "Coffee2!");
        Fragment profile = perform(ActionType.MY_PROFILE, ProfileFragment.class);
        ViewGroup rows = profile.getView().findViewById(R.id.profile_fields);
        // The last name is the first field in the second row of the profile form.
        FieldView lastName = (FieldView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        assertEquals("Patel", lastName.getText().toString());
        // The ampersand must survive the trip to the server and back unchanged.
        lastName.setText("Shah & Co");
        profile.getView().findViewById(R.id.profile_save).performClick();
        // The session takes the new name once the save has returned. The server's profile is then
        // read again to confirm it stored the same value.
        waitFor(() -> "Shah & Co".equals(AppState.getInstance().profile.lastName));
        assertEquals("Shah & Co", Api.accounts.authProfile().execute().getData().summary.lastName);
    }

    @Test(timeout = 60000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myProfilesAvatarOpensTheChooserAndThePickedPictureIsUploadedAndShownThereAndAfterARelaunch() throws Exception {
        signIn("sam.patel@corner-coffee.example.com", "Coffee2!");
        AvatarView avatar = perform(ActionType.MY_PROFILE, ProfileFragment.class).getView().findViewById(R.id.profile_avatar);
        waitFor(() -> avatar.getVisibility() == View.VISIBLE);
        // The avatar's second child is the picture, hidden until one is set.
        assertEquals(View.GONE, avatar.getChildAt(1).getVisibility());
        avatar.performClick();
        // The camera permission and then the image-reading permission are answered in turn, so the
        // avatar flow reaches its chooser.
        SetAvatarTaskTest.allow(main, 0, Manifest.permission.CAMERA);
        SetAvatarTaskTest.allow(main, 1, Manifest.permission.READ_MEDIA_IMAGES);
        Intent chooser;
        // Intents started for a result are taken in order until the chooser turns up.
        do chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        File picked = new File(main.getCacheDir(), "picked.png");
        // A 200×100 green PNG written to the cache directory is returned as the chooser's pick.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picture shows only once the upload has finished.
        waitFor(() -> avatar.getChildAt(1).getVisibility() == View.VISIBLE);

        // Signing in again builds a new main screen, so the picture it shows comes from the server
        // and not from the old views.
        signIn("sam.patel@corner-coffee.example.com", "Coffee2!");
        AvatarView shown = perform(ActionType.MY_PROFILE, ProfileFragment.class).getView().findViewById(R.id.profile_avatar);
        waitFor(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shown.getChildAt(1).getVisibility());
    }

    @Test
    public void settingsShowWhatIsCachedAndClearTheTickedCaches() throws Exception {
        // Files are written into the icon folder and the picasso-cache folder so the settings
        // screen reports non-empty caches.
        new File(main.getCacheDir(), "icons").mkdirs();
        Files.write(new File(main.getCacheDir(), "icons/a.png").toPath(), new byte[2048]);
        File images = new File(main.getCacheDir(), "picasso-cache");
        images.mkdirs();
        Files.write(new File(images, "b").toPath(), new byte[10]);
        Fragment settings = perform(ActionType.SETTINGS, SettingsFragment.class);
        View view = settings.getView();
        // The cache values are read after the looper has run any pending work.
        shadowOf(Looper.getMainLooper()).idle();
        String iconCount = ((TextView) view.findViewById(R.id.valueThree)).getText().toString();
        assertNotEquals("0 Items", iconCount);
        assertNotEquals("0 Items", ((TextView) view.findViewById(R.id.valueOne)).getText().toString());
        ((CheckBox) view.findViewById(R.id.optionTwo)).setChecked(false);
        // With optionTwo unchecked, clearing empties what valueOne and valueTwo report and leaves
        // valueThree's count as it was.
        view.findViewById(R.id.settings_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 Items", ((TextView) view.findViewById(R.id.valueOne)).getText().toString());
        assertEquals("0 MB", ((TextView) view.findViewById(R.id.valueTwo)).getText().toString());
        assertEquals(iconCount, ((TextView) view.findViewById(R.id.valueThree)).getText().toString());
        ((CompoundButton) view.findViewById(R.id.toggleSecond)).setChecked(false);
        // toggleSecond drives PicassoImageLoader's static mobile data switch. It is turned back on
        // because that state outlives this test.
        assertFalse(PicassoImageLoader.mobileDataSwitch.getValue());
        ((CompoundButton) view.findViewById(R.id.toggleSecond)).setChecked(true);
    }

    @Test
    public void inviteByContactsListsTheDevicesContactsAndWritesToThem() {
        // ContactsLoadTaskTest.DeviceContacts is registered under the contacts authority, and
        // READ_CONTACTS is granted so the screen can query it; the list is expected to reach three
        // rows.
        Robolectric.setupContentProvider(ContactsLoadTaskTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Fragment invite = perform(ActionType.INVITE_BY_CONTACTS, InviteByContactsFragment.class);
        ListView list = (ListView) invite.getView();
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Each row reads name, newline, number.
        assertEquals("Ann Lee\n+447700900123", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Tapping a row opens a chooser around an SMS intent to that number, with the plus sign
        // percent-encoded and a body that names the app's package.
        assertEquals("smsto:%2B447700900123", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(main.getPackageName()));
    }

    @Test
    public void searchFindsTheCategoriesByNameAndOpensOne() {
        SearchFragment search = (SearchFragment) perform(ActionType.SEARCH, SearchFragment.class);
        ViewGroup root = (ViewGroup) search.getView();
        ListView list = (ListView) root.getChildAt(1);
        // The query is set inside the condition, so each poll types it again in case the list
        // filled after an earlier try. "OFF" finding "Offers" shows the match ignores case.
        waitFor(() -> {
            ((EditText) root.getChildAt(0)).setText("OFF");
            return list.getAdapter().getCount() == 1;
        });
        assertEquals("Offers", list.getAdapter().getItem(0));
        // Opening the found category shows its items list.
        list.performItemClick(null, 0, 0);
        waitFor(() -> tab().getActiveFragment() instanceof ItemsListFragment);
    }

    @Test
    public void getALinkSharesTheInvitation() {
        assertTrue(ActionType.GET_A_LINK.perform(ActionType.GET_A_LINK.toHandler(), null, 0, 0));
        // The chooser wraps an ACTION_SEND whose text names the package.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getPackageName()));
    }

    @Test
    public void theBarsSearchOpensTheListsSearchBarAndAQueryThatFindsNothingShowsTheEmptyState() {
        clickTab("News");
        // Waits for the list to finish loading, so the search filters the full list.
        waitFor(() -> tab().getActiveFragment() instanceof ItemsListFragment && !((ItemsListFragment) tab().getActiveFragment()).isBusy());
        ItemsListFragment news = (ItemsListFragment) tab().getActiveFragment();
        ActionBarView actionBar = main.findViewById(R.id.action_bar);
        assertTrue(actionBar.isActionVisible(MenuActionType.Search));
        // The search action is found by its label inside the action bar and clicked there.
        findText(actionBar, main.getString(R.string.action_search)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppSearchView search = news.getView().findViewById(R.id.item_list_view);
        assertTrue(search.isShown());

        // Queries filter without submitting: "open" matches two titles and "parking" matches none,
        // which shows the empty view.
        search.setQuery("open", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(news).containsAll(Arrays.asList("Riverside's new food court opens", "Late opening on Thursdays")));
        search.setQuery("parking", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(news).contains("Late opening on Thursdays"));
        assertTrue(news.getView().findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void aCategorysBadgeDropsOnceItsRecordsAreOpened() {
        TextView news = (TextView) ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1);
        // The News tab's label starts with a count of 2 from the server. Opening the list and
        // going back Home clears it.
        waitFor(() -> news.getText().toString().equals("News (2)"));
        clickTab("News");
        waitFor(() -> tab().getActiveFragment() instanceof ItemsListFragment && !((ItemsListFragment) tab().getActiveFragment()).isBusy());
        clickTab("Home");
        waitFor(() -> news.getText().toString().equals("News"));
    }

    @Test
    public void theDrawerShowsTheCountsOnceLoadedAndShowBadgesOffInTheSettingsHidesThemThere() {
        TextView news = (TextView) ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1);
        NavigationMenuView menu = main.findViewById(R.id.drawer_menu_view);
        waitFor(() -> news.getText().toString().equals("News (2)") && findText(menu, "Offers") != null
                && findText(menu, "Offers").getText().toString().startsWith("Offers ("));
        Fragment settings = perform(ActionType.SETTINGS, SettingsFragment.class);
        CompoundButton showBadges = settings.getView().findViewById(R.id.optionFour);
        // Turning badges off strips the counts at once, with no wait; turning them back on
        // restores the drawer's count.
        showBadges.setChecked(false);
        assertEquals("News", news.getText().toString());
        assertEquals("Offers", findText(menu, "Offers").getText().toString());
        showBadges.setChecked(true);
        assertTrue(findText(menu, "Offers").getText().toString().startsWith("Offers ("));
    }

    /** After an account switch the restored screen may finish loading before the new main screen has its tabs. */
    @Test
    public void aScreenThatEndsItsRefreshBeforeTheNewMainScreenHasItsTabsLeavesTheBarsMenuButtonOff() {
        // create() alone builds a main screen whose tabs aren't set up. Updating its left button
        // with the old screen's fragment must leave the button off rather than show the menu.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
        next.updateLeftButton(tab().getActiveFragment());
        assertEquals(ActionBarView.LeftButton.NONE, ((ActionBarView) next.findViewById(R.id.action_bar)).getLeftButtonMode());
    }

    @Test
    public void anAccountSwitchSavedOnTheServerReloadsTheAppAsThatAccountAndARefusedOneKeepsTheOld() {
        signIn("alex.morgan@example.com", "Riverside1!");
        SharedPreferences prefs = main.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        Account first = AppState.getInstance().account;
        Account refused = new Account();
        refused.centreId = first.centreId;
        refused.accountId = 20;
        refused.roleId = 3;
        // On the local server, role 3 for account 20 is refused. A dialog shows, the first account
        // stays in AppState, and localid keeps 11.
        SaveSettingsTask.start(prefs, refused, first);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertSame(first, AppState.getInstance().account);
        assertEquals(11, prefs.getInt("localid", 0));

        // The menu is awaited first, so the refused switch has settled before the accepted one
        // starts.
        waitFor(() -> MoreMenuManager.getInstance().getMenu() != null);
        Account manager = new Account();
        manager.centreId = first.centreId;
        manager.accountId = 20;
        manager.roleId = 4;
        // With role 4 the switch is accepted: AppState takes the new account, prefs store localid
        // 20 and roleid 4, and a new MainActivity replaces the old one.
        SaveSettingsTask.start(prefs, manager, first);
        waitFor(() -> AppState.getInstance().account == manager);
        assertEquals(20, prefs.getInt("localid", 0));
        assertEquals(4, prefs.getInt("roleid", 0));
        waitFor(() -> MainActivity.getInstance() != main && MainActivity.getInstance() != null);
        assertEquals(4, AppState.getInstance().account.roleId);
    }
}
