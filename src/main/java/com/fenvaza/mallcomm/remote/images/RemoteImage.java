/*
 * Downloads an image from a URL into a file in the app cache and serves it as a Bitmap from an
 * in-memory map or the disk copy. Each image's key names its cache file, its stored timestamp
 * entry and its slot in the memory map; register adds the image to a static registry that byKey
 * reads. load checks memory, then disk, and downloads when nothing is found or the stored
 * timestamp is older than this instance's, then reads the file back. The static maps are plain
 * HashMaps shared by every instance.
 */
package com.fenvaza.mallcomm.remote.images;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class RemoteImage {

    /**
     * Filled by register; a second image registered under the same key replaces the first.
     */
    private static final HashMap<String, RemoteImage> instances = new HashMap<>();
    private static final HashMap<String, CachedBitmap> memoryCache = new HashMap<>();

    /**
     * Maps each key to the timestamp of its last successful download; opened once, when the class
     * is first used.
     */
    private static final SharedPreferences timeStamps;

    static {
        timeStamps = MallcommApplication.getAppContext().getSharedPreferences("RemoteImageTimeStamps", Context.MODE_PRIVATE);
    }

    private final String key;
    private final String url;
    private final long timestamp;

    public RemoteImage(String key, String url, long timestamp) {
        this.key = key;
        this.url = url;
        this.timestamp = timestamp;
    }

    /**
     * Copies the stream into the cache file in 1 KB chunks and records the timestamp only after
     * the copy completes. Any exception returns false, and both streams are closed in finally
     * either way.
     */
    private boolean download() {
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(this.url);
            is = ((URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection())).getInputStream();
            fos = new FileOutputStream(cacheFile());

            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop, as does a 0-byte read.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            fos.flush();

            // apply writes to disk in the background but updates the in-memory preference at once,
            // so a readCache right after this sees the new timestamp.
            timeStamps.edit().putLong(key, timestamp).apply();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static RemoteImage byKey(String key) {
        return instances.get(key);
    }

    /**
     * Files sit in an "images" folder under the cache directory and are named by key; mkdirs
     * creates the folder when it is absent.
     */
    private File cacheFile() {
        File folder = new File(MallcommApplication.getAppContext().getCacheDir(), "images");
        File file = new File(folder, this.key);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * A missing key gives timestamp 0, and decodeFile returns null for a missing or unreadable
     * file, so the result can hold a null bitmap rather than being null itself.
     */
    private CachedBitmap readCache() {
        try {
            long timestamp = timeStamps.getLong(this.key, 0);
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile().getAbsolutePath());
            return new CachedBitmap(timestamp, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void register() {
        instances.put(this.key, this);
    }

    /**
     * The lambda runs when the AsyncRequest runs it, not when load is called.
     */
    public AsyncRequest<Bitmap> load() {
        return new AsyncRequest<Bitmap>(() -> {
            CachedBitmap cached = null;
            Bitmap bitmap = null;

            // sprawdz cache w pamieci RAM
            cached = memoryCache.get(this.key);
            if (cached != null) {
                bitmap = cached.getBitmap();
            }

            if (bitmap == null) {
                // czy jest plik w cache na dysku
                cached = readCache();
                if (cached != null) {
                    memoryCache.put(this.key, cached);
                    bitmap = cached.getBitmap();
                }
            }

            // With a stored timestamp of 100 and this one at 200, a download happens even though a
            // bitmap exists; if the download fails, the old bitmap is kept.
            if (bitmap == null || cached.getTimestamp() < this.timestamp) {
                if (download()) {
                    cached = readCache();
                    if (cached != null) {
                        memoryCache.put(this.key, cached);
                        bitmap = cached.getBitmap();
                    }
                }
            }

            ApiResult<Bitmap> result;
            // A found bitmap gives Success carrying it; otherwise the result is Unknown with no
            // data.
            if (bitmap != null) {
                result = ResultStatus.Success.toResult();
                result.setData(bitmap);
            } else {
                result = ResultStatus.Unknown.toResult();
            }
            return result;
        });
    }

    /**
     * Pairs a decoded bitmap with the timestamp stored for it, so entries from the memory cache
     * can also be checked for staleness.
     */
    private static class CachedBitmap {
        private final long timestamp;
        private final Bitmap bitmap;

        public CachedBitmap(long timestamp, Bitmap bitmap) {

            this.timestamp = timestamp;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
