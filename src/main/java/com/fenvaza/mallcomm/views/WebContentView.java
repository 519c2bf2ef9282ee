/*
 * Stacks an optional image, a title and an HTML body vertically. setContent fills all three at
 * once: it hides the image row when the URL is null or empty and renders the HTML as styled text
 * whose links respond to taps.
 */
package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item's web content: its image (none when it has no image), its title, and its HTML content
 * as styled text with working links.
 */
public class WebContentView extends LinearLayout {
    private final WebImageView imageView;
    private final TextView titleView;
    private final TextView contentView;

    public WebContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The three children are created in code, not inflated, so the order of the addView calls
        // below is the on-screen order: image, title, body.
        setOrientation(VERTICAL);
        imageView = new WebImageView(context);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        contentView = new TextView(context);
        // Without LinkMovementMethod, the link spans from Html.fromHtml would be drawn as links
        // but would ignore taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(titleView);
        addView(contentView);
    }

    public void setContent(String imageUrl, String title, String html) {
        // GONE rather than INVISIBLE, so an item with no image leaves no blank gap above its
        // title. The view is still bound, and for an empty URL binding shows the placeholder.
        imageView.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
        WebImageView.bindImageUrl(imageView, imageUrl);
        titleView.setText(title);
        // A null body clears the text instead of reaching Html.fromHtml. FROM_HTML_MODE_COMPACT
        // separates block elements with single newlines.
        contentView.setText(html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }
}
