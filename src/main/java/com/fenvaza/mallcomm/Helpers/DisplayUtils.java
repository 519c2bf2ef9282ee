package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;

import com.fenvaza.mallcomm.MallcommApplication;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

public class DisplayUtils {
    /**
     * The format uses standard density drawables. the density is as follows: mdpi=160 hdpi=240
     * xhdpi=320 Other densities should scale accordingly
     */
    public static float dpToPx(float dp, Context context) {
	// Example: 16 dp at 480 dpi gives 16 × (480 / 160) = 48 px.
	return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Convert base 64 string to bitmap
     */
    public static Bitmap decodeBase64Bitmap(String base64Image) {
	try {
	    // Null or empty input returns null. Data that fails to decode is logged and also returns
	    // null.
	    if (base64Image != null && base64Image.length() > 0) {
		byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	    }
	} catch (Exception ex) {
	    MallcommApplication.logException(ex);
	}
	return null;
    }

    /**
     * Returns 0 when the stream cannot be opened or read. rotateBitmap leaves the bitmap unchanged
     * for 0.
     */
    public static int getExifOrientation(Context context, Uri uri){
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if(in == null) return 0;
            ExifInterface exif = new ExifInterface(in);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            MallcommApplication.logException(e);
        }

        return 0;
    }

    @SneakyThrows
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqSize) {
        InputStream stream = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            stream = context.getContentResolver().openInputStream(uri);
            // The first pass reads only the dimensions into options, so no pixel memory is
            // allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, new Rect(0, 0, 0, 0), options);
            options.inSampleSize = calculateInSampleSize(options, reqSize);
        } finally {
            if(stream != null) stream.close();
            stream = null;
        }
        try {
            // The stream is reopened because the bounds pass consumed the first one.
            stream = context.getContentResolver().openInputStream(uri);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(stream, new Rect(0, 0, 0, 0), options);
        } finally {
            if(stream != null) stream.close();
        }
    }

    /**
     * Returns null when the image cannot be decoded or when rotation runs out of memory. Sampling
     * only divides by powers of two, so the output can still exceed reqSize.
     */
    public static byte[] compressUriToBytes(Context context, Uri uri, int reqSize, Bitmap.CompressFormat format, int quality) {
        Bitmap bitmap = decodeSampledBitmap(context, uri, reqSize);
        if(bitmap == null) return null;
        int orientation = getExifOrientation(context, uri);
        bitmap = rotateBitmap(bitmap, orientation);
        if(bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Check for orientation, and rotate the given bitmap accordingly.<br>
     * <em>Note! This will recycle and create new bitmaps if rotation is required.</em><br>
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // EXIF orientation values
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // On success the input bitmap is recycled, so callers must use only the returned one. On
        // OutOfMemoryError the input is left intact and null is returned.
        try {
        	Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
         	bitmap.recycle();
            return bmRotated;
        }
        catch (OutOfMemoryError e) {
        	MallcommApplication.logException(e);
            return null;
        }
    }

    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object {@link android.graphics.BitmapFactory.Options#inSampleSize} value to decode a
     * bitmap that approximates the size specs in the options
     *
     * @param options the size values used to calculate the sample size
     * @param reqSize the max size on the longest side of the image. If one side is a thin ratio, that side
     *                will almost always be smaller than reqSize
     * @return a sampleSize that is a power of two and is good approximation for decoding a bitmap
     * for use in a View
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqSize || width > reqSize) {
            // The loop doubles while both sides stay at or above reqSize. Example with 4000×3000
            // and reqSize 1024: 1 → 2 (2000×1500) → 4 (1000×750), then it stops and returns 4. A
            // 4000×800 image returns 1 because its short side is already below reqSize.
            while ((height / inSampleSize) >= reqSize && (width / inSampleSize) >= reqSize) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


}
