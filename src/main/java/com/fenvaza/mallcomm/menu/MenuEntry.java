package com.fenvaza.mallcomm.menu;

import com.fenvaza.mallcomm.Helpers.NavigationTarget;

/** Abstract class; common ancestor to MenuSection and MoreMenuItem */
public abstract class MenuEntry {
    /**
     * Shared API of menu sections and items: a label plus an icon name.
     */
    public abstract TitleText getLabel();
    public abstract String getIcon();
    public abstract boolean performAction(NavigationTarget target);
}
