/*
 * Robolectric test of StorageManagement.measure and CacheCleaner.clearCache on files laid out by
 * hand. The layout has two image caches, an icons folder, a database file and a cached avatar
 * JSON. Measuring before and after the clean shows the caches emptied and the cached JSON gone,
 * while the database stays.
 */
package com.fenvaza.mallcomm.storage.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fenvaza.mallcomm.Helpers.JsonFileCache;
import com.fenvaza.mallcomm.tasks.CacheCleaner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StorageManagementTest {

    /**
     * Creates dir and any missing parents, then writes a file of the given size filled with zero
     * bytes; only sizes and counts matter to the measurements.
     */
    private static void write(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), new byte[bytes]);
    }

    @Test
    public void theCachesAreMeasuredAndTheCacheCleanerEmptiesThemButNotTheDatabases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        write(new File(app.getCacheDir(), "picasso-cache/a"), "1", 1536);
        write(new File(app.getCacheDir(), "image_manager_disk_cache"), "2", 512);
        write(new File(app.getCacheDir(), "icons"), "3", 10);
        // The parent of getDatabasePath is the databases directory, so the file is counted among
        // the databases.
        write(app.getDatabasePath("x").getParentFile(), "mallcomm_v2.db", 2048);
        JsonFileCache.writeJson(JsonFileCache.JsonFileName.AVATAR, new JSONObject().put("a", 1), "1");

        // Both image caches count together as 1536 + 512 = 2048 bytes over 2 items, shown as 2 KB;
        // nothing was written for documents, hence 0 MB.
        StorageManagement.StorageGroup before = StorageManagement.measure(app);
        assertEquals("2 Items", before.images.getItemsText());
        assertEquals("2 KB", before.images.getSizeText());
        assertEquals("1 Items", before.icons.getItemsText());
        assertEquals("0 MB", before.documents.getSizeText());

        CacheCleaner.clearCache();
        StorageManagement.StorageGroup after = StorageManagement.measure(app);
        assertEquals("0 Items", after.images.getItemsText());
        assertEquals("0 Items", after.icons.getItemsText());
        // The database survives the clean, and readJson returns null because the avatar JSON
        // written above is gone.
        assertEquals("1 Items", after.databases.getItemsText());
        assertNull(JsonFileCache.readJson(JsonFileCache.JsonFileName.AVATAR, "1"));
    }
}
