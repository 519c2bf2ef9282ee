/*
 * Fills one dashboard tile from an item: the shared base inflates the layout and applies the
 * background and tap action, then bind sets the title, the icon and the image when the layout has
 * one.
 */
package com.fenvaza.mallcomm.MainFragments.DashboardPlusFragment.Views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaza.mallcomm.Helpers.IconCache;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.dashboard.DashboardItem;
import com.fenvaza.mallcomm.views.WebImageView;
import com.mallcommapp.savills.R;

/** A tile with its title, its icon on the icon's background and, in the default layout, its image. */
public class ActionsView extends DashboardItemView {
    public ActionsView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_plus_view_actions;
    }

    @Override
    protected void bind(DashboardItem item) {
        text(R.id.dashboardTitle, item.getTitle());
        AppCompatImageView icon = findViewById(R.id.dashboardIcon);
        // The icon view is gone when the item has no icon, and then no background colour or icon
        // load is applied to it.
        show(icon, item.hasIcon());
        if (item.hasIcon()) {
            icon.setBackgroundColor(item.getIconBackgroundColour());
            IconCache.loadIconInto(RequestBuilder.getIconUrl(item.getIcon()), icon, item.getIconColour());
        }
        // Only the default layout contains this image view; in other layouts findViewById returns
        // null and the image step is skipped.
        WebImageView image = findViewById(R.id.dashboardImage);
        if (image != null) {
            image.setImageUrl(item.getImageUrl());
        }
    }
}
