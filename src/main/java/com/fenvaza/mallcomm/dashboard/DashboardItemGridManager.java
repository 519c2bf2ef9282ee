/*
 * Builds and drives the tile views of a dashboard grid. populate turns each DashboardItem into a
 * view, sizes the GridLayout from the largest end coordinates, then adds the views with weighted
 * spans and half-width margins. Items whose view cannot be built are dropped. pause, resume and
 * refresh are forwarded to every DashboardItemView child currently in the grid, so they act on
 * whatever the last populate added.
 */
package com.fenvaza.mallcomm.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MainFragments.DashboardPlusFragment.Views.ActionsView;
import com.fenvaza.mallcomm.MainFragments.DashboardPlusFragment.Views.DashboardItemView;
import com.fenvaza.mallcomm.MainFragments.DashboardPlusFragment.Views.NotificationsView;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.fragments.MallcommFragment;

import java.util.ArrayList;
import java.util.List;

public class DashboardItemGridManager {

    private static String logTag = "DashboardItemGridManager";

    private MallcommFragment fragment;
    private GridLayout gridLayout;
    private List<DashboardItemView> views = new ArrayList<>();

    DashboardItemGridManager(GridLayout gridLayout, MallcommFragment fragment) {
        this.gridLayout = gridLayout;
        this.fragment = fragment;
    }

    /**
     * Chooses the view class. Notification actions get a NotificationsView tied to the owning
     * fragment, and other actions get an ActionsView whose layout depends on whether the item has
     * an image. Any exception while building or binding is logged and null is returned, which
     * populate treats as a skip.
     */
    private DashboardItemView createItemView(DashboardItem i) {
        DashboardLog.log(logTag, "createView");

        DashboardItemView v = null;
        try {
            Context c = gridLayout.getContext();
            if (i.action instanceof DashboardAction.NotificationsAction) {
                v = new NotificationsView(gridLayout.getContext());
                ((NotificationsView) v).setMallcommFragment(this.fragment);
            }else{
                if (i.hasImage()) {
                    v = new ActionsView(c);
                } else {
                    // This anonymous subclass only swaps the layout resource; all other behaviour
                    // is ActionsView's.
                    v = new ActionsView(c) {
                        @Override
                        public int getLayoutId() {
                            return R.layout.dashboard_plus_view_actions_no_image;
                        }
                    };
                }
            }
            v.setDashboardItem(i);
        } catch (Exception e) {
            MallcommApplication.logException(e);
            return null;
        }
        return v;
    }

    public void pause() {
        DashboardLog.log(logTag, "onPause");
        if (gridLayout != null) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                View v = gridLayout.getChildAt(i);
                if (v instanceof DashboardItemView) {
                    ((DashboardItemView) v).pause();
                }
            }
        }
    }

    public void resume() {
        DashboardLog.log(logTag, "onResume");
        if (gridLayout != null) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                View v = gridLayout.getChildAt(i);
                if (v instanceof DashboardItemView) {
                    ((DashboardItemView) v).resume();
                }
            }
        }
    }

    public void refresh() {
        DashboardLog.log(logTag, "refresh");
        if (gridLayout != null) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                View v = gridLayout.getChildAt(i);
                if (v instanceof DashboardItemView) {
                    ((DashboardItemView) v).refresh();
                }
            }
        }
    }

    public void populate(List<DashboardItem> items) {
        DashboardLog.log(logTag, "createView");

        List<DashboardItemView> views = new ArrayList<>();
        int columns = 0;
        int rows = 0;
        for (DashboardItem i : items) {
            DashboardItemView v = createItemView(i);
            if (v != null) {
                views.add(v);
                // Tracks the largest end indexes only among views that were built, so skipped
                // items don't widen the grid.
                columns = Math.max(columns, i.getEndX());
                rows = Math.max(rows, i.getEndY());
            }
        }


        // Old tiles are removed before the counts change. Each count is the largest end index plus
        // one because coordinates start at 0, so a largest end x of 2 gives 3 columns.
        gridLayout.removeAllViews();
        gridLayout.setColumnCount(columns+1);
        gridLayout.setRowCount(rows+1);

        Resources resources =  MallcommApplication.getAppContext().getResources();
        // Half the inner margin, rounded to nearest: 15 px gives (int)(7.5+0.5)=8. Each neighbour
        // contributes one half, so the gap between tiles comes to about the full inner margin.
        int margin = (int)(resources.getDimensionPixelSize(R.dimen.dashboard_plus_margin_inner)*0.5f +0.5f);

        for (DashboardItemView v : views) {
            DashboardItem i = v.getDashboardItem();

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // An UNDEFINED start lets GridLayout place each tile automatically in the order it is
            // added, so item order decides position. The weight equals the span, so larger tiles
            // take proportionally more space.
            params.rowSpec = GridLayout.spec(
                    GridLayout.UNDEFINED,
                    v.getRowSpan(),
                    v.getRowSpan()*1.0f);
            params.columnSpec = GridLayout.spec(
                    GridLayout.UNDEFINED,
                    v.getColumnSpan(),
                    v.getColumnSpan()*1f);
            // A zero size combined with the weights makes GridLayout share out the available space
            // instead of measuring content.
            params.width = 0;
            params.height = 0;
            // Edges that touch the grid border get no margin, keeping the outer tiles flush with
            // the layout.
            params.leftMargin = i.getStartX()==0?0:margin;
            params.topMargin = i.getStartY()==0?0:margin;
            params.rightMargin = i.getEndX()==columns?0:margin;
            params.bottomMargin = i.getEndY()==rows?0:margin;
            gridLayout.addView(v, params);
        }
    }
}
