/*
 * Holds the standard banner list in memory and refreshes it from disk and the server. fetch loads
 * the disk copy when memory is empty, then calls the server with no timestamp. It saves each
 * successful reply to disk and replaces the in-memory list only when the reply differs. No default
 * is substituted, so a list that was never loaded comes back null in the response, and any
 * exception in the request becomes an Unknown result.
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
import com.fenvaza.mallcomm.menu.BannerList;
import com.fenvaza.mallcomm.data.remote.MoreMenuRemote;

import org.json.JSONObject;

public class StandardMenuManager extends CachedManager<BannerList> {
	private static boolean DEBUG;

	private static void log(String message) {
		if (DEBUG) {
			Logger.log("StandardMenuManager", message);
		}
	}

	/**
	 * Not volatile; every read and write goes through the synchronized getMenu and setMenu.
	 */
	private BannerList menu;

	private static class StandardMenuHolder {
		private static final StandardMenuManager INSTANCE = new StandardMenuManager();
	}

	public static StandardMenuManager getInstance() {
		return StandardMenuHolder.INSTANCE;
	}

	/**
	 * Fetches the standard menu.
	 */
	@Override
	public AsyncRequest<BannerList> fetch(ResultCallback<BannerList> callback) {
		log("fetch");
		AsyncRequest<BannerList> request = new AsyncRequest<>(() -> {
			try {
				log("build response");
				BannerList cache = getMenu();
				if (cache == null) {
					log("menu is null, try to load from cache");
					// An unreadable or unparsable disk copy is logged and skipped, so the server
					// call still happens.
					try {
						JSONObject json = JsonFileCache.readJson(JsonFileCache.JsonFileName.STANDARD_MENU, AppState.get().getCacheKey());
						if (json != null) {
							ApiResult parsed = ApiResult.fromJson(json);
							cache = new BannerList(parsed.getJsonArray());
							log("menu loaded from cache");
							setMenu(cache);
						}
					} catch (Exception e) {
						MallcommApplication.logException(e);
					}
				}
				ApiResult<BannerList> response = MoreMenuRemote.fetchStandardMenu().execute();
				if (response.isSuccess()) {
					log("response.isSuccess() == true");
					// The list is built before the disk write, so if the constructor throws, the
					// write is skipped and the outer catch returns Unknown.
					BannerList resource = new BannerList(response.getJsonArray());
					log("menu save to cache");
					JsonFileCache.writeJson(JsonFileCache.JsonFileName.STANDARD_MENU, response.getJsonObject(), AppState.get().getCacheKey());
					// equals against a null cache is false, so the first successful fetch installs
					// the server list.
					if (!resource.equals(cache)) {
						log("menu changed");
						setMenu(resource);
						cache = resource;
					}
				}
				// On failure the response carries whatever list was held or read from disk, which
				// may be null.
				response.setData(cache);
				return response;
			} catch (Exception e) {
				MallcommApplication.logException(e);
				return ResultStatus.Unknown.toResult();
			}
		});
		request.executeInBackgroundWithCallback(callback);
		return request;
	}

	/**
	 * Gets the current menu items.
	 */
	public synchronized BannerList getMenu() {
		return menu;
	}

	public void clearMenu() {
		setMenu(null);
	}

	/**
	 * Public, so code outside fetch can replace the list; it uses the same lock as getMenu.
	 */
	public synchronized void setMenu(BannerList menu) {
		this.menu = menu;
	}
}
