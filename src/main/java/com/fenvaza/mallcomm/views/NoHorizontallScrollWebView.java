package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A web view that scrolls only up and down: a page wider than the view is not moved sideways. */
public class NoHorizontallScrollWebView extends WebView {
    public NoHorizontallScrollWebView(Context context) {
        super(context);
    }

    public NoHorizontallScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Any sideways offset is undone by scrolling back to x 0 at the same y. That scroll comes
        // back here with l 0 and reaches super.
        if (l != 0) {
            scrollTo(0, t);
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
