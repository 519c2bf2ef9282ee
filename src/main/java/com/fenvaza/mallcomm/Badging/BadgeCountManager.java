/*
 * Keeps badge counts for one profile and account and serves them to badge views. Local counts are
 * Badge rows, loaded from storage and saved on each increment. Server counts come from the
 * categories/badges endpoint into extraCounts. getTotalCount adds the two for each category, and
 * BadgeTree sums that over each category subtree. After server counts are parsed, the cached trees
 * are recalculated and MainActivity is asked to redraw its badges.
 */
package com.fenvaza.mallcomm.Badging;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import com.fenvaza.mallcomm.DataBaseWithORM.Badge;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.integrations.json.tasks.AsyncTaskRunner;
import com.fenvaza.mallcomm.integrations.json.tasks.BackgroundTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of badge counts: local increments stored per category for the current
 * profile and account, plus counts from the server.
 */
public class BadgeCountManager {
    public interface BadgeCallback {
        void onDone();
    }
    /**
     * Trees built on demand per source key, dropped on an account change or by clearCache.
     */
    private BadgeCache cache = new BadgeCache();
    private int profileId;
    private int accountId;

    /**
     * Local increments keyed by category id, each a stored Badge row for the current profile and
     * account.
     */
    private final SparseArray<Badge> badges = new SparseArray<>();
    /**
     * Server counts keyed by category id, replaced as a whole on each parse. When both locks are
     * held, extraCounts is taken before badges, as getTotalCount does.
     */
    private final HashMap<Integer, Integer> extraCounts = new HashMap<>();

    /**
     * Reads AppState on first getInstance, so the profile and account must already be set.
     */
    public BadgeCountManager() {
        AppState state = AppState.getInstance();
        profileId = state.profile.id;
        accountId = state.account.accountId;

        Logger.log("BadgeCounts", "Init: " + profileId + ", " + accountId);

        List<Badge> rows = Badge.listBadges(profileId, accountId);
        for (Badge badge : rows) {
            badges.put(badge.getCategoryId(), badge);
        }
    }

    private int badgeCountOf(int categoryId) {
        synchronized (badges) {
            Badge b = badges.get(categoryId);
            return (b != null) ? b.getIncrement() : 0;
        }
    }

    public static BadgeCountManager getInstance() {
        return InstanceHolder.instance;
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * Runs the callback first, then updates MainActivity badges on the main thread, posting there
     * when called from another thread; with no MainActivity only the callback runs.
     */
    public static void refreshBadges(BadgeCallback callback) {
        if (callback != null) { callback.onDone(); }

        final MainActivity main = MainActivity.getInstance();
        if (main != null) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                main.updateBadges();
            } else {
                main.runOnUiThread(main::updateBadges);
            }
        }
    }

    public static void reload() {
        fetchBadges(MallcommApplication.getAppContext(), null);
    }

    /**
     * Fetches on the calling thread. A failed request leaves an empty object, whose parse logs a
     * JSONException and leaves no server counts.
     */
    public static void fetchBadges(final Context context, final BadgeCallback callback) {
        JSONObject data = new JSONObject();

        try {
            data = JsonApiClient.fetchJson(new RequestBuilder(context).buildUrl("categories/badges/"));
        } catch (Exception e) {
            MallcommApplication.logException(e);
        }

        BadgeCountManager manager = BadgeCountManager.getInstance();
        manager.parseServerCounts(data);
        refreshBadges(callback);
    }

    /**
     * Same flow as fetchBadges, with the request in doInBackground; parsing and refresh happen in
     * onPostExecute, where any exception is logged rather than thrown.
     */
    public static void loadBadgesAsync(final Context context, final BadgeCallback callback) {
        AsyncTaskRunner task = AsyncTaskRunner.getInstance();

        task.execute(new BackgroundTask<JSONObject>() {
            @Override
            public JSONObject doInBackground() {
                try {
                    return JsonApiClient.fetchJson(new RequestBuilder(context)
                            .buildUrl("categories/badges"));
                } catch (Exception e) {
                    MallcommApplication.logException(e);
                }
                return new JSONObject();
            }

            @Override
            public void onPostExecute(JSONObject result) {
                try{
                    BadgeCountManager manager = BadgeCountManager.getInstance();
                    manager.parseServerCounts(result);
                    refreshBadges(callback);
                } catch (Exception e) {
                    MallcommApplication.logException(e);
                }
            }
        });
    }

    /**
     * Removes the row from memory and storage; trees keep the old count until recalculated.
     */
    public void removeBadge(int categoryId) {
        synchronized (badges) {
            Badge badge = badges.get(categoryId);
            if (badge != null) {
                badges.remove(categoryId);
                badge.delete();
            }
        }
    }

    /**
     * Returns 0 without building a tree while no local or server counts exist; otherwise returns
     * the subtree sum for id in the tree for key, or 0 for an unknown key or id.
     */
    public int getBadgeCount(Object key, int id) {
        if (extraCounts.size() > 0 || badges.size() > 0) {
            BadgeTree badgeTree = cache.getTree(key);
            if (badgeTree != null) {
                return badgeTree.getCount(id);
            }
        }
        return 0;
    }

    /**
     * Server count plus local increment, a missing part counting as 0; e.g. server 3 and local 2
     * give 5.
     */
    public int getTotalCount(int id) {
        synchronized (extraCounts) {
            Integer fromServer = extraCounts.get(id);
            if (fromServer == null) { fromServer = 0; }
            return fromServer  + getInstance().badgeCountOf(id);
        }
    }

    public int getTotalFor(Object key) {
        if (extraCounts.size() > 0 || badges.size() > 0) {
            BadgeTree badgeTree = cache.getTree(key);
            if (badgeTree != null) {
                return badgeTree.getTotal();
            }
        }
        return 0;
    }

    /**
     * Creates and stores a Badge row for a new category, then saves the running total; negative
     * amounts lower it. Cached trees are not recalculated here; refreshTree does that.
     */
    public void increment(int categoryId, int amount) {
        if (amount == 0) {
            return;
        }

        synchronized (badges) {
            Badge badge = badges.get(categoryId);

            if (badge == null) {
                badge = new Badge(profileId, accountId, categoryId);
                badges.put(categoryId, badge);
            }

            badge.addIncrement(amount);
            badge.save();

            Logger.log("BadgeCounts","badgeIncrement: " + badge.increment);
        }
    }

    public void onLogin(int profileId, int accountId) {
        synchronized (badges) {
            // Same profile and account is a no-op, so cached trees and server counts survive a
            // repeat login.
            if (this.profileId != profileId || this.accountId != accountId) {
                Logger.log("BadgeCounts","onLogin: " + profileId + ", " + accountId);
                this.profileId = profileId;
                this.accountId = accountId;
                badges.clear();

                List<Badge> rows = Badge.listBadges(profileId, accountId);
                for (Badge badge : rows) {
                    badges.put(badge.getCategoryId(), badge);
                }

                // Trees and server counts belong to the old account, so they are discarded and the
                // next getTree rebuilds.
                cache.clear();
                extraCounts.clear();
            }
        }
    }

    /**
     * Clears local increments in memory and through Badge.clearAll; server counts and cached trees
     * are left as they are.
     */
    public void reset() {
        synchronized (badges) {
            badges.clear();
            Badge.clearAll();
        }
    }

    public void refreshTree() {
        cache.refreshAll();
    }

    /**
     * Expects {results: [{id, count}, ...]}. Counts are cleared first, so a missing results array
     * leaves none, and a bad entry partway keeps only those before it. Trees are recalculated
     * after the lock is released.
     */
    public void parseServerCounts(JSONObject response) {
        synchronized (extraCounts) {
            extraCounts.clear();
            try {
                JSONArray counts = response.getJSONArray("results");
                for (int i = 0; i < counts.length(); i += 1) {
                    response = counts.getJSONObject(i);
                    putServerCount(response.getInt("id"), response.getInt("count"));
                }
            } catch (JSONException e) {
                MallcommApplication.logException(e);
            }
        }
        refreshTree();
    }

    public void putServerCount(int id, int count) {
        synchronized (extraCounts) {
            extraCounts.put(id, count);
        }
    }

    /**
     * The instance is created on the first getInstance call, and JVM class initialisation runs
     * that creation once.
     */
    private static class InstanceHolder {
        private static final BadgeCountManager instance = new BadgeCountManager();
    }
}
