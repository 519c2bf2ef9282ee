/*
 * Groups menu items under a heading. Because it extends MoreMenuItem, the section's own label,
 * icon and action come from the header item it was copied from, or from a factory. MenuConfig
 * fills sections through addItem and searches them by action type or identity. A section's badge
 * is the sum of its items' badges.
 */
package com.fenvaza.mallcomm.menu;

import androidx.core.util.ObjectsCompat;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;

import java.util.ArrayList;
import java.util.List;

public class MenuSection extends MoreMenuItem {
    private List<MoreMenuItem> items = new ArrayList<>();

    MenuSection() {

    }
    /**
     * Copies the header item's fields; the item list starts empty.
     */
    MenuSection(MoreMenuItem source) {
        super(source);
    }

    static MenuSection createSettingsSection() {
        MenuSection s = new MenuSection();
        s.setLabel(new TitleText(MallcommApplication.getStringResource(R.string.app_name)));
        s.items = new ArrayList<>();
        s.items.add(MoreMenuItem.createSettings());
        s.items.add(MoreMenuItem.createLogout());
        return s;
    }

    /**
     * Labelled with the app name and holding no items, so callers add what they need.
     */
    static MenuSection createHeaderOnlySection() {
        MenuSection s = new MenuSection();
        s.setLabel(new TitleText(MallcommApplication.getStringResource(R.string.app_name)));
        return s;
    }
    static MenuSection createMainSection() {
        MenuSection s = new MenuSection();
        s.setLabel(new TitleText(MallcommApplication.getStringResource(R.string.fragment_title_main)));
        s.items = new ArrayList<>();
        s.items.add(MoreMenuItem.createMyProfile());
        s.items.add(MoreMenuItem.createFavourites());
        s.items.add(MoreMenuItem.createNotifications());
        return s;
    }

    @Override
    public int getBadgeCount() {
        // The section's own action is ignored: children with counts 2, 0 and 3 give 5.
        int count = 0;
        for(MoreMenuItem item: items) {
            count += item.getBadgeCount();
        }

        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MenuSection) {
            MenuSection other = (MenuSection) o;
            // Only the item lists are compared, so two sections with different labels but equal
            // items are equal.
            if (!ObjectsCompat.equals(items, other.items)) return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(items);

    }

    void addItem(MoreMenuItem item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }
    public MoreMenuItem getItem(int index) {
        if (index < 0 || index >= items.size()) return null;
        return items.get(index);
    }

    public MoreMenuItem findItem(ActionType kind) {
        for (MoreMenuItem item: items) {
            // Returns the first match in list order.
            if (item.getAction().type == kind) return item;
        }
        return null;
    }

    public boolean contains(MenuEntry entry) {
        for(MoreMenuItem item: items) {
            // Uses reference comparison, not equals.
            if (item == entry) return true;
        }
        return false;
    }

    public boolean containsItem(ActionType kind) {
        for (MoreMenuItem item: items) {
            if (item.getAction().type == kind) return true;
        }
        return false;
    }
}
