/*
 * Keeps downloaded icon images in a folder under the app cache directory and decodes them to
 * bitmaps. downloadBitmap reuses a cached file when it exists and is non-empty; otherwise it
 * streams the URL into that file through the shared trusted connection. It returns null on any
 * failure. The task runs this in the background, lets the callback's process see the bitmap there,
 * then stores it in IconCache under the URL and calls onLoaded on the main thread.
 */
package com.fenvaza.mallcomm.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenvaza.mallcomm.Helpers.IconCache;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.NetworkHolder;
import com.fenvaza.mallcomm.MallcommApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class IconLoadTask extends AsyncTask<String, Void, Bitmap> {
    private Callback callback;
    /**
     * Set in doInBackground and read in onPostExecute as the IconCache key.
     */
    private String url;

    public IconLoadTask(Callback callback) {
        this.callback = callback;
    }

    public static Bitmap downloadBitmap(String urlPath) {
        try {
            String filename = urlPath.replaceAll("/", "_");
            File root = iconCacheDir();

            // If the folder still cannot be created, no download happens, the file check below
            // fails and the result is null.
            root.mkdirs();
            File file = new File(root, filename);

            // Download only when the cached file is missing or empty
            if (!root.exists() || !file.exists() || file.length() <= 0) {
                if (root.exists()) {
                    URL url = new URL(urlPath);
                    Logger.debug("ICON", url.toString());

                    URLConnection conn = NetworkHolder.TrustedSslClient.getInstance().openConnection(url);
                    InputStream input = conn.getInputStream();

                    byte[] buffer = new byte[1024];
                    FileOutputStream output = new FileOutputStream(file);
                    try {
                        while (true) {
                            int bytesRead = input.read(buffer);
                            // read returns -1 at end of stream, which ends the copy.
                            if (bytesRead <= 0) break;
                            output.write(buffer, 0, bytesRead);
                        }
                    } catch (Exception ex) {
                        // A download that breaks off is not kept, so the next call fetches it again.
                        output.close();
                        file.delete();
                        throw ex;
                    } finally {
                        output.close();
                        input.close();
                    }
                }
            }

            if (file.exists() && file.canRead()) {
                // BitmapFactory returns null for content it cannot decode, and so does this method
                // then.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }

        } catch (Exception ex) {
            MallcommApplication.logException(ex);
        }
        return null;
    }

    public static File iconCacheDir() {
        return new File(MallcommApplication.getAppContext().getCacheDir(), "icons");
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        url = paths[0];
        Bitmap bitmap = downloadBitmap(url);
        if (bitmap != null) {
            // process runs on the background thread and its return value is not used, so the
            // bitmap cached and passed to onLoaded is the one decoded here.
            if (callback != null) callback.process(bitmap);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            IconCache.putIcon(url, bitmap);
            if (callback != null) callback.onLoaded(bitmap);
        }
    }

    /**
     * process defaults to returning its input unchanged; only onLoaded must be written.
     */
    public static abstract class Callback {
        public Bitmap process(Bitmap bitmap) {
            return bitmap;
        }

        public abstract void onLoaded(Bitmap bitmap);
    }
}
