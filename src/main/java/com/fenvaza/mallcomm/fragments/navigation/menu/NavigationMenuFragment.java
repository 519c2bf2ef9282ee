/*
 * Shows the more menu or the side bar as a full screen. It builds a NavigationMenuView seeded with
 * whatever menus the two managers already hold, then fetches both again. The standard menu feeds
 * the banners and the more menu feeds the list. The refresh indicator stops only when the more
 * menu's fetch answers. Taps perform the item's action aimed at this category's position instead
 * of the view's default target.
 */
package com.fenvaza.mallcomm.fragments.navigation.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.api.managers.MoreMenuManager;
import com.fenvaza.mallcomm.api.managers.StandardMenuManager;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.menu.ActionType;
import com.fenvaza.mallcomm.menu.MenuEntry;
import com.mallcommapp.savills.R;

/** The more menu (or the side bar shown as a screen): the server's menu, opened in the tab. */
public class NavigationMenuFragment extends MallcommFragment {
    private NavigationMenuView menuView;

    public static NavigationMenuFragment newInstance(String pageId, boolean moreMenu) {
        NavigationMenuFragment fragment = new NavigationMenuFragment();
        Bundle args = new Bundle();
        args.putString("page_id", pageId);
        args.putBoolean("more_menu", moreMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getAnalyticsName() {
        // With no arguments, or more_menu false, the analytics name is the side bar's key.
        return (getArguments() != null && getArguments().getBoolean("more_menu") ? ActionType.MORE_MENU : ActionType.SIDE_BAR).key();
    }

    @Override
    public String getTitle() {
        String title = super.getTitle();
        // Falls back from the fragment's own title to the page's title, then to the more_menu
        // string.
        if (title == null && getCategoryInfo().getPage() != null && getCategoryInfo().getPage().hasTitle()) {
            title = getCategoryInfo().getPage().getTitle();
        }
        return title != null ? title : getString(R.string.more_menu);
    }

    @Override
    public boolean isRefreshAvailable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The anonymous subclass replaces the view's default target with one built from this tab's
        // position.
        menuView = new NavigationMenuView(inflater.getContext()) {
            @Override
            public void onMenuItemSelected(MenuEntry item) {
                item.performAction(new NavigationTarget(getCategoryInfo().getPosition()));
            }
        };
        menuView.setId(R.id.drawer_menu_view);
        menuView.setMenu(MoreMenuManager.getInstance().getMenu());
        menuView.setBanners(StandardMenuManager.getInstance().getMenu());
        // The cached menus show at once; this then refreshes both.
        onLongRefresh();
        return menuView;
    }

    @Override
    public void onLongRefresh() {
        showRefreshing();
        // Both fetches start together. The banner answer never touches the refresh indicator.
        StandardMenuManager.getInstance().fetch(result -> {
            // A null result leaves the banners already shown in place.
            if (result.getData() != null && menuView != null) {
                menuView.setBanners(result.getData());
            }
        });
        MoreMenuManager.getInstance().fetch(result -> {
            // The indicator is stopped before the null check, so it stops even when the fetch
            // gives no data.
            stopRefreshing();
            if (result.getData() != null && menuView != null) {
                menuView.setMenu(result.getData());
            }
        });
    }
}
