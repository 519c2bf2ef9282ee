package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

/**
 * The search bar of a list screen. Its bindings show the query and the open state of a search
 * model and hand the user's typing, submits and close back to that model's listener.
 */
public class AppSearchView extends SearchView {

    public interface SearchListener {
        void onClose();

        void onQueryTextChange(String query);

        void onQueryTextSubmit(String query);
    }

    public AppSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the query; the same text is left alone so the cursor stays where the user typed. */
    public static void bindTitle(AppSearchView view, String title) {
        // A null title counts as empty, so a null does not reset a field that is already empty.
        if (!TextUtils.equals(view.getQuery(), title == null ? "" : title))
            view.setQuery(title, false);
    }

    public static void bindState(AppSearchView view, SearchListener listener) {
        // A null listener detaches both the query and the close listener.
        view.setOnQueryTextListener(listener == null ? null : new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onQueryTextSubmit(query);
                // Returning false leaves the default submit handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                listener.onQueryTextChange(query);
                // Returning true marks the change as handled.
                return true;
            }
        });
        view.setOnCloseListener(listener == null ? null : () -> {
            listener.onClose();
            // Returning false lets SearchView's own close behaviour run after the listener.
            return false;
        });
    }

    /** An open search shows the bar with its text field ready; otherwise the bar is gone. */
    public static void bindVisible(AppSearchView view, Boolean visible) {
        // A null flag counts as closed.
        boolean open = Boolean.TRUE.equals(visible);
        view.setVisibility(open ? VISIBLE : GONE);
        // This only expands. Hiding the bar leaves its iconified state alone.
        if (open)
            view.setIconified(false);
    }
}
