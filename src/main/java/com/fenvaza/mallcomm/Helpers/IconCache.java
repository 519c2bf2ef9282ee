/*
 * Holds icon bitmaps by name in a process-wide concurrent map. loadIconInto shows a cached bitmap
 * at once or else starts an IconLoadTask on the thread pool whose callback only sets the view.
 * createIcon builds an adaptive icon and, on a cache miss, fetches the bitmap through an
 * AsyncRequest and stores it with putIcon.
 */
package com.fenvaza.mallcomm.Helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.IconCompat;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.tasks.IconLoadTask;

import java.util.concurrent.ConcurrentHashMap;

public class IconCache {
    /**
     * ConcurrentHashMap rejects null keys and values, so putIcon with a null bitmap and any lookup
     * with a null name throw NullPointerException.
     */
    private static final ConcurrentHashMap<String, Bitmap> iconCache = new ConcurrentHashMap<>();

    private static boolean debugLogging = false;

    private static void logDebug(String text) {
        if (debugLogging)
            Logger.log("ICON", text);
    }

    public static void putIcon(String name, Bitmap bitmap) {
        logDebug("put icon: " + name);
        iconCache.put(name, bitmap);
    }

    /**
     * Draws a 108dp square filled with bg and centres the image in its inner 72dp, the area
     * adaptive-icon masks keep visible, with 18dp of padding per side; at density 2 that is a
     * 216px bitmap, a 144px image and 36px padding. Adding 0.5 before the int cast rounds to the
     * nearest pixel.
     */
    public static IconCompat createIcon(String name, int bg, int fg) {
        int bmpsize = (int) (DisplayUtils.dpToPx(108, MallcommApplication.getAppContext()) + 0.5f);
        int imgsize = (int) (DisplayUtils.dpToPx(108 - 36, MallcommApplication.getAppContext()) + 0.5f);
        Bitmap bmpicon = Bitmap.createBitmap(bmpsize, bmpsize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpicon);
        canvas.drawColor(bg);

        Bitmap b = getCachedIcon(name);

        if (b == null) {
            // The result is read before drawing continues; on failure or non-Bitmap data nothing
            // is cached and the icon stays a plain bg square.
            ApiResult res = createIconLoader(name).getResult();
            if (res.isSuccess() && res.getData() instanceof Bitmap) {
                b = (Bitmap) res.getData();
                putIcon(name, b);
            }
        }

        if (b != null) {
            Paint paint = new Paint();

            paint.setStyle(Paint.Style.FILL);
            // MULTIPLY scales each colour channel by fg, so white parts of the image take on the
            // fg colour and black parts stay black.
            paint.setColorFilter(new PorterDuffColorFilter(fg, PorterDuff.Mode.MULTIPLY));

            int padding = (bmpsize - imgsize) / 2;

            Rect rect = new Rect(padding, padding, padding + imgsize, padding + imgsize);

            // A null source rect draws the whole bitmap scaled into the square rect, whatever its
            // aspect ratio.
            canvas.drawBitmap(b, null, rect, paint);
        }

        return IconCompat.createWithAdaptiveBitmap(bmpicon);
    }

    /**
     * A thrown exception is logged and, like a null bitmap, ends in an Unknown result instead of
     * propagating.
     */
    private static AsyncRequest<ApiResult> createIconLoader(String name) {
        return new AsyncRequest<ApiResult>(() ->
        {
            try {
                Bitmap bitmap = IconLoadTask.downloadBitmap(name);
                if (bitmap != null) {
                    ApiResult res = ResultStatus.Success.toResult();
                    res.setData(bitmap);
                    return res;
                }
            } catch (Exception e) {
                MallcommApplication.logException(e);
            }

            return ResultStatus.Unknown.toResult();
        });
    }

    public static Bitmap getCachedIcon(String name) {
        logDebug("get icon: " + name);
        if (iconCache.containsKey(name)) {
            logDebug("icon is in the cache");
            return iconCache.get(name);
        } else {
            logDebug("icon is NOT in the cache");
            return null;
        }
    }

    /**
     * -1 means no tint, and since -1 is also the int value of opaque white, white cannot be passed
     * as a tint colour.
     */
    public static void setIconBitmap(AppCompatImageView view, Bitmap iconValue, int color) {
        BitmapDrawable drawable = new BitmapDrawable(view.getContext().getResources(), iconValue);
        if (color != -1)
            DrawableHelper.applyTint(drawable, color);
        view.setImageDrawable(drawable);
    }

    /**
     * A cache hit sets the view at once on the caller's thread. A miss runs IconLoadTask on the
     * shared thread pool, and the callback sets the view without adding the bitmap to iconCache.
     */
    public static void loadIconInto(final String name, final AppCompatImageView view, final int color) {
        Bitmap bitmap = getCachedIcon(name);
        if (bitmap != null)
            IconCache.setIconBitmap(view, bitmap, color);
        else
            new IconLoadTask(new IconLoadTask.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    setIconBitmap(view, bitmap, color);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name);
    }
}
