/*
 * Builds a row of equal-width text buttons in the given bar from a TabConfig and keeps their
 * colours, labels and taps in step with NavigationManager. setup must run first: it stores the
 * config that select and updateBadges read by index, and it registers each tab with the navigation
 * manager under its own index. The caller calls select with the current position. updateBadges
 * rewrites the labels with the same labelOf rule that setup uses.
 */
package com.fenvaza.mallcomm.Helpers;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvaza.mallcomm.Badging.BadgeSettings;
import com.fenvaza.mallcomm.menu.Tab;
import com.fenvaza.mallcomm.menu.TabConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar: one button per tab of the config, each tab configured in NavigationManager;
 * a tap on another tab goes to it, a tap on the current one brings it back to its first screen.
 */
public class TabBarHelper {
    private final LinearLayout bar;
    private final NavigationManager navigation;
    private final NavigationListener listener;
    private final List<TextView> buttons = new ArrayList<>();
    /**
     * Null until setup runs; isReady tells whether it has.
     */
    private TabConfig config;

    public TabBarHelper(LinearLayout bar, NavigationManager navigation, NavigationListener listener) {
        this.bar = bar;
        this.navigation = navigation;
        this.listener = listener;
    }

    public boolean isReady() {
        return config != null;
    }

    public TabConfig getConfig() {
        return config;
    }

    public void setup(TabConfig config) {
        this.config = config;
        for (int i = 0; i < config.getTabCount(); i++) {
            Tab tab = config.getTab(i);
            navigation.configureTab(i, i, tab);
            TextView button = new TextView(bar.getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(labelOf(tab));
            final int index = i;
            // Tapping the tab already shown forces navigation to start it again; any other tab
            // goes through the listener, which in MainActivity also moves the highlight.
            button.setOnClickListener(v -> {
                if (index == navigation.getCurrentPosition()) {
                    navigation.navigateToForced(index);
                } else {
                    listener.onNavigateToTab(index);
                }
            });
            // A width of 0 with weight 1 shares the bar equally, e.g. four tabs each take a
            // quarter of it.
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            buttons.add(button);
        }
        // With a single tab the bar is hidden.
        bar.setVisibility(config.getTabCount() > 1 ? View.VISIBLE : View.GONE);
    }

    public void select(int selected) {
        // Loops over the built buttons, so before setup nothing is touched; an index outside 0 to
        // count-1 leaves every button inactive.
        for (int i = 0; i < buttons.size(); i++) {
            Tab tab = config.getTab(i);
            boolean active = i == selected;
            buttons.get(i).setSelected(active);
            buttons.get(i).setBackgroundColor(active ? tab.activeBackgroundColour : tab.inactiveBackgroundColour);
            buttons.get(i).setTextColor(active ? tab.activeIconColour : tab.inactiveIconColour);
        }
    }

    /** Each tab's label shows its badge count when it has one. */
    public void updateBadges() {
        for (int i = 0; i < buttons.size(); i++) {
            Tab tab = config.getTab(i);
            // With badges off the count counts as 0, which puts back the plain label.
            int count = BadgeSettings.isEnabled() ? tab.getBadgeCount() : 0;
            buttons.get(i).setText(count > 0 ? labelOf(tab) + " (" + count + ")" : labelOf(tab));
        }
    }

    /**
     * Falls back from the tab's own label to the nav label's title, then to the key of the
     * action's type.
     */
    static String labelOf(Tab tab) {
        if (tab.tabLabel != null && !tab.tabLabel.isEmpty()) return tab.tabLabel;
        if (tab.navLabel != null && tab.navLabel.hasTitle()) return tab.navLabel.getTitle();
        return tab.action.type.key();
    }
}
