/*
 * Hosts the signed-in app: it wires the action bar, NavigationManager, the bottom TabBarHelper and
 * the drawer, then fills the tabs and the drawer from what BottomBarManager and MoreMenuManager
 * fetch. The tabs are built once, from the first bar config that arrives with data, and only then
 * is an action carried in the launch intent performed; an action that arrives earlier through
 * onNewIntent waits on the intent until then. A static instance and the lifecycle-tracked current
 * activity let other code reach the screen, and the image picker kept here receives the activity
 * and permission results it asked for.
 */
package com.fenvaza.mallcomm;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvaza.mallcomm.Badging.BadgeCountManager;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.DialogHelper;
import com.fenvaza.mallcomm.Helpers.CameraImagePicker;
import com.fenvaza.mallcomm.Helpers.NavigationListener;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.Helpers.ProfilePreferences;
import com.fenvaza.mallcomm.Helpers.ScreenTracker;
import com.fenvaza.mallcomm.Helpers.TabBarHelper;
import com.fenvaza.mallcomm.MenuAction.MenuActionType;
import com.fenvaza.mallcomm.api.managers.BottomBarManager;
import com.fenvaza.mallcomm.api.managers.CachedManager;
import com.fenvaza.mallcomm.api.managers.MoreMenuManager;
import com.fenvaza.mallcomm.dashboard.DashboardPlusFragment;
import com.fenvaza.mallcomm.feed.share.ShareListAdapter;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.fragments.SearchFragment;
import com.fenvaza.mallcomm.fragments.TabFragment;
import com.fenvaza.mallcomm.fragments.navigation.menu.NavigationMenuFragment;
import com.fenvaza.mallcomm.fragments.navigation.menu.NavigationMenuView;
import com.fenvaza.mallcomm.integrations.IntegrationManager;
import com.fenvaza.mallcomm.menu.Action;
import com.fenvaza.mallcomm.menu.TabConfig;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.prelogin.splash.SplashActivity;
import com.fenvaza.mallcomm.tasks.AuthProfileTask;
import com.fenvaza.mallcomm.tasks.ProfileLoadTask;
import com.fenvaza.mallcomm.ui.contacts.InviteByContactsFragment;
import com.fenvaza.mallcomm.ui.profile.ProfileFragment;
import com.fenvaza.mallcomm.ui.settings.SettingsFragment;
import com.fenvaza.mallcomm.views.ActionBarView;
import com.mallcommapp.savills.R;

/**
 * The main screen, reached once signed in: the action bar, the content of the current tab, the
 * bottom tab bar and the drawer. Menu actions reach their screens through its show* members.
 */
public class MainActivity extends BaseActivity implements NavigationListener, ActionBarView.Listener {
    /**
     * Key of the Action that getLaunchIntent stores and that setupTabs or onNewIntent performs.
     */
    static final String EXTRA_ACTION = "main.action";
    /**
     * When true in the starting intent, onCreate checks the stored login with the server again.
     */
    public static final String EXTRA_CHECK_LOGIN = "main.check_login";

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this activity, so a
     * newer copy, created before the old one is destroyed (as recreate does), is kept.
     */
    private static MainActivity instance;
    /**
     * The app's last resumed activity, kept by the callbacks that trackCurrentActivity registers.
     */
    private static Activity currentActivity;

    private ActionBarView actionBar;
    private TabBarHelper tabBar;
    private NavigationManager navigation;
    /**
     * Kept so that onActivityResult and onRequestPermissionsResult reach the picker that asked;
     * each open call replaces it.
     */
    private CameraImagePicker imagePicker;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Clearing the task leaves the main screen as the only activity, so back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /** The app's activity on show now (the main screen or one opened over it), or null. */
    public static Activity getCurrentActivity() {
        // Before any activity has resumed, or once the tracked one is destroyed, falls back to the
        // main screen.
        return currentActivity != null ? currentActivity : instance;
    }

    /** Opens the main screen and then performs the action, as a notification's tap does. */
    public static PendingIntent getLaunchIntent(Action action) {
        Context context = MallcommApplication.getAppContext();
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP hands the tap to a main screen already on top through onNewIntent instead of
        // opening a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_ACTION, action);
        // The action's hash as the request code keeps the pending intents of different actions
        // apart, and FLAG_UPDATE_CURRENT replaces the extras of one with the same code; a null
        // action uses code 0.
        return PendingIntent.getActivity(context, action != null ? action.hashCode() : 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The tracking flag lets the callbacks be registered only once per process.
        trackCurrentActivity(getApplication());
        setContentView(R.layout.activity_main);
        // The layout brings its own ActionBarView, so the theme's bar is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        actionBar = findViewById(R.id.action_bar);
        actionBar.setListener(this);
        // NavigationManager has to exist before TabBarHelper, which takes it in its constructor.
        navigation = NavigationManager.init(actionBar, findViewById(R.id.drawer_layout), this);
        tabBar = new TabBarHelper(findViewById(R.id.tab_bar), navigation, this);
        AppState.getInstance().setAccountListener(this::onAccountSwitched);
        // Badge counting starts for the profile and account that AppState holds.
        BadgeCountManager.getInstance().onLogin(AppState.getInstance().profile.id, AppState.getInstance().account.accountId);
        CachedManager.refresh();
        BottomBarManager.getInstance().fetch(result -> {
            // A result that arrives while the activity is finishing is ignored.
            if (!isFinishing() && result.getData() != null) {
                setupTabs(result.getData());
            }
        });
        MoreMenuManager.getInstance().fetch(result -> {
            NavigationMenuView drawerMenu = findViewById(R.id.drawer_menu_view);
            if (drawerMenu != null && result.getData() != null) {
                drawerMenu.setMenu(result.getData());
            }
        });
        // The stored login that the launcher opened with is checked with the server; AuthProfileTask
        // signs out one it refuses.
        if (getIntent().getBooleanExtra(EXTRA_CHECK_LOGIN, false)) {
            // Once the check returns only the progress is hidden; the loaded profile is not used
            // here.
            authenticate(loaded -> hideProgress());
        }
    }

    private void setupTabs(TabConfig config) {
        // A second config, from a later fetch, does not build the bar again.
        if (tabBar.isReady()) return;
        tabBar.setup(config);
        // The config's selected tab opens before any launch action, so the action is performed
        // over a shown tab.
        onNavigateToTab(config.getSelectedIndex());
        Action action = getIntent().getParcelableExtra(EXTRA_ACTION);
        if (action != null) {
            // Removing the extra keeps a recreated screen, which reads the same intent, from
            // performing the action twice.
            getIntent().removeExtra(EXTRA_ACTION);
            action.perform(new NavigationTarget());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Action action = intent.getParcelableExtra(EXTRA_ACTION);
        // With the tabs built the action runs now; otherwise the new intent replaces the current
        // one, so setupTabs performs it once the tabs exist.
        if (action != null && tabBar.isReady()) {
            action.perform(new NavigationTarget());
        } else if (action != null) {
            setIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.track(this);
        // Integrations resume and pause with the screen's visibility; pause runs before
        // super.onPause.
        IntegrationManager.getInstance().resume();
    }

    @Override
    protected void onPause() {
        IntegrationManager.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNavigateToTab(int tabIndex) {
        // Navigation switches the content first, then the bar highlights the same index.
        navigation.navigateTo(tabIndex);
        tabBar.select(tabIndex);
    }

    /** The screen on show changed: the bar takes its title, back or menu button and actions. */
    public void onActiveFragmentChanged(Fragment fragment) {
        if (actionBar == null) return;
        MallcommFragment screen = fragment instanceof MallcommFragment ? (MallcommFragment) fragment : null;
        String title = screen != null ? screen.getTitle() : null;
        // A missing title and the "$LOGO$" marker both show the app's name.
        if (title == null || "$LOGO$".equals(title)) {
            title = getString(R.string.app_name);
        }
        actionBar.setTitle(title);
        updateLeftButton(fragment);
        actionBar.setActionVisible(MenuActionType.Refresh, screen != null && screen.isRefreshAvailable());
        // Search shows for a searchable screen or for one that enables the search action.
        actionBar.setActionVisible(MenuActionType.Search, screen != null && (screen.isSearchable() || screen.isActionEnabled(MenuActionType.Search)));
        actionBar.setActionVisible(MenuActionType.Document, screen != null && screen.isActionEnabled(MenuActionType.Document));
        // The highlight follows the navigation state, which can change without a tap on the bar.
        tabBar.select(navigation.getState().getPosition());
    }

    /** Back on a screen opened within a tab, else the side bar's button while the side bar can open. */
    public void updateLeftButton(Fragment fragment) {
        if (actionBar == null) return;
        Fragment tab = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // A back stack inside the current TabFragment means a deeper screen and a back button;
        // otherwise the menu button needs built tabs and an available side bar, and else no button
        // shows.
        boolean deeper = tab instanceof TabFragment && tab.isAdded() && tab.getChildFragmentManager().getBackStackEntryCount() > 0;
        actionBar.setLeftButton(deeper ? ActionBarView.LeftButton.BACK
                : tabBar.isReady() && navigation.isSideBarAvailable() ? ActionBarView.LeftButton.MENU : ActionBarView.LeftButton.NONE);
    }

    public MallcommFragment getActiveScreen() {
        if (getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof TabFragment) {
            Fragment active = ((TabFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.contentContainer)).getActiveFragment();
            // A ShareListAdapter holds pages; its current page is the screen that receives the
            // actions.
            if (active instanceof ShareListAdapter) active = ((ShareListAdapter) active).getCurrentFragment();
            return active instanceof MallcommFragment ? (MallcommFragment) active : null;
        }
        // Null when the content is not a TabFragment, and then action clicks do nothing.
        return null;
    }

    @Override
    public void onLeftButtonClicked(ActionBarView.LeftButton mode) {
        if (mode == ActionBarView.LeftButton.BACK) {
            navigation.onBackPressed();
        } else if (mode == ActionBarView.LeftButton.MENU) {
            navigation.openSideBar();
        }
    }

    @Override
    public void onActionClicked(MenuActionType action) {
        MallcommFragment screen = getActiveScreen();
        if (screen != null) {
            screen.handleAction(action);
        }
    }

    @Override
    public void onBackPressed() {
        navigation.onBackPressed();
    }

    public void updateBadges() {
        if (tabBar != null && tabBar.isReady()) {
            tabBar.updateBadges();
        }
        NavigationMenuView drawerMenu = findViewById(R.id.drawer_menu_view);
        if (drawerMenu != null && drawerMenu.getMenu() != null) {
            // Setting the same menu again redraws the drawer with the new badge counts.
            drawerMenu.setMenu(drawerMenu.getMenu());
        }
    }

    public void onNetworkIssue() {
        hideProgress();
        DialogHelper.showNetworkError(this, new DialogHelper.NetworkErrorListener() {
            @Override
            public void onRetry() {
                // Retry builds the whole activity again, which repeats every fetch that onCreate
                // makes.
                recreate();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /** Checks the stored login with the server again; the callback gets the loaded profile. */
    public void authenticate(ProfileLoadTask.Callback callback) {
        new AuthProfileTask(callback).execute();
    }

    /** Signs out: every cache and the stored login go, and the app starts again at its start. */
    public void logout() {
        // The session is emptied before the splash screen starts, so that screen finds no stored
        // login; the task flags and finish leave no main screen to go back to.
        hideProgress();
        CachedManager.clearAll();
        BadgeCountManager.getInstance().reset();
        ProfilePreferences.getInstance().clear();
        AppState.getInstance().profile = new UserProfile();
        AppState.getInstance().account = new Account();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The session goes on as another centre, account or role: the caches and the screen reload. */
    private void onAccountSwitched() {
        // recreate runs onCreate again, which refreshes the caches and fetches the tab bar and
        // drawer for the new account.
        recreate();
    }

    public void refreshAvatar() {
        MallcommFragment screen = getActiveScreen();
        if (screen != null) {
            // The active screen reloads fully to show the new avatar; with no active screen
            // nothing happens.
            screen.onLongRefresh();
        }
    }

    public void openChooser(Bitmap.CompressFormat format, int quality, int maxSize, CameraImagePicker.ImageCallback callback) {
        // Each request makes a new picker with its format, quality and maximum size, replacing the
        // one kept for results.
        imagePicker = new CameraImagePicker(format, quality, maxSize);
        imagePicker.openChooser(this, callback);
    }

    public void openGallery(Bitmap.CompressFormat format, int quality, int maxSize, CameraImagePicker.ImageCallback callback) {
        imagePicker = new CameraImagePicker(format, quality, maxSize);
        imagePicker.openGallery(this, callback);
    }

    public void openCamera(Bitmap.CompressFormat format, int quality, int maxSize, CameraImagePicker.ImageCallback callback) {
        imagePicker = new CameraImagePicker(format, quality, maxSize);
        imagePicker.openCamera(this, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the picker only if one was opened during this activity's life.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            imagePicker.handlePermissionResult(this, requestCode, permissions, grantResults);
        }
    }

    // The screens of the menu actions (menu/ActionType.perform)

    public void showHome(NavigationTarget handler) {
        // On the home tab the dashboard is shown inside that tab.
        if (handler.isHomeTab()) {
            handler.showFragment(new DashboardPlusFragment());
        } else {
            navigation.getDashboardState();
        }
    }

    public void showDashboardPlus(NavigationTarget handler) {
        handler.showFragment(new DashboardPlusFragment());
    }

    /** The side bar's menu as a screen of the tab. */
    public void showSideBar(NavigationTarget handler) {
        handler.showFragment(NavigationMenuFragment.newInstance(null, false));
    }

    public void showMoreMenu(NavigationTarget handler, String pageId) {
        handler.showFragment(NavigationMenuFragment.newInstance(pageId, true));
    }

    public void showMyProfile(NavigationTarget handler) {
        handler.showFragment(new ProfileFragment());
    }

    public void showFavourites(NavigationTarget handler, String pageId) {
        // The list gets the name of the category that ItemFlags.app_favourites resolves for this
        // context.
        handler.showFragment(com.fenvaza.mallcomm.streams.FavouritesFragment.newInstance(
                com.fenvaza.mallcomm.Helpers.ItemFlags.app_favourites.getCategory(this).name));
    }

    public void showNotifications(NavigationTarget handler, String pageId) {
        // The list gets the name of the category that ItemFlags.app_notifications resolves for
        // this context.
        handler.showFragment(com.fenvaza.mallcomm.streams.NotificationsListFragment.newInstance(
                com.fenvaza.mallcomm.Helpers.ItemFlags.app_notifications.getCategory(this).name));
    }

    public void showSearch(NavigationTarget handler, String pageId) {
        handler.showFragment(SearchFragment.newInstance(pageId));
    }

    public void showSettings(NavigationTarget handler) {
        handler.showFragment(new SettingsFragment());
    }

    public void showInviteByContacts(String pageId, NavigationTarget handler) {
        handler.showFragment(new InviteByContactsFragment());
    }

    /** Shares the invitation with the app's link through an app that the user picks. */
    public void showGetALink() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, InviteByContactsFragment.getInviteText(this));
        // The chooser is shown each time, titled with the get_a_link string, instead of a default
        // app.
        startActivity(Intent.createChooser(intent, getString(R.string.get_a_link)));
    }

    /**
     * Guards trackCurrentActivity, which each main screen's onCreate calls, so the callbacks are
     * registered only once.
     */
    private static boolean tracking;

    private static void trackCurrentActivity(Application application) {
        if (tracking) return;
        tracking = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            // Every resumed activity of the app becomes current, not only the main screen.
            @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) {
                // Cleared only while the destroyed activity is still the current one, so a newer
                // resumed activity stays current.
                if (currentActivity == activity) currentActivity = null;
            }
        });
    }
}
