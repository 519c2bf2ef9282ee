/*
 * Lists every menu action and carries out its navigation on the single MainActivity instance.
 * perform switches on the constant. Most cases call a MainActivity show method with the handler;
 * some first ask AppState whether the screen is allowed and report a block instead. PICKED opens a
 * stream, category or page through CategoryOpener, and a few push fragments or start the policy
 * activity. It returns false when no activity exists or for NULL and HEADER, and true otherwise,
 * even when a screen was blocked.
 */
package com.fenvaza.mallcomm.menu;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.Helpers.CategoryOpener;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.Policies.Policy.PolicyType;
import com.fenvaza.mallcomm.Policies.PolicyActivity;
import com.fenvaza.mallcomm.fragments.WebPages;
import com.fenvaza.mallcomm.ui.account.FragmentChangePassword;
import com.fenvaza.mallcomm.streams.EventsListFragment;

public enum ActionType {
    // nic, pusta komorka
    NULL(""),
    HEADER("HEADER"),
    // home screen, logo
    HOME("HOME"),
    DASHBOARD("DASHBOARD"),
    DASHBOARD_PLUS("DASHBOARD_PLUS"),
    // boczne menu
    SIDE_BAR("SIDE_BAR"),
    // g³ówne menu
    MORE_MENU("MORE_MENU"),
    // w³asne konto
    MY_PROFILE("MY_PROFILE"),
    // otwiera kategoriê lub stream
    PICKED("PICKED"),
    // otwiera dashboard ulubione
    FAVOURITES("FAVOURITES"),
    // ekran powiadomieñ
    NOTIFICATIONS("NOTIFICATIONS"),
    // ekrna wyszukiwarki
    SEARCH("SEARCH"),
    // ekran ustawieñ
    SETTINGS("SETTINGS"),
    INVITE_BY_CONTACTS("INVITE_BY_CONTACTS"),
    GET_A_LINK("GET_A_LINK"),
    // help & support
    HELP_AND_SUPPORT("HELP_AND_SUPPORT"),
    // wylogowanie
    LOGOUT("LOGOUT"),
    // lista w³asnych wydarzeñ
    MY_EVENTS("MY_EVENTS"),
    // zmiana has³a
    CHANGE_PASSWORD("CHANGE_PASSWORD"),
    // regulamin
    TERMS_AND_CONDITIONS("TERMS_AND_CONDITIONS"),
    // pilicy agreement
    PRIVACY_POLICY("PRIVACY_POLICY");

    /**
     * The key argument is not stored; key() returns the constant's name instead.
     */
    ActionType(String key) {
    }

    /**
     * valueOf throws for null or unmatched text, which is logged before NULL is returned; matching
     * is case-sensitive, so "home" gives NULL.
     */
    public static ActionType parse(String s) {
        try {
            return valueOf(s);
        } catch (Exception e) {
            MallcommApplication.logException(e);
        }
        return NULL;
    }

    public NavigationTarget toHandler() {
        return new NavigationTarget(this);
    }

    public String key() {
        return name();
    }

    /**
     * DASHBOARD_PLUS counts as a home screen even though perform opens a different view for it.
     */
    public boolean isHomeScreen() {
        switch (this) {
            case HOME:
            case DASHBOARD:
            case DASHBOARD_PLUS:
                return true;
        }
        return false;
    }

    /**
     * pageId may be null, since Action.perform passes null; categoryId and streamId matter only
     * for PICKED.
     */
    public boolean perform(NavigationTarget handler, String pageId, int categoryId, int streamId) {
        final MainActivity activity = MainActivity.getInstance();
        if (activity == null) {
            return false;
        }

        switch (this) {
            case HOME:
            case DASHBOARD:
                activity.showHome(handler);
                break;
            case DASHBOARD_PLUS:
                activity.showDashboardPlus(handler);
                break;
            case SIDE_BAR:
                activity.showSideBar(handler);
                break;
            case MORE_MENU:
                // When the more menu is not allowed, AppState is told of the block and perform
                // still returns true.
                if (AppState.canShowMoreMenu()) {
                    activity.showMoreMenu(handler, pageId);
                } else {
                    AppState.onMoreMenuBlocked();
                }
                break;
            case MY_PROFILE:
                if (AppState.canShowMyProfile()) {
                    activity.showMyProfile(handler);
                } else {
                    AppState.onMyProfileBlocked();
                }
                break;
            // A positive stream id takes precedence: category 5 with stream 12 opens the stream,
            // passing both ids along.
            case PICKED:
                if (streamId > 0) {
                    CategoryOpener.openStream(pageId, categoryId, streamId, handler);
                } else if (categoryId > 0) {
                    CategoryOpener.openCategory(activity, pageId, categoryId, handler);
                } else {
                    CategoryOpener.openPage(activity, pageId, handler);
                }
                break;
            // Favourites need both the feature flag and the permission check; failing either one
            // reports the block.
            case FAVOURITES:
                if (AppState.isFavouritesEnabled() && AppState.canShowFavourites()) {
                    activity.showFavourites(handler, pageId);
                } else {
                    AppState.onFavouritesBlocked();
                }
                break;
            case NOTIFICATIONS:
                activity.showNotifications(handler, pageId);
                break;
            case SEARCH:
                activity.showSearch(handler, pageId);
                break;
            case SETTINGS:
                activity.showSettings(handler);
                break;
            case INVITE_BY_CONTACTS:
                activity.showInviteByContacts(pageId, handler);
                break;
            case GET_A_LINK:
                activity.showGetALink();
                break;
            case HELP_AND_SUPPORT:
                // Help is shown as a web page fragment built from the help-and-support URL
                // resource, with pageId passed along.
                handler.showFragment(WebPages.newInstance(pageId, MallcommApplication.getStringResource(R.string.url_help_and_support)));
                break;
            case LOGOUT:
                activity.logout();
                break;
            case MY_EVENTS:
                handler.showFragment(EventsListFragment.newInstance(null, pageId));
                break;
            case CHANGE_PASSWORD:
                FragmentChangePassword.show(activity);
                break;
            case TERMS_AND_CONDITIONS:
                PolicyActivity.start(activity, PolicyType.TermsAndConditions);
                break;
            case PRIVACY_POLICY:
                PolicyActivity.start(activity, PolicyType.PrivacyPolicy);
                break;
            // Only NULL and HEADER reach here, so they report that nothing was done.
            default:
                return false;
        }

        return true;
    }
}
