package com.fenvaza.mallcomm.Helpers;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenvaza.mallcomm.model.Category;

import java.nio.charset.StandardCharsets;

/** Sets up the app's web views and builds the addresses of the pages they show. */
public class WebViewHelper {
    /** Scripts and storage on, links open in the same view, the progress bar shows while loading. */
    public static void setup(WebView webView, final ProgressBar progress) {
        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are on because pages that use them break without them.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with the wide view port, pages open zoomed out to the screen's width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Setting a WebViewClient keeps the links that are followed inside this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Progress may be null: views without a bar just load.
                if (progress != null) progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progress != null) progress.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    /** Loads the address, as a form post of the body when one is given. */
    public static void load(WebView webView, String url, String post) {
        // A null address loads nothing, which is what getCategoryUrl returns for a category
        // without one.
        if (url == null) return;
        if (post != null) {
            // postUrl sends the bytes as a form-encoded body, so post must already be encoded
            // pairs, such as "a=1&b=2".
            webView.postUrl(url, post.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }
    }

    /** A web category's page: its address with the suffix appended. */
    public static String getCategoryUrl(Category category, String suffix) {
        if (category == null || category.url == null || category.url.isEmpty()) {
            return null;
        }
        // A null suffix adds nothing: the address "u" with the suffix "?tab=2" gives "u?tab=2".
        return category.url + (suffix != null ? suffix : "");
    }
}
