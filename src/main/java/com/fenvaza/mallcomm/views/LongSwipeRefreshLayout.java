/*
 * Adds no behaviour to SwipeRefreshLayout: both constructors pass straight through, so it acts
 * exactly as the library's container.
 */
package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh container of the list screens.
 */
public class LongSwipeRefreshLayout extends SwipeRefreshLayout {
    public LongSwipeRefreshLayout(Context context) {
        super(context);
    }

    public LongSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
