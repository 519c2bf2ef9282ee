package com.fenvaza.mallcomm.Helpers;

/** Told by NavigationManager when a tab other than the current one must be shown. */
public interface NavigationListener {
    void onNavigateToTab(int tabIndex);
}
