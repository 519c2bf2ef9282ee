package com.fenvaza.mallcomm.storage.management;

import android.content.Context;

import com.fenvaza.mallcomm.Helpers.CacheUtils;

/**
 * What the app keeps on the device, as the settings screen shows it: the files of each cache and
 * of the databases.
 */
public class StorageManagement {

    /** File counts and sizes, by kind. */
    public static class StorageGroup {
        /**
         * Each group is measured once, when constructed. It does not follow later changes on disk.
         */
        public final CacheUtils.FileStats images;
        public final CacheUtils.FileStats icons;
        public final CacheUtils.FileStats documents;
        public final CacheUtils.FileStats databases;

        StorageGroup(Context context) {
            images = CacheUtils.imageStats(context);
            icons = CacheUtils.iconsStats(context);
            documents = CacheUtils.documentsStats(context);
            // Databases are counted here, though CacheCleaner leaves them.
            databases = CacheUtils.databasesStats(context);
        }
    }

    /**
     * Reads the file system, so it is best called off the main thread.
     */
    public static StorageGroup measure(Context context) {
        return new StorageGroup(context);
    }
}
