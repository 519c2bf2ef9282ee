/*
 * A scrolling column holding two stacked vertical layouts: banners on top, the menu list below.
 * setMenu and setBanners each clear and rebuild only their own layout, so they can run in any
 * order and again after every fetch. The row helpers make each row as a plain TextView and add it
 * to its parent before returning it for styling. Banner and menu rows both send taps to
 * onMenuItemSelected, which a subclass can override to change where actions open.
 */
package com.fenvaza.mallcomm.fragments.navigation.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvaza.mallcomm.Badging.BadgeSettings;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import androidx.core.content.ContextCompat;

import com.fenvaza.mallcomm.menu.BannerList;
import com.fenvaza.mallcomm.menu.MenuConfig;
import com.fenvaza.mallcomm.menu.MenuEntry;
import com.fenvaza.mallcomm.menu.MenuItem;
import com.fenvaza.mallcomm.menu.MoreMenuItem;
import com.fenvaza.mallcomm.menu.MenuSection;
import com.fenvaza.mallcomm.menu.TitleText;
import com.mallcommapp.savills.R;

/**
 * The side bar's and more menu's list: each section's header, then its items, each with its badge
 * count; a tap on an item goes to onMenuItemSelected.
 */
public class NavigationMenuView extends ScrollView {
    /**
     * Holds the banner rows; only setBanners clears it.
     */
    private final LinearLayout banners;
    /**
     * Holds section headers and item rows; only setMenu clears it.
     */
    private final LinearLayout list;
    private MenuConfig menu;

    public NavigationMenuView(Context context) {
        this(context, null);
    }

    public NavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        banners = new LinearLayout(context);
        banners.setOrientation(LinearLayout.VERTICAL);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        content.addView(banners);
        content.addView(list);
        // A ScrollView takes a single child, so both layouts go inside one vertical wrapper.
        addView(content);
    }

    public MenuConfig getMenu() {
        return menu;
    }

    public void setMenu(MenuConfig menu) {
        this.menu = menu;
        // The list is cleared before the null check, so setMenu(null) empties it.
        list.removeAllViews();
        if (menu == null) return;
        for (MenuSection section : menu.sections) {
            // A section with no label or an empty title gets no header, but its items still show.
            if (section.getLabel() != null && section.getLabel().hasTitle()) {
                // A badge of 0 keeps the header free of a count suffix.
                TextView header = row(section.getLabel(), 0);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setTextColor(section.getTextColour());
            }
            for (int i = 0; i < section.getItemCount(); i++) {
                final MoreMenuItem item = section.getItem(i);
                // With badges off the count is passed as 0, which row() leaves out of the text.
                TextView row = row(item.getLabel(), BadgeSettings.isEnabled() ? item.getBadgeCount() : 0);
                row.setTextColor(item.getTextColour());
                // item is a fresh final local on each pass, so each listener acts on its own
                // entry.
                row.setOnClickListener(v -> onMenuItemSelected(item));
            }
        }
    }

    /** The standard menu's banners, above the menu: each a coloured row with its title. */
    public void setBanners(BannerList bannerList) {
        banners.removeAllViews();
        if (bannerList == null) return;
        for (final MenuItem banner : bannerList.getBanners()) {
            // The banner title is wrapped in a TitleText so row() can be reused; these rows go
            // into banners, not list.
            TextView row = row(banners, new TitleText(banner.getTitle()), 0);
            row.setTextColor(banner.getTextColour());
            row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            row.setOnClickListener(v -> onMenuItemSelected(banner));
        }
    }

    private TextView row(TitleText label, int badge) {
        return row(list, label, badge);
    }

    private TextView row(LinearLayout parent, TitleText label, int badge) {
        TextView row = new TextView(getContext());
        // No label, or a label with no title, gives an empty row text.
        String text = label != null && label.hasTitle() ? label.getTitle() : "";
        // For example, label Offers with badge 3 shows "Offers (3)"; 0 or a negative badge shows
        // the text alone.
        row.setText(badge > 0 ? text + " (" + badge + ")" : text);
        // 12 dp converted to pixels: at density 2.0 this is 24 px on every side, and the cast
        // drops any fraction.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        parent.addView(row);
        return row;
    }

    /** Performs the item's action in the current tab. */
    public void onMenuItemSelected(MenuEntry item) {
        item.performAction(new NavigationTarget());
    }
}
