/*
 * Keeps one process-wide tab configuration in memory and refreshes it in the background. fetch
 * first falls back to the JSON copy on disk when memory is empty, sends that copy's modified date
 * to the server, and replaces the in-memory config only when the server returns one that differs.
 * Every reader and clearBar go through the same field, which setBar writes under the instance
 * lock. CachedManager.clearAll calls clearBar, so the next fetch reads from disk again.
 */
package com.fenvaza.mallcomm.api.managers;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonFileCache;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultCallback;
import com.fenvaza.mallcomm.menu.ActionType;
import com.fenvaza.mallcomm.menu.MenuEntry;
import com.fenvaza.mallcomm.menu.TabConfig;
import com.fenvaza.mallcomm.data.remote.MoreMenuRemote;

import org.json.JSONObject;

/**
 * Manages the bottom bar config. This class is accessed through a singleton instance:
 * {@link #getInstance()}.
 */
public class BottomBarManager extends CachedManager<TabConfig> {
    private static boolean DEBUG;
    /**
     * Volatile so hasBarItem can read it without the lock that getBar and setBar take.
     */
    private volatile TabConfig bar;

    private static void log(String message) {
        if (DEBUG) {
            Logger.log("BottomBarViewManager", message);
        }
    }

	/**
	 * The holder class creates the single instance the first time getInstance runs, and JVM class
	 * initialisation makes that happen once.
	 */
	private static class BottomBarHolder {
		private static final BottomBarManager INSTANCE = new BottomBarManager();
	}

   	public static BottomBarManager getInstance() {
		return BottomBarHolder.INSTANCE;
	}

	private synchronized void setBar(final TabConfig config) {
		bar = config;
	}

	@Override
	public AsyncRequest<TabConfig> fetch(ResultCallback<TabConfig> callback) {
		log("fetch");
		AsyncRequest<TabConfig> request = new AsyncRequest<>(() -> {
			log("build response");
			TabConfig cache = getBar();
			if (cache == null) {
				log("more menu is null, try to load from cache");
				// The disk copy is keyed by AppState's current cache key.
				JSONObject json = JsonFileCache.readJson(JsonFileCache.JsonFileName.BOTTOM_BAR_CONFIG, AppState.get().getCacheKey());
				if (json != null) {
					ApiResult parse = ApiResult.fromJson(json);
					cache = TabConfig.parse(parse.getResultObject());
					setBar(cache);
				}
			}
			// A timestamp of 0 is sent when nothing is held in memory or on disk.
			long timestamp = 0;
			if (cache != null) {
				timestamp = cache.getModifiedDate();
			}
			log("call API with timestamp = "+timestamp);
			ApiResult response = MoreMenuRemote.fetchBottomBar(timestamp).execute();
			if (response.isSuccess()) {
				log("response.isSuccess() == true");
				TabConfig remote = TabConfig.parse(response.getResultObject());
				if (remote != null) {
					log("Save to cache");
					// The raw response JSON is written to disk on every successful parse, even
					// when the config is unchanged.
					JsonFileCache.writeJson(JsonFileCache.JsonFileName.BOTTOM_BAR_CONFIG, response.getJsonObject(), AppState.get().getCacheKey());
					// equals against a null cache is false, so the first successful fetch installs
					// the remote config.
					if (!remote.equals(cache)) {
						log("MoreMenu changed");
						setBar(remote);
						cache = remote;
					}
				}
			}
			// A missing or empty config falls back to the built-in default, which is also stored
			// so later getBar calls see it.
			if (cache == null || cache.getTabCount() == 0) {
				cache = TabConfig.createDefault();
				setBar(cache);
			}
			// The response is returned even when the call failed, and it carries the held, remote
			// or default config as its data.
			cache.reset();
			response.setData(cache);
			return response;
		});
		request.executeInBackgroundWithCallback(callback);
		return request;
	}

	public synchronized MenuEntry getBarItem(ActionType action) {
		return bar != null ? bar.findTab(action) : null;
	}

	public synchronized TabConfig getBar() {
	    return bar;
	}

	public boolean hasBarItem(ActionType action) {
		TabConfig bar = this.bar;
		return bar != null && bar.hasTab(action);
	}

	public void clearBar() {
		setBar(null);
	}
}
