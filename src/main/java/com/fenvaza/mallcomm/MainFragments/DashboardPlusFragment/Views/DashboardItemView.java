/*
 * Base for dashboard tiles. setDashboardItem stores the item, inflates the subclass layout into a
 * fresh child tree, applies the background colour and tap handler, and then calls bind. The text
 * helper reads the stored item's text colour, so it only works once an item is set. pause, resume
 * and refresh do nothing here unless a subclass overrides them.
 */
package com.fenvaza.mallcomm.MainFragments.DashboardPlusFragment.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvaza.mallcomm.dashboard.DashboardItem;

/**
 * A tile of the dashboard grid: it shows one item in the item's colours, spans the item's cells
 * and performs the item's action when tapped.
 */
public abstract class DashboardItemView extends FrameLayout {
    private DashboardItem item;

    public DashboardItemView(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    public void setDashboardItem(DashboardItem item) {
        this.item = item;
        // Clearing the old children lets the same view take another item without stacking a second
        // layout on the first.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        setBackgroundColor(item.getBackgroundColour());
        setOnClickListener(v -> item.getAction().perform(null));
        bind(item);
    }

    protected abstract void bind(DashboardItem item);

    /**
     * Valid only after setDashboardItem, since the text colour is read from the stored item.
     */
    protected TextView text(int id, String value) {
        TextView view = findViewById(id);
        view.setText(value);
        view.setTextColor(item.getTextColour());
        return view;
    }

    public DashboardItem getDashboardItem() {
        return item;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void refresh() {
    }

    /**
     * Both spans are read from the item on each call, so they also need an item to be set first.
     */
    public int getRowSpan() {
        return item.getRowSpan();
    }

    public int getColumnSpan() {
        return item.getColumnSpan();
    }

    protected void show(View view, boolean shown) {
        view.setVisibility(shown ? VISIBLE : GONE);
    }
}
