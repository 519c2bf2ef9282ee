package com.fenvaza.mallcomm.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.menu.Tab;
import com.mallcommapp.savills.R;

/**
 * One tab of the bottom bar: a container whose first screen comes from the tab's action, and on
 * which later screens of the tab are stacked, so that back returns through them.
 */
public class TabFragment extends Fragment {
    private int position;
    private Tab tab;
    private String screenName;
    private MallcommFragment pending;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    public Tab getTab() {
        return tab;
    }

    public String getAnalyticsName() {
        // Also used as the fragment tag and the back stack name of each screen.
        return tab != null ? tab.action.type.key() : "TAB";
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    /** A tab that has gone deeper than its first screen is rebuilt when forced back to it. */
    public boolean isReusable() {
        // A tab that is not yet added counts as reusable. After that, only a tab with an empty
        // back stack is.
        return !isAdded() || getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    public boolean isBusy() {
        Fragment active = getActiveFragment();
        return active instanceof MallcommFragment && ((MallcommFragment) active).isBusy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        // A fixed id, so the child manager can find the current screen by container.
        content.setId(R.id.tab_content);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so the container is attached before any transaction. A pending screen wins over
        // the tab's own first screen. A screen the child manager already restored is not opened
        // again.
        view.post(() -> {
            if (!isAdded()) return;
            if (pending != null) {
                MallcommFragment fragment = pending;
                pending = null;
                replaceContent(fragment);
            } else if (getActiveFragment() == null && tab != null) {
                tab.performAction(new NavigationTarget(position));
            }
        });
    }

    public void onTabHidden() {
        // A screen queued for a hidden tab is dropped, not shown later.
        pending = null;
    }

    public Fragment getActiveFragment() {
        return isAdded() ? getChildFragmentManager().findFragmentById(R.id.tab_content) : null;
    }

    /** Shows the screen in this tab, over the one shown now. */
    public void replaceContent(MallcommFragment fragment) {
        // Before the view exists, only the newest request is kept; it is shown in onViewCreated.
        if (!isAdded() || getView() == null) {
            pending = fragment;
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        // The first screen goes on no back stack, so back from it returns false and the host
        // handles it.
        boolean stack = getActiveFragment() != null;
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(R.id.tab_content, fragment, fragment.getAnalyticsName());
        if (stack) {
            transaction.addToBackStack(fragment.getAnalyticsName());
        }
        transaction.commitAllowingStateLoss();
        // Runs the transaction now, so notifyActive sees the new screen.
        manager.executePendingTransactions();
        notifyActive();
    }

    /** Back within the tab: true when a stacked screen was closed. */
    public boolean handleBackPressed() {
        if (!isAdded()) return false;
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            // Immediate pop, so the screen that is restored is already active for notifyActive.
            manager.popBackStackImmediate();
            notifyActive();
            return true;
        }
        return false;
    }

    /** Data of the tag changed: the screen shown reloads. */
    public void onTagChanged(String tagId) {
        Fragment active = getActiveFragment();
        if (active instanceof MallcommFragment && active.isAdded()) {
            ((MallcommFragment) active).onLongRefresh();
        }
    }

    /** The screen asks to be left: when it is this tab's screen on show, the tab goes back. */
    public void onFragmentChanged(Fragment fragment) {
        // Posted: the screen asks from its own lifecycle calls, while its transaction may still run.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment != null && fragment == getActiveFragment()) {
                handleBackPressed();
            }
        });
    }

    private void notifyActive() {
        MainActivity main = MainActivity.getInstance();
        if (main != null) {
            // May pass null when the tab is not added.
            main.onActiveFragmentChanged(getActiveFragment());
        }
    }
}
