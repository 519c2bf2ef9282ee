/*
 * Holds one in-memory more-menu config and keeps it in step with disk and the server. fetch loads
 * the disk copy when memory is empty and asks the server with that copy's modified date. It saves
 * any reply that parses to disk, and swaps the in-memory config only when the reply differs. The
 * config handed back passes through ensureAuthItems, and it falls back to the built-in default
 * when nothing could be loaded.
 */
package com.fenvaza.mallcomm.api.managers;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonFileCache;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultCallback;
import com.fenvaza.mallcomm.menu.ActionType;
import com.fenvaza.mallcomm.menu.MenuConfig;
import com.fenvaza.mallcomm.menu.MenuEntry;
import com.fenvaza.mallcomm.data.remote.MoreMenuRemote;

import org.json.JSONObject;

public class MoreMenuManager extends CachedManager<MenuConfig> {
    private static boolean DEBUG;
    /**
     * Volatile so getMenuItem and hasMenuItem can read it without taking the lock.
     */
    private volatile MenuConfig menu;

    private static void log(String message) {
        if (DEBUG) {
            Logger.log("MoreMenuManager", message);
        }
    }

	private static class MoreMenuHolder {
		private static final MoreMenuManager INSTANCE = new MoreMenuManager();
	}

   	public static MoreMenuManager getInstance() {
		return MoreMenuHolder.INSTANCE;
	}

	/**
	 * Sets the menu items config.
	 *
	 * @param config The config file.
	 */
	private synchronized void setMenu(final MenuConfig config) {
		menu = config;	
	}

	/**
	 * Fetches the more menu items config.
	 */
	@Override
	public AsyncRequest<MenuConfig> fetch(ResultCallback<MenuConfig> callback) {
		log("fetch");
		AsyncRequest<MenuConfig> request = new AsyncRequest<>(() -> {
			log("build response");
			MenuConfig cache = getMenu();
			if (cache == null) {
				log("more menu is null, try to load from cache");
				// The disk copy is keyed by AppState's current cache key, the same as the write
				// below.
				JSONObject json = JsonFileCache.readJson(JsonFileCache.JsonFileName.MORE_MENU_CONFIG, AppState.get().getCacheKey());
				if (json != null) {
					ApiResult parse = ApiResult.fromJson(json);
					cache = MenuConfig.fromJson(parse.getResultObject());
					setMenu(cache);
				}
			}
			// Stays 0 when no config is held in memory or on disk.
			long timestamp = 0;
			if (cache != null) {
				timestamp = cache.modifiedDate;
			}
			log("call API with timestamp = "+timestamp);
			ApiResult response = MoreMenuRemote.fetchMoreMenu(timestamp).execute();
			if (response.isSuccess()) {
				log("response.isSuccess() == true");
				MenuConfig remote = MenuConfig.fromJson(response.getResultObject());
				if (remote != null) {
					log("Save to cache");
					JsonFileCache.writeJson(JsonFileCache.JsonFileName.MORE_MENU_CONFIG, response.getJsonObject(), AppState.get().getCacheKey());
					// equals against a null cache is false, so the first successful fetch installs
					// the remote menu.
					if (!remote.equals(cache)) {
						log("MoreMenu changed");
						setMenu(remote);
						cache = remote;	
					}
				}
			}
			// The default is returned but not stored through setMenu, so getMenu still returns
			// null and the next fetch tries the disk copy again.
			if (cache == null) {
				cache = MenuConfig.createDefault();
			}
			// Runs on the held object as well, so any change it makes is also seen through
			// getMenu.
			cache.ensureAuthItems();
			response.setData(cache);
			return response;
		});
		request.executeInBackgroundWithCallback(callback);
		return request;
	}

	/**
	 * Gets the menu item matching the given action.
	 */
	public MenuEntry getMenuItem(ActionType action) {
		// Copying the volatile field to a local means the null check and the lookup see the same
		// config even if clearMenu runs between them.
		MenuConfig menu = this.menu;
		return menu != null ? menu.findItem(action) : null;
	}

	/**
	 * Gets the current menu items.
	 */
	public synchronized MenuConfig getMenu() {
	    return menu;
	}	
	
   	/**
	 * Determines if the menu has an item matching the given action.
	 */
	public boolean hasMenuItem(ActionType action) {
		MenuConfig menu = this.menu;
		return menu != null && menu.containsItem(action);
	}	

	/**
	 * CachedManager.clearAll calls this when the account changes.
	 */
	public void clearMenu() {
		setMenu(null);
	}
}
