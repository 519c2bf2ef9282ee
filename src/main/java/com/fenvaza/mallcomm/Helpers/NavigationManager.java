/*
 * Holds a single navigator, set by init, that maps configured tabs onto TabFragments and swaps the
 * visible one into the activity's content container. configureTab registers tabs, filling tabs,
 * fragmentRefs, tabPositions and positionsByType. selectTab turns an action index into a tab
 * index, records it in history, then fetches or rebuilds the fragment and posts a replace
 * transaction. Back presses go to the open drawer first, then the current fragment, then the
 * dashboard tab, then an exit dialog. tabs and fragmentRefs are both indexed by tab position, so
 * they must stay aligned.
 */
package com.fenvaza.mallcomm.Helpers;

import android.os.Bundle;
import android.os.Handler;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.api.managers.BottomBarManager;
import com.fenvaza.mallcomm.api.managers.MoreMenuManager;
import com.fenvaza.mallcomm.menu.ActionType;
import com.fenvaza.mallcomm.menu.Tab;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.fragments.TabFragment;
import com.fenvaza.mallcomm.tasks.TaskScheduler;
import com.fenvaza.mallcomm.views.ActionBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NavigationManager {

    /**
     * Replaced on every init call; getInstance returns null until init has run.
     */
    private static NavigationManager instance;

    /**
     * -1 means no tab has been shown yet.
     */
    private int currentPosition = -1;
    private TabFragment currentFragment;
    private DrawerHelper drawerController;
    /**
     * Keys are action indexes as passed to navigateTo, and values are tab indexes into tabs and
     * fragmentRefs.
     */
    private HashMap<Integer, Integer> tabPositions;
    private HashMap<ActionType, Integer> positionsByType;
    private List<Integer> history = new LinkedList<>();
    private ArrayList<Tab> tabs;
    private NavigationListener navigationListener;
    /**
     * Fragments are held weakly so they can be collected; getFragment rebuilds a slot whose
     * reference has been cleared.
     */
    private ArrayList<WeakReference<TabFragment>> fragmentRefs;

    private NavigationManager(ActionBarView actionBarView, DrawerLayout drawerLayout, NavigationListener navigationListener) {
        drawerController = new DrawerHelper(actionBarView, drawerLayout);
        tabPositions = new HashMap<>();
        positionsByType = new HashMap<>();
        tabs = new ArrayList<>();
        fragmentRefs = new ArrayList<>();
        this.navigationListener = navigationListener;
    }

    // Makes the position current and appends it to the bounded history; false if it already was current.
    private boolean updateHistory(int position) {
        if (currentPosition != position) {
            currentPosition = position;
            // Trims only when there are more than 10 entries, before appending, so the list levels
            // off at 11: at 11 entries, one is dropped and one is added.
            if (history.size() > 10) {
                history.remove(0);
            }
            history.add(position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nothing happens while MainActivity is absent. The outgoing fragment saves state into a
     * throwaway bundle and is hidden right away, but the transaction and the update of
     * currentFragment run later in the posted runnable. A second call before that runs is
     * therefore compared against the old currentFragment.
     */
    private synchronized void showFragment(final TabFragment tabFragment) {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            if (currentFragment == tabFragment) {
                Logger.logWarning("NavigationManager", "TabFragment already open.");
            } else if (tabFragment != null) {
                Logger.debug("NavigationManager", "TabFragment changing to: " + tabFragment.getAnalyticsName());

                if (currentFragment != null) {
                    Logger.debug("NavigationManager", "TabFragment save sate of: " + currentFragment.getAnalyticsName());
                    currentFragment.onSaveInstanceState(new Bundle());
                    currentFragment.onTabHidden();
                }

                new Handler().post(() -> {
                    // currentPosition is read when the runnable runs, not when it was posted; for
                    // tab 2 the tag is "2:" followed by the analytics name.
                    String tag = currentPosition + ":" + tabFragment.getAnalyticsName();
                    Logger.debug("NavigationManager", "TabFragment history tag with position: " + tag);

                    tabFragment.setScreenName(tag);

                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.contentContainer, tabFragment, tabFragment.getAnalyticsName());
                    // The back stack entry is named with the position tag that was just set as the
                    // screen name.
                    fragmentTransaction.addToBackStack(tabFragment.getScreenName());
                    fragmentTransaction.commitAllowingStateLoss();
                    // Runs the replace at once, so the new fragment is attached before it becomes
                    // currentFragment and the activity is notified.
                    fragmentManager.executePendingTransactions();

                    currentFragment = tabFragment;
                    mainActivity.onActiveFragmentChanged(currentFragment.getActiveFragment());
                });
            } else {
                Logger.logWarning("NavigationManager", "Someone was trying to open null fragment.");
            }
        }

    }


    /**
     * Returns the first tab whose action is the dashboard; with none, it logs an error and falls
     * back to tab 0.
     */
    private int findDashboardPosition() {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).action.isDashboard()) {
                return i;
            }
        }

        MallcommApplication.logException(new Error("App has no dashboard"));
        return 0;
    }

    public static synchronized NavigationManager getInstance() {
        return instance;
    }

    public static synchronized NavigationManager init(ActionBarView actionBarView, DrawerLayout drawerLayout, NavigationListener navigationListener) {
        instance = new NavigationManager(actionBarView, drawerLayout, navigationListener);
        return instance;
    }

    /**
     * position must be a valid index into fragmentRefs, since ArrayList.get throws otherwise. An
     * empty slot gives null. A cleared reference, or a forced recreate of a fragment that is not
     * reusable, builds a new fragment; anything else returns the cached one.
     */
    private TabFragment getFragment(int position, boolean forceRecreate) {
        if (fragmentRefs.get(position) != null) {
            TabFragment cachedFragment = fragmentRefs.get(position).get();
            if (cachedFragment != null) {
                if (forceRecreate && !cachedFragment.isReusable())
                    return createFragment(position);
                else
                    return cachedFragment;
            } else
            {
                return createFragment(position);
            }
        } else
            return null;
    }

    /**
     * position is an action index translated through tabPositions. The switch proceeds when the
     * tab is known and differs from the current one, or whenever forceRecreate is set; in that
     * case the current tab is shown again. Example: with {5→2} and tab 2 current, navigateTo(5)
     * only closes the drawer, while navigateToForced(5) rebuilds tab 2 unless its fragment is
     * reusable.
     */
    private void selectTab(int position, boolean forceRecreate)
    {
        if (drawerController.isDrawerOpen()) {
            drawerController.closeDrawer();
        }

        Integer relativePositionObj = tabPositions.get(position);
        if ((relativePositionObj != null && updateHistory(relativePositionObj)) || forceRecreate) {
            // currentPosition has just been set by updateHistory, or is unchanged on a forced
            // reshow.
            showFragment(getFragment(currentPosition, forceRecreate));

            // At most one task is started per switch: reviews are tried only when the alerts task
            // does not run.
            if (!TaskScheduler.tryRun(TaskScheduler.TaskType.AppAlertsTask, MainActivity.getInstance())) {
                TaskScheduler.tryRun(TaskScheduler.TaskType.Reviews, MainActivity.getInstance());
            }
            AlertManager.getInstance().refresh();
        }
    }

    /**
     * Removing and then inserting at the same index replaces the slot in place, so every other tab
     * keeps its index in fragmentRefs.
     */
    private TabFragment createFragment(int position) {
        fragmentRefs.remove(position);

        TabFragment result = new TabFragment();
        result.setPosition(position);
        result.setTab(tabs.get(position));

        fragmentRefs.add(position, new WeakReference<>(result));
        return result;
    }

    /**
     * True only when the current fragment is not busy, the dashboard tab is showing, the layout is
     * one of the five side-bar or drawer flavours, and neither the bottom bar nor the more menu
     * already offers the side bar.
     */
    public boolean isSideBarAvailable() {
        if (isCurrentFragmentBusy()) {
            return false;
        }

        if (!isHomeTab(currentPosition)) {
            return false;
        }

        if (!AppFlavors.isSideBarActionLayout() && !AppFlavors.isSideBarScreenLayout() && !AppFlavors.isDrawerLayout()
                && !AppFlavors.isDrawerMenuLayout() && !AppFlavors.isDrawerGridLayout()) {
            return false;
        }

        if (BottomBarManager.getInstance().hasBarItem(ActionType.SIDE_BAR)) {
            return false;
        }

        if (MoreMenuManager.getInstance().hasMenuItem(ActionType.SIDE_BAR)) {
            return false;
        }

        return true;
    }

    public boolean isCurrentFragmentBusy() {
        return currentFragment != null && currentFragment.isBusy();
    }

    /**
     * index is a tab index. A collected fragment is rebuilt by getFragment and receives the new
     * content.
     */
    void replaceFragment(int index, MallcommFragment fragment) {
        Logger.debug("Target", "Try to change fragment in Tab: " + index + " with Fragment: " + fragment.getAnalyticsName());
        TabFragment tabFragment = getFragment(index, false);

        if (tabFragment != null) {
            tabFragment.replaceContent(fragment);
        } else {
            Logger.debug("Target", "Couldn't find TabFragment for positions: " + index);
        }
    }

    /**
     * fragmentRefs is appended while tabs is inserted at tabIndex. For a fragment's slot to match
     * its tab, each call must use the next index in order, starting at 0. A later tab with the
     * same action type overwrites that type's entry in positionsByType.
     */
    void configureTab(int actionIndex, int tabIndex, Tab tab) {
        Logger.debug("", "Configure TabFragment[" + tabIndex + "]: " + actionIndex);
        tabPositions.put(actionIndex, tabIndex);
        positionsByType.put(tab.action.type, tabIndex);

        TabFragment fragment = new TabFragment();
        fragment.setPosition(tabIndex);
        fragment.setTab(tab);

        fragmentRefs.add(new WeakReference<>(fragment));

        tabs.add(tabIndex, tab);
    }

    /**
     * An index at or past the tab count, or a null tab, gives ActionType.NULL.
     */
    ActionType getTabType(int index) {
        ActionType type = ActionType.NULL;
        if (tabs.size() > index) {
            Tab tab = tabs.get(index);
            if (tab != null) {
                type = tab.action.type;
            }
        }
        return type;
    }

    int getCurrentPosition() {
        return currentPosition;
    }

    public NavigationTarget getState() {
        return new NavigationTarget(getCurrentPosition());
    }

    /**
     * An offset of 0 is the current entry and negative offsets go back. Example: with history [0,
     * 3, 1], 0 gives 1, -1 gives 3, -2 gives 0, and -3 or any positive offset gives -1.
     */
    public int getHistoryPosition(int offset) {
        int current = history.size() - 1;
        int index = current + offset;
        if (index >= 0 && index <= current) {
            return history.get(index);
        } else
            return -1;
    }

    /**
     * An unregistered type gives 0, the same as the first tab.
     */
    int getPositionForType(ActionType type) {
        int position = 0;
        if (positionsByType.containsKey(type)) {
            Integer storedPosition = positionsByType.get(type);
            if (storedPosition != null) {
                position = storedPosition;
            }
        }
        return position;
    }

    public boolean isHomeTab(int position) {
        return tabs.get(position).action.isDashboard();
    }

    public void navigateTo(int tabIndex) {
        selectTab(tabIndex, false);
    }

    public void onBackPressed() {
        Logger.debug("NavigationManager", "onBackPressed()");

        if (drawerController.isDrawerOpen()) {
            drawerController.closeDrawer();
        } else {
            if (currentFragment != null && currentFragment.handleBackPressed()) {
                return;
            } else {
                Logger.logWarning("NavigationManager", "No more fragments in the history.");
                // The dashboard is reached through the listener with its tab index. The exit
                // dialog is offered only when the dashboard is already current.
                final int dashboardPosition = findDashboardPosition();
                if (dashboardPosition != currentPosition) {
                    //Go back to Dashboard
                    navigationListener.onNavigateToTab(dashboardPosition);
                } else {
                    MainActivity mainActivity = MainActivity.getInstance();
                    if (mainActivity != null) {
                        DialogHelper.showExitDialog(mainActivity);
                    }
                }
            }
        }
    }

    /**
     * Side-bar flavours open the side bar as an action against the current state; all other
     * flavours open the drawer.
     */
    public void openSideBar() {
        if (AppFlavors.isSideBarActionLayout() || AppFlavors.isSideBarScreenLayout()) {
            ActionType.SIDE_BAR.perform(getState(), null, 0, 0);
        } else {
            drawerController.openDrawer();
        }

    }

    /**
     * Only fragments still alive get the tag change; collected ones are skipped.
     */
    public void notifyTagChanged(String tagId) {
        for(WeakReference<TabFragment> ref : fragmentRefs) {
            TabFragment tabFragment = ref.get();
            if (tabFragment != null) {
                tabFragment.onTagChanged(tagId);
            }
        }
    }

    public void navigateToForced(int position) {
        selectTab(position, true);
    }


    /**
     * Same as notifyTagChanged: only live TabFragments are told.
     */
    public void notifyFragmentChanged(Fragment fragment) {
        for(WeakReference<TabFragment> ref : fragmentRefs) {
            TabFragment tabFragment = ref.get();
            if (tabFragment != null) {
                tabFragment.onFragmentChanged(fragment);
            }
        }
    }

    /**
     * Acts only when tabIndex is showing and its fragment has no active inner fragment. Clearing
     * the reference makes the next getFragment for that slot build a new one; then the usual back
     * handling moves away from the tab.
     */
    boolean popTabIfCurrent(int tabIndex) {
        if ((currentPosition == tabIndex) && currentFragment != null && (currentFragment.getActiveFragment() == null)) {
            fragmentRefs.get(tabIndex).clear();
            onBackPressed();
            return true;
        }
        return false;
    }

    public NavigationTarget getDashboardState() {
        return getStateForTab(findDashboardPosition());
    }

    /**
     * Asks the listener to navigate when the index is not negative and not current, and returns a
     * target for tabIndex in every case, so -1 yields a target with no navigation.
     */
    NavigationTarget getStateForTab(int tabIndex) {
        if (tabIndex >= 0 && tabIndex != currentPosition) {
            navigationListener.onNavigateToTab(tabIndex);
        }
        return new NavigationTarget(tabIndex);
    }
}
