/*
 * Base for the singleton managers that hold account-scoped config, and the static point that ties
 * their lifecycle to the signed-in account. refresh compares the account's centre, account and
 * role ids with the ones it saw last. On any change it runs clearAll, then starts fresh fetches.
 * clearAll resets each manager, the API session and the shortcuts. Subclasses supply fetch, and
 * fetchDefault runs it with no callback.
 */
package com.fenvaza.mallcomm.api.managers;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultCallback;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.integrations.IntegrationManager;
import com.fenvaza.mallcomm.share.ShortcutHelper;

public abstract class CachedManager<T> {
	/**
	 * All three start at 0, so the first refresh clears everything unless the account's three ids
	 * are all 0.
	 */
	private static int lastCentreId = 0;
    private static int lastAccountId = 0;
    private static int lastRoleId = 0;

	CachedManager() {}

	public static void refresh() {
		Account account = AppState.get().getAccount();
		// Any difference in centreId, accountId or roleId clears every manager before the new
		// values are stored.
		if (lastCentreId != account.centreId || lastAccountId != account.accountId || lastRoleId != account.roleId) {
			clearAll();
		}
		lastCentreId = account.centreId;
		lastAccountId = account.accountId;
		lastRoleId = account.roleId;
		IntegrationManager.getInstance().warmUp();
		// Each step sits in its own try, so one failing manager is logged and does not stop the
		// rest.
		try {CategoryManager.getInstance().fetchDefault();} catch (Exception e) { MallcommApplication.logException(e); }
		try {ShortcutHelper.refreshShortcuts(); } catch (Exception e) { MallcommApplication.logException(e); }
		try {DashboardPlusMenuManager.getInstance().fetchDefault();} catch (Exception e) { MallcommApplication.logException(e); }
		try {MoreMenuManager.getInstance().fetchDefault();} catch (Exception e) { MallcommApplication.logException(e); }
		try {NotificationsManager.getInstance().fetchDefault();} catch (Exception e) { MallcommApplication.logException(e); }
	}

	public static void clearAll() {
		IntegrationManager.getInstance().resume();
		CategoryManager.getInstance().clearRoot();
		DashboardPlusMenuManager.getInstance().clearMenu();
		MoreMenuManager.getInstance().clearMenu();
		BottomBarManager.getInstance().clearBar();
		StreamManager.getInstance().reset();
		NotificationsManager.getInstance().stop();
		StandardMenuManager.getInstance().clearMenu();
		ApiClient.clearSession();
		ShortcutHelper.removeShortcuts();
	}

	/**
	 * Passes a null callback, and each subclass decides what that means for its request.
	 */
	public AsyncRequest<T> fetchDefault() {
		return fetch(null);
	}

	public abstract AsyncRequest<T> fetch(ResultCallback<T> callback);
}
