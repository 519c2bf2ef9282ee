/*
 * Shows the dashboard plus screen as a grid of tiles and keeps it up to date. onCreateView
 * inflates the layout and creates the grid manager, which every later callback relies on.
 * onActivityCreated fills the grid from the items kept in this fragment, from the cached menu, or
 * by fetching. Pull refresh and long refresh both refetch the items but handle the app alerts task
 * differently. refreshGrid limits unforced tile refreshes to one per five minutes, and pause and
 * resume are forwarded to the tiles.
 */
package com.fenvaza.mallcomm.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.gridlayout.widget.GridLayout;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.AlertManager;
import com.fenvaza.mallcomm.api.managers.DashboardPlusMenuManager;
import com.fenvaza.mallcomm.menu.ActionType;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.tasks.TaskScheduler;

import java.util.List;

public class DashboardPlusFragment extends MallcommFragment {
    private static String logTag = "DashboardPlusFragment";

    @Override
    public String getAnalyticsName()
    {
        return ActionType.DASHBOARD_PLUS.key();
    }

    private GridLayout gridLayout;
    private DashboardItemGridManager gridManager;

    private List<DashboardItem> items = null;
    /**
     * Starts at 0, so the first unforced refreshGrid always runs.
     */
    private long lastRefreshMillis = 0;

    @Override
    public boolean isRefreshAvailable() {
        return true;
    }

    @Override
    public boolean isLongRefreshAvailable() {
        return true;
    }

    @Override
    public String getTitle() { return "$LOGO$"; }

    @Override
    public void onResume() {
        DashboardLog.log(logTag, "onResume");
        // onResume is where this fragment's resume work is done, and it refreshes the tiles only if 5
        // minutes have passed.
        super.onResume();
        AlertManager.getInstance().onResume();
        gridManager.resume();

        refreshGrid(false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        gridManager.pause();
    }

    private void refreshGrid(boolean force) {
        if (force) {
            gridManager.refresh();
            lastRefreshMillis = System.currentTimeMillis();
        } else {
            // Only refresh every 5 minutes.
            if (System.currentTimeMillis() > lastRefreshMillis + 5*60*1000) {
                gridManager.refresh();
                lastRefreshMillis = System.currentTimeMillis();
            }
        }
    }

    @Override
    public synchronized void onRefresh() {

        DashboardLog.log(logTag, "clearAndReload");
        // Resets the alerts task and clears held alerts before refetching, whereas onLongRefresh
        // runs the task without clearing anything.
        TaskScheduler.reset(TaskScheduler.TaskType.AppAlertsTask);
        AlertManager.getInstance().clear();

        fetchItems();
    }

    @Override
    public void onLongRefresh() {
        DashboardLog.log(logTag, "refresh");
        fetchItems();
        TaskScheduler.run(TaskScheduler.TaskType.AppAlertsTask, getActivity());
    }

    private void fetchItems() {
        DashboardLog.log(logTag, "get");
        showRefreshing();


        DashboardPlusMenuManager.getInstance().fetch(r -> {
            // On failure or an empty result the current grid and items are kept. Either way, the
            // refreshing indicator is stopped and the tiles are refreshed.
            if (r.isSuccess() && r.getData() != null &&  r.getData().hasItems()) {
                this.items = r.getData().getItems();
                gridManager.populate(this.items);
            }

            stopRefreshing();
            refreshGrid(true);
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DashboardLog.log(logTag, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);


        // Items kept from an earlier view of this same fragment instance are reused without a
        // fetch, and the tiles refresh only if stale.
        if (items != null) {
            gridManager.populate(this.items);
            refreshGrid(false);

        }else {
            // check if we have a cached menu
            com.fenvaza.mallcomm.menu.MenuItemList menu = DashboardPlusMenuManager.getInstance().getMenu();
            if (menu != null && menu.hasItems()) {
                this.items = menu.getItems();
                gridManager.populate(this.items);
                // A cached menu counts as new content, so the tiles are refreshed at once.
                refreshGrid(true);

            } else {
                // Dont have, need to fetch
                fetchItems();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DashboardLog.log(logTag, "onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DashboardLog.log(logTag, "onCreateView");

        View v = inflater.inflate(R.layout.content_dashboard_plus, container, false);
        super.setupRefreshLayout(v);

        this.gridLayout = v.findViewById(R.id.gridLayout);
        // This must happen here because onActivityCreated and onResume both call into gridManager.
        this.gridManager = new DashboardItemGridManager(gridLayout, this);

        return v;
    }
}
