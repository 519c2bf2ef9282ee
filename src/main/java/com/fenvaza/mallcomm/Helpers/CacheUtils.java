/*
 * Measures and empties the app's cache folders. The helpers give fixed subfolders of the cache dir
 * (documents, icons and two image caches) plus the databases folder under the data dir. FileStats
 * walks a tree and adds up the file count and total bytes, FileCleaner deletes a tree's contents,
 * and the stats and cleaner factories use the same folder helpers, so what is measured matches
 * what is cleared. formatSize turns byte totals into text.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DecimalFormat;

public class CacheUtils {

    /**
     * A mutable accumulator: calling accumulate several times on one instance sums several trees,
     * which is how imageStats combines two cache folders.
     */
    public static class FileStats {
         long count;
         long bytes;

         /**
          * listFiles returns null for a missing path or a plain file, so such a dir leaves the
          * totals unchanged. Subfolders are walked recursively and count only through the files
          * they contain.
          */
         public FileStats accumulate(final File dir) {
            final File[] files = dir.listFiles();
            if (files == null)
                return this;

             for (final File file : files) {
                if(file.isFile()) {
                    count ++;
                    bytes += file.length();
                }
                if(file.isDirectory()){
                    accumulate(file);
                }
            }
        return this;
        }

        public String getItemsText() {
            return count == 0 ? (count + " Items") : (count + " Items");
        }

        /**
         * formatSize returns a bare "0" with no unit, so zero is shown as "0 MB", while other
         * sizes carry their own unit, e.g. 1536 bytes gives "1.5 KB".
         */
        public String getSizeText() {
            return bytes == 0 ? (formatSize(bytes) + " MB") : formatSize(bytes);
        }
    }

    public static class FileCleaner {
        /**
         * Empties each subfolder before deleting it, because File.delete does not remove a
         * non-empty folder. The folder passed in is kept, delete results are ignored, and a
         * non-directory argument does nothing.
         */
        public FileCleaner deleteRecursively(File dir) {
            if(dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {

                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                    }

                    files[i].delete();

                }
            }
            return this;
        }
    }

    public static FileCleaner documentsCleaner(Context context) {
        return new FileCleaner().deleteRecursively(documentsDir(context));
    }

    public static FileCleaner imageCleaner(Context context) {
        FileCleaner cleaner = new FileCleaner();
        // Clears the same two folders that imageStats measures.
        cleaner.deleteRecursively(picassoCacheDir(context));
        cleaner.deleteRecursively(imageManagerCacheDir(context));

        return cleaner;
    }

    public static FileCleaner iconsCleaner(Context context) {
        return new FileCleaner().
                deleteRecursively(iconsDir(context));
    }

    public static File databasesDir(Context context) {
        // Lives under the data dir rather than the cache dir, and this class offers stats for it
        // but no cleaner.
        return new File(ContextCompat.getDataDir(context), "databases");
    }

    public static FileStats databasesStats(Context context) {
        return new FileStats().accumulate(databasesDir(context));
    }

    public static FileStats documentsStats(Context context) {
        return new FileStats().accumulate(documentsDir(context));
    }

    public static File documentsDir(Context context) {
        return new File(context.getCacheDir(), "documents");
    }

    /**
     * The unit index is the whole number of 1024 powers in the size: 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, so index 1, 1536/1024 = 1.5 and "1.5 KB"; 1023 gives index 0
     * and "1,023 Bytes". The pattern keeps at most one decimal place and groups thousands.
     */
    public static String formatSize(Long sizeBytes) {
        if(sizeBytes <= 0)
            return "0";
        final String[] units = new String[] {
                "Bytes",
                "KB", "MB", "GB", "TB"
        };
        int digitgroups = (int) (Math.log10(sizeBytes)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").
                format(sizeBytes/Math.pow(1024, digitgroups))
                + " " + units[digitgroups];
    }

    public static FileStats imageStats(Context context) {
        return new FileStats()
                .accumulate(picassoCacheDir(context))
                .accumulate(imageManagerCacheDir(context));
    }

    public static FileStats iconsStats(Context context) {
        return new FileStats().accumulate(iconsDir(context));
    }

    public static File iconsDir(Context context) {
        return new File(context.getCacheDir(), "icons");
    }

    public static File imageManagerCacheDir(Context context) {
        return new File(context.getCacheDir(), "image_manager_disk_cache");
    }

    public static File picassoCacheDir(Context context) {
        return new File(context.getCacheDir(), "picasso-cache");
    }
}
