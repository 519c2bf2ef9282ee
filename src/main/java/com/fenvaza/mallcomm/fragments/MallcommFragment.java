package com.fenvaza.mallcomm.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MenuAction.MenuActionType;
import com.fenvaza.mallcomm.k0.d.ItemAdapter;
import com.fenvaza.mallcomm.k0.d.ItemFragment;

/**
 * Base of the screens shown in a tab: its title for the action bar, its refresh (a short pull and
 * a long full reload), the bar's actions it handles, and the navigation target it was opened for.
 */
public class MallcommFragment extends Fragment {
    private String title;
    private NavigationTarget categoryInfo;
    private SwipeRefreshLayout refreshLayout;
    private boolean refreshing;

    public String getAnalyticsName() {
        return getClass().getSimpleName();
    }

    public boolean isScrollable() {
        return true;
    }

    public boolean isRefreshAvailable() {
        return false;
    }

    public boolean isLongRefreshAvailable() {
        return false;
    }

    public boolean isSearchable() {
        return false;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Before the screen is added this only stores the title; the bar is updated later, when the
     * screen becomes active.
     */
    public void setTitle(String title) {
        this.title = title;
        MainActivity main = MainActivity.getInstance();
        // A page of a pager sets the bar only while it is the page on show.
        if (main != null && isAdded() && (!(this instanceof ItemFragment) || ((ItemFragment) this).isCurrentHost())) {
            main.onActiveFragmentChanged(this);
        }
    }

    /** A short refresh: the reload runs after the subclass's own refresh work. */
    public void onRefresh() {
        // Posted to the main looper so the reload runs after the caller's own work. It is skipped
        // if the screen was removed in the meantime.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAdded()) onLongRefresh();
        });
    }

    /** A full reload of the screen's content. */
    public void onLongRefresh() {
    }

    public void handleAction(MenuActionType action) {
        if (action == MenuActionType.Refresh) {
            onRefresh();
        }
    }

    public boolean isActionEnabled(MenuActionType action) {
        return action == MenuActionType.Refresh && isRefreshAvailable();
    }

    public ItemAdapter createAdapter() {
        return null;
    }

    /**
     * Never returns null: a blank target is made on first use and kept.
     */
    public NavigationTarget getCategoryInfo() {
        if (categoryInfo == null) {
            categoryInfo = new NavigationTarget();
        }
        return categoryInfo;
    }

    public void setCategoryInfo(NavigationTarget categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    /** Joins the first pull-to-refresh layout in the view to this screen's refresh. */
    public void setupRefreshLayout(View root) {
        // Search is depth first in child order, and the root itself counts. Screens with no such
        // layout still track the busy flag.
        refreshLayout = findRefreshLayout(root);
        if (refreshLayout != null) {
            // A disabled layout ignores pulls, so screens without refresh can't start one.
            refreshLayout.setEnabled(isRefreshAvailable());
            refreshLayout.setOnRefreshListener(this::onRefresh);
        }
    }

    /**
     * Returns the first match found, or null when the tree holds none.
     */
    private static SwipeRefreshLayout findRefreshLayout(View view) {
        if (view instanceof SwipeRefreshLayout) {
            return (SwipeRefreshLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeRefreshLayout found = findRefreshLayout(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public void showRefreshing() {
        // The flag is set even without a layout, so isBusy still reports the work.
        refreshing = true;
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
    }

    public void stopRefreshing() {
        refreshing = false;
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        // The side bar's button waits while the screen on show is busy.
        MainActivity main = MainActivity.getInstance();
        if (main != null && isShown() && main.getActiveScreen() == this) {
            main.updateLeftButton(this);
        }
    }

    public boolean isBusy() {
        return refreshing;
    }

    /** Whether the screen is on show now: added, resumed and not hidden. */
    public boolean isShown() {
        return isAdded() && isResumed() && !isHidden();
    }

    /** The main screen that hosts this screen and listens to its navigation, or null. */
    public MainActivity getListener() {
        // Null when the screen is detached or hosted by another activity.
        FragmentActivity activity = getActivity();
        return activity instanceof MainActivity ? (MainActivity) activity : null;
    }

    public BaseActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }
}
