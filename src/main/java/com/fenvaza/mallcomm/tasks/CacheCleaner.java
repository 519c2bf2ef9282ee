package com.fenvaza.mallcomm.tasks;

import android.content.Context;

import com.fenvaza.mallcomm.Helpers.CacheUtils;
import com.fenvaza.mallcomm.Helpers.JsonFileCache;
import com.fenvaza.mallcomm.MallcommApplication;

/**
 * Deletes what the app has cached from the server: images, icons, documents and JSON files, as
 * when the database is rebuilt or the user clears the storage.
 */
public class CacheCleaner {
    public static void clearCache() {
        Context context = MallcommApplication.getAppContext();
        // Only caches are cleared; databases and stored preferences are left.
        CacheUtils.imageCleaner(context);
        CacheUtils.iconsCleaner(context);
        CacheUtils.documentsCleaner(context);
        // Clears the JSON cache through its own helper, which needs no context.
        JsonFileCache.clearCache();
    }
}
