/*
 * Builds a horizontal item list in code: a refresh layout wraps a frame that stacks the list and
 * an empty-message text. onCreateView creates the list adapter from the subclass binder, lets the
 * binder attach to the list, wires refresh, and then starts a long refresh at once so items load
 * on first show. Subclasses deliver results through submitItems and switch the message through
 * emptyView. The adapter field stays null until the view is created, and submitItems checks for
 * that.
 */
package com.fenvaza.mallcomm.adapters.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvaza.mallcomm.k0.d.ItemAdapter;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.k0.d.ItemListAdapter;
import com.fenvaza.mallcomm.k0.d.ViewItem;
import com.fenvaza.mallcomm.model.Category;
import com.mallcommapp.savills.R;

import java.util.List;

/**
 * A category's items in one sideways row (a carousel), with pull to refresh and a text in place of
 * the row when the category has no items. Subclasses give the binder and load the items.
 */
public abstract class BaseFragment extends ItemFragment {
    protected final EmptyView emptyView = new EmptyView();
    private ItemListAdapter adapter;

    /**
     * Called twice during view creation, once to build the adapter and once to attach to the list.
     */
    protected abstract ItemBinder getItemsAdapter();

    @Override
    public boolean isRefreshAvailable() {
        return true;
    }

    @Override
    public boolean isLongRefreshAvailable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are restored before the views are built and the first load starts, so that
        // load sees them.
        if (getArguments() != null) {
            restoreArgs(getArguments());
        }
        SwipeRefreshLayout root = new SwipeRefreshLayout(inflater.getContext());
        FrameLayout frame = new FrameLayout(inflater.getContext());
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ItemListAdapter(inflater.getContext(), getViewLifecycleOwner(), getItemsAdapter());
        list.setAdapter(adapter);
        getItemsAdapter().attach(inflater.getContext(), list, adapter);
        frame.addView(list);
        emptyView.view = new TextView(inflater.getContext());
        emptyView.view.setGravity(Gravity.CENTER);
        emptyView.view.setVisibility(View.GONE);
        // Matching the parent lets the centred message fill the frame over the list's area.
        frame.addView(emptyView.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(frame);
        setupRefreshLayout(root);
        // Loading starts as soon as the views exist, before the root is returned.
        onLongRefresh();
        return root;
    }

    @Override
    public ItemAdapter createAdapter() {
        // Returns null if asked before onCreateView has run.
        return adapter;
    }

    protected void submitItems(List<ViewItem> items) {
        // Items that arrive before onCreateView are dropped, not queued.
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    /** The text shown instead of the items when there are none. */
    public class EmptyView {
        TextView view;

        /** Shows the message (or the title, or the screen's title, or the category's name) when empty. */
        public void update(boolean empty, Category category, String title, String message, String screenTitle) {
            // Does nothing before onCreateView has created the text view.
            if (view == null) return;
            // Example: with message null and title "Deals", the text is "Deals". With all three
            // null, the category's name is used. With no category either, an empty string fills
            // the format.
            String text = message != null ? message : title != null ? title : screenTitle;
            if (text == null && category != null) {
                text = category.getValidName();
            }
            // The text is refreshed even when not empty, so it is already current when the list
            // next empties.
            view.setText(getString(R.string.main_no_items, text != null ? text : ""));
            view.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
