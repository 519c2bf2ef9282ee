/*
 * Ties a DrawerLayout to the action bar's left button. The drawer stays locked closed except while
 * it is open, and the left button fades out as the drawer opens and fades back in as it closes.
 * The gravity read from the drawer container's layout params targets every open, close and query,
 * so these calls all act on that one drawer. If the layout has no menu view with the expected id,
 * one is created; selecting one of its items closes the drawer and then runs the item's action.
 */
package com.fenvaza.mallcomm.Helpers;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.menu.MenuEntry;
import com.fenvaza.mallcomm.fragments.navigation.menu.NavigationMenuView;
import com.fenvaza.mallcomm.views.ActionBarView;
import com.fenvaza.mallcomm.views.DrawableImageView;

public class DrawerHelper implements DrawerLayout.DrawerListener {
	private ActionBarView      actionBar;
	private FrameLayout        drawerContent;
	private DrawerLayout       drawer;
	private ViewGroup          drawerContainer;
	private DrawableImageView  drawerButton;
	private NavigationMenuView drawerMenuView;

	private int drawerGravity;

	public DrawerHelper(ActionBarView actionbar, DrawerLayout drawerLayout) {
		actionBar = actionbar;
		drawer = drawerLayout;
		// While locked closed the drawer cannot be swiped open; openDrawer opens it, and
		// onDrawerOpened then unlocks it so it can be swiped shut.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawer.setDrawerListener(this);
		// A transparent scrim leaves the content behind the open drawer undimmed.
		drawer.setScrimColor(Color.TRANSPARENT);
		drawerContainer = drawer.findViewById(R.id.drawer_container);
		drawerContent = drawerLayout.findViewById(R.id.drawer_content);
		
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerContainer.getLayoutParams();
		// Taken from the container's layout, so the helper works with whichever side the layout
		// puts the drawer on.
		drawerGravity = params.gravity;

		drawerButton = drawer.findViewById(R.id.drawer_button);
		drawerButton.setOnClickListener(view -> {
			closeDrawer();
		});
		
		drawerMenuView = drawer.findViewById(R.id.drawer_menu_view);
		if (drawerMenuView == null) {
			drawerMenuView = new NavigationMenuView(drawer.getContext()) {
				@Override
				public void onMenuItemSelected(MenuEntry item) {
					// closeDrawer() runs before the item's action.
					DrawerHelper.this.closeDrawer();
					item.performAction(new NavigationTarget());
				}
			};
			// Given the expected id so a later lookup of R.id.drawer_menu_view finds the generated
			// view.
			drawerMenuView.setId(R.id.drawer_menu_view);
			drawerContent.addView(drawerMenuView);
		}
	}

	@Override
	public void onDrawerStateChanged(int state) {

	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Repeats openDrawer's fade, so the button ends up hidden however the drawer reached the
		// open state.
		actionBar.getLeftButton().animate().setDuration(250).alpha(0f).start();
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		actionBar.getLeftButton().animate().setDuration(250).alpha(1f).start();
		// Relocking stops the closed drawer from being dragged open by an edge swipe.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Fades the left button to zero, while closeDrawer() sets it to full opacity.
	 */
	public void openDrawer() {
		actionBar.getLeftButton().animate().setDuration(250).alpha(0f).start();
		drawer.openDrawer(drawerGravity);
	}

	public boolean isDrawerOpen() {
		return drawer.isDrawerOpen(drawerGravity);
	}

	public void closeDrawer() {
		actionBar.getLeftButton().animate().setDuration(250).alpha(1f).start();
		drawer.closeDrawer(drawerGravity);
	}
}
