/*
 * Shows one web address in a web view inside a fragment. The address and the optional form body
 * travel in the arguments bundle, so they are read back in onCreateView rather than kept in
 * fields. Each created view is set up and loaded once, a long refresh reloads it, and the
 * reference is dropped when the view is destroyed so later refreshes do nothing.
 */
package com.fenvaza.mallcomm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaza.mallcomm.Helpers.WebViewHelper;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.views.NoHorizontallScrollWebView;
import com.mallcommapp.savills.R;

/** A web page in a tab: a category's page or a help page, by its address. */
public class WebPages extends MallcommFragment {
    private NoHorizontallScrollWebView webView;

    /**
     * The arguments bundle keeps both values when the fragment is re-created; pageId may be null,
     * as the other factory passes.
     */
    public static WebPages newInstance(String pageId, String url) {
        WebPages fragment = new WebPages();
        Bundle args = new Bundle();
        args.putString("page_id", pageId);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /** A category's page; the post, when given, is sent as the page's form body. */
    public static WebPages newInstance(String url, String post, Category category, String title, boolean standalone) {
        // Builds on the two-argument factory with no page id, so getArguments is non-null here.
        // The title falls back from the given title to the category's valid name, then to null.
        WebPages fragment = newInstance(null, url);
        fragment.getArguments().putString("post", post);
        fragment.getArguments().putBoolean("standalone", standalone);
        fragment.setTitle(title != null ? title : category != null ? category.getValidName() : null);
        return fragment;
    }

    public String getUrl() {
        // Null when no arguments were set, as with a fragment made by its bare constructor.
        return getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public String getAnalyticsName() {
        return "WEB_PAGE";
    }

    @Override
    public boolean isRefreshAvailable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.web_page, container, false);
        webView = root.findViewById(R.id.webView);
        WebViewHelper.setup(webView, root.findViewById(R.id.webViewProgress));
        // The post is passed as null when there are no arguments or no post was stored.
        WebViewHelper.load(webView, getUrl(), getArguments() != null ? getArguments().getString("post") : null);
        return root;
    }

    public NoHorizontallScrollWebView getWebView() {
        return webView;
    }

    @Override
    public void onLongRefresh() {
        // webView is null before onCreateView and after onDestroyView, so a refresh then is
        // skipped.
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference here is what makes onLongRefresh skip once the view is gone.
        webView = null;
        super.onDestroyView();
    }
}
