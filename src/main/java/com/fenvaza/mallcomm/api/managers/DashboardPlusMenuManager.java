/*
 * Loads the dashboard-plus menu from the remote in the background and keeps it in memory. A
 * non-empty response is also written to a JSON file keyed by the app's cache key. When the remote
 * fails or returns an empty menu, and the failure is not an authorisation error, the file is read
 * back instead.
 */
package com.fenvaza.mallcomm.api.managers;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonFileCache;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultCallback;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.async.ResultSupplier;
import com.fenvaza.mallcomm.data.remote.MoreMenuRemote;
import com.fenvaza.mallcomm.menu.MenuItemList;

/**
 * Singleton caching the dashboard-plus menu, with the last good response kept in a JSON file for
 * offline use.
 */
public class DashboardPlusMenuManager extends CachedManager<MenuItemList> {

	private MenuItemList menu;

	private static void log(String message) {
		if(loggingEnabled) {
			Logger.log("DashboardPlusMenuManager", message);
		}
	}

	private static boolean loggingEnabled = false;

	public static DashboardPlusMenuManager getInstance() {
		return DashboardPlusMenuManagerHolder.INSTANCE;
	}

	private static class DashboardPlusMenuManagerHolder {
		private static final DashboardPlusMenuManager INSTANCE = new DashboardPlusMenuManager();
	}

	@Override
	public AsyncRequest<MenuItemList> fetch(ResultCallback<MenuItemList> callback) {
		log("fetch");
		AsyncRequest<MenuItemList> request = new AsyncRequest<MenuItemList>(new ResultSupplier<MenuItemList>() {
			@Override
			public ApiResult<MenuItemList> getResult() {
				log("build response");
				// Stays true when the remote call throws or returns an empty menu; it becomes
				// false only for an unauthorised response, which skips the file and yields
				// Unknown.
				boolean failover = true;
				try {
					ApiResult<MenuItemList> result = MoreMenuRemote.fetchMenu(0L).getResult();
					// Only a non-empty menu is kept in memory and written to the file.
					if(result.isSuccess() && result.getData() != null && result.getData().hasItems()) {
						setMenu(result.getData());
						JsonFileCache.writeJson(JsonFileCache.JsonFileName.DASHBOARD_PLUS, result.getJsonObject(), AppState.getInstance().getCacheKey());
						return result;
					}
					failover = !result.isUnauthorised();
				} catch(Exception e) {
					MallcommApplication.logException(e);
				}
				if(failover) {
					try {
						ApiResult<MenuItemList> result = ApiResult.fromJson(JsonFileCache.readJson(JsonFileCache.JsonFileName.DASHBOARD_PLUS, AppState.getInstance().getCacheKey()));
						// The menu is rebuilt from the cached result and set in memory only when
						// non-empty, but the result is returned either way.
						result.setData(new MenuItemList(result));
						if(result.isSuccess() && result.getData() != null && result.getData().hasItems()) {
							setMenu(result.getData());
						}
						return result;
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				// Reached after an unauthorised response or when reading the cached file throws.
				return ResultStatus.Unknown.toResult();
			}
		});
		request.executeInBackgroundWithCallback(callback);
		return request;
	}

	public synchronized MenuItemList getMenu() {
		return menu;
	}

	/**
	 * Not synchronized itself, but setMenu is, so the clear still happens under the instance lock.
	 */
	public void clearMenu() {
		setMenu(null);
	}

	public synchronized void setMenu(MenuItemList menu) {
		this.menu = menu;
	}
}
