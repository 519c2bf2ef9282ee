/*
 * Builds one equally wide tab per (title, name) pair and reports taps through a single tab action,
 * passing the tab's index, title and name. A tap does not change the selection by itself; the
 * caller marks the selected tab with setSelectedIndex.
 */
package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one per (title, name) pair; the selected one is bold, and a tap on a tab tells
 * the tab action its index, title and name.
 */
public class TabActionView extends LinearLayout {
    public interface TabAction {
        void onTabSelected(int index, String title, String name);
    }

    private final List<TextView> tabs = new ArrayList<>();
    private TabAction tabAction;

    public TabActionView(Context context) {
        this(context, null);
    }

    public TabActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabTitles(List<Pair<String, String>> titles) {
        // Every call rebuilds the row from scratch, and a null list leaves it empty. New tabs
        // start unselected, so setSelectedIndex must follow.
        removeAllViews();
        tabs.clear();
        if (titles == null) return;
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            final Pair<String, String> title = titles.get(i);
            TextView tab = new TextView(getContext());
            tab.setText(title.first);
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(v -> {
                // The tab action is read at tap time, so it may be set before or after the titles.
                if (tabAction != null) tabAction.onTabSelected(index, title.first, title.second);
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabs.add(tab);
        }
    }

    public void setSelectedIndex(Integer selected) {
        for (int i = 0; i < tabs.size(); i++) {
            // A null or out-of-range index leaves every tab unselected and plain.
            boolean active = selected != null && i == selected;
            tabs.get(i).setSelected(active);
            tabs.get(i).setTypeface(active ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public void setTabAction(TabAction tabAction) {
        this.tabAction = tabAction;
    }
}
