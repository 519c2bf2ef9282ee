package com.fenvaza.mallcomm.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mallcommapp.savills.R;

/**
 * The runtime permissions the app asks for, by index: 0 is the camera, 1 is reading the user's
 * images. A request uses the index as its request code, so onRequestPermissionsResult gets it back.
 */
public class PermissionHelper {
    /**
     * Indexed like permissionFor. An index outside 0..1 throws ArrayIndexOutOfBoundsException when
     * explaining.
     */
    private static final int[] REASONS = {R.string.permission_camera_reason, R.string.permission_storage_reason};

    /**
     * Any index other than 0 gives the image permission.
     */
    static String permissionFor(int index) {
        if (index == 0) {
            return Manifest.permission.CAMERA;
        }
        // From Android 13 (TIRAMISU), images need READ_MEDIA_IMAGES. Below that,
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean hasPermission(Activity activity, int index) {
        return ContextCompat.checkSelfPermission(activity, permissionFor(index)) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, int index) {
        requestPermission(activity, index, false);
    }

    /** With explain, the user first reads why the app asks, and the request follows their OK. */
    public static void requestPermission(final Activity activity, final int index, boolean explain) {
        if (explain) {
            // Dismissing the dialog without OK makes no request.
            new AlertDialog.Builder(activity)
                    .setMessage(REASONS[index])
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermission(activity, index, false))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[] {permissionFor(index)}, index);
        }
    }

    /** Asks, explaining first when asked to or when the user has refused before. */
    public static void promptPermission(Activity activity, int index, boolean explain) {
        // The rationale flag is false on the first ask and after the user chose not to be asked
        // again, so those go straight to the system prompt.
        requestPermission(activity, index, explain || ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionFor(index)));
    }
}
