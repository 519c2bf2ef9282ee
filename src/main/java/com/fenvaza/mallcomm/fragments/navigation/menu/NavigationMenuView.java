package com.fenvaza.mallcomm.fragments.navigation.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.menu.MenuConfig;
import com.fenvaza.mallcomm.menu.MenuEntry;
import com.fenvaza.mallcomm.menu.MenuItem2;
import com.fenvaza.mallcomm.menu.MenuSection;
import com.fenvaza.mallcomm.menu.TitleText;

/**
 * The side bar's and more menu's list: each section's header, then its items, each with its badge
 * count; a tap on an item goes to onMenuItemSelected.
 */
public class NavigationMenuView extends ScrollView {
    private final LinearLayout list;
    private MenuConfig menu;

    public NavigationMenuView(Context context) {
        this(context, null);
    }

    public NavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    public MenuConfig getMenu() {
        return menu;
    }

    public void setMenu(MenuConfig menu) {
        this.menu = menu;
        list.removeAllViews();
        if (menu == null) return;
        for (MenuSection section : menu.sections) {
            if (section.getLabel() != null && section.getLabel().hasTitle()) {
                TextView header = row(section.getLabel(), 0);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setTextColor(section.getTextColour());
            }
            for (int i = 0; i < section.getItemCount(); i++) {
                final MenuItem2 item = section.getItem(i);
                TextView row = row(item.getLabel(), item.getBadgeCount());
                row.setTextColor(item.getTextColour());
                row.setOnClickListener(v -> onMenuItemSelected(item));
            }
        }
    }

    private TextView row(TitleText label, int badge) {
        TextView row = new TextView(getContext());
        String text = label != null && label.hasTitle() ? label.getTitle() : "";
        row.setText(badge > 0 ? text + " (" + badge + ")" : text);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        list.addView(row);
        return row;
    }

    /** Performs the item's action in the current tab. */
    public void onMenuItemSelected(MenuEntry item) {
        item.performAction(new NavigationTarget());
    }
}
