/*
 * Lets an activity pick or capture one image and delivers it either as a Uri to a ValueCallback or
 * as base64 text to an ImageCallback. The open methods store the callback, set the mode and check
 * permissions, then launchPicker starts an activity with the shared request code. If a permission
 * is missing, the request goes out first and handlePermissionResult relaunches once it returns.
 * The host must forward its activity result to handleActivityResult, which passes the Uri straight
 * on or runs ImageEncodeTask on a thread pool to sample, rotate, compress and encode it. Both
 * callback fields are cleared after every result, so each launch needs a fresh callback.
 */
package com.fenvaza.mallcomm.Helpers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.permissions.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Simplifies integration with the image picker plugin.
 * Handles intent launches, gallery file access, and encoding output as base64
 */
public class CameraImagePicker {
    /**
     * Fixed file under the app's cache "images" folder; every camera capture writes here, so each
     * one overwrites the last. outputUri exposes it through FileProvider as the camera's
     * EXTRA_OUTPUT and as the fallback result.
     */
    final File cacheFile = getImageCacheFile(MallcommApplication.getAppContext(), "mallcomm_image_upload.jpg");
    final Uri outputUri = FileProvider.getUriForFile(MallcommApplication.getAppContext(), "com.mallcommapp.savills.provider", cacheFile);
    /**
     * Used for every startActivityForResult call made by launchPicker.
     */
    int requestCode = 987;
    ImageCallback callback;

    /**
     * Creates the "images" directory when absent, but only returns a File path; the file itself is
     * not created here.
     */
    public static File getImageCacheFile(Context context, String tempName) {
        File imagePath = new File(context.getCacheDir(), "images");
        if(!imagePath.exists()) {
            imagePath.mkdir();
        }
        return new File(imagePath, tempName);
    }

    /**
     * Implementing class should set a listener to receive the base64 image data
     */
    public interface ImageCallback {
        void onSuccess(String encodedImage);
        void onError(Exception error);
        void onStart();
    }

    final Bitmap.CompressFormat format;
    final int quality;
    /**
     * maxSize is the longest-side target for sampling; a negative value makes ImageEncodeTask
     * return null, so no result is delivered.
     */
    final int maxSize;

    public CameraImagePicker(Bitmap.CompressFormat format, int quality, int maxSize) {
        this.format = format;
        this.quality = quality;
        this.maxSize = maxSize;
    }

    ValueCallback<Uri> filePathCallback;

    /**
     * Uri mode: JPEG at quality 100 and size 1024, but results go to filePathCallback as a Uri and
     * are never encoded.
     */
    public CameraImagePicker(ValueCallback<Uri> filePathCallback) {
        this(Bitmap.CompressFormat.JPEG, 100, 1024);
        this.filePathCallback = filePathCallback;
    }

    /**
     * Checks permission index 0 first, then 1, asking only for the first missing one and returning
     * false; the caller then waits for handlePermissionResult to relaunch.
     */
    public boolean checkPermissions(final BaseActivity activity) {
        // check permissions before launch
        if (!PermissionHelper.hasPermission(activity, 0)) {
            PermissionHelper.requestPermission(activity, 0);
            return false;
        }
        if (!PermissionHelper.hasPermission(activity, 1)) {
            PermissionHelper.promptPermission(activity, 1, false);
            return false;
        }
        return true;
    }

    /**
     * Returns a String on success, the caught Exception on failure, or null when there is nothing
     * to deliver; onPostExecute routes by type.
     */
    private class ImageEncodeTask extends AsyncTask<Uri, Void, Object> {

        BaseActivity activity;
        /** Callback for resolving the image in the plugin */
        ImageCallback callback;
        public ImageEncodeTask(BaseActivity activity, ImageCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Uri... uris) {
            try {
                // no resize, bail early
                if(maxSize < 0) return null;

                // Decodes with a power-of-two sample size, applies the EXIF rotation, then
                // compresses. Example: a 4000x3000 photo with maxSize 1024 tries sample 1, then 2
                // (2000x1500), then 4 (1000x750); 750 is under 1024, so 4 is used.
                byte[] fileBytes = DisplayUtils.compressUriToBytes(activity, uris[0], maxSize, format, quality);
                if(fileBytes == null) return null;
                return Base64.encodeToString(fileBytes, Base64.DEFAULT);
            } catch(Exception e) {
                e.printStackTrace();
                // The exception is returned instead of thrown, so it reaches onError on the main
                // thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if(callback != null) {
                if(result instanceof String) {
                    callback.onSuccess((String)result);
                } else if(result instanceof Exception) {
                    callback.onError((Exception) result);
                }
            }
            // Drops references after delivery so the finished task holds neither activity nor
            // callback.
            callback = null;
            activity = null;
        }

        @Override
        protected void onPreExecute() {
            if(callback != null) {
                callback.onStart();
            }
        }
    }


    /**
     * The requestCode argument is not compared here. Results are accepted only while permission 1
     * is granted and resultCode is RESULT_OK.
     */
    public void handleActivityResult(final BaseActivity activity, int requestCode, int resultCode, Intent data) {
        boolean canContinue = false;
        if (PermissionHelper.hasPermission(activity, 1)) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data == null ? null : data.getData();
                // no URI returned, fall back to the fixed output file in the cache
                if (uri == null) {
                    uri = outputUri;
                }

                if (uri != null) {
                    canContinue = true;
                    if(filePathCallback != null) {
                        filePathCallback.onReceiveValue(uri);
                    } else {
                        // The task captures the current callback now, before the field is cleared
                        // at the end of this method.
                        new ImageEncodeTask(activity, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
                    }
                }

            }
        }
        // Sends null on cancel, failure or a missing permission so a waiting file chooser is
        // released; an ImageCallback gets no call in this case.
        if(!canContinue) {
            // cancel filecallback
            if(filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
        }
        // Both fields are cleared, so a later result without a new open call reaches nobody.
        this.filePathCallback = null;
        this.callback = null;
    }


    /**
     * The permission requests carry the permission's index as their request code (0 camera, 1 images).
     */
    public void handlePermissionResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {
            // grantResults[0] is read without a length check. If the camera permission is denied,
            // the picker still opens: the chooser then offers only the gallery, since camera
            // intents need permission 0.
            if(requestCode == 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (PermissionHelper.hasPermission(activity, 1)) {
                        launchPicker(activity);
                    } else {
                        PermissionHelper.promptPermission(activity, 1, false);
                    }
                } else {
                    launchPicker(activity);
                }
            }
            // Relaunches whatever the grant result; if permission 1 was denied,
            // handleActivityResult later discards the result.
            if(requestCode == 1) {
                launchPicker(activity);
            }
    }

    /**
     * Branches on the mode set by the last open call.
     */
    public void launchPicker(BaseActivity activity) {
        switch (mode) {
            case OpenChooserIntent:
                try {
                    List<Intent> cameraIntentList = new ArrayList<Intent>();
                    // camera options are only offered when both permissions are granted
                    if (PermissionHelper.hasPermission(activity, 0)) {
                        if (PermissionHelper.hasPermission(activity, 1)) {
                            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            final PackageManager packageManager = activity.getPackageManager();
                            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                            // Builds one explicit capture intent per camera app, each writing to
                            // outputUri, so they can be listed beside the gallery in one chooser.
                            for (ResolveInfo res : listCam) {
                                final String packageName = res.activityInfo.packageName;
                                final Intent intent = new Intent(captureIntent);
                                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                                intent.setPackage(packageName);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                                cameraIntentList.add(intent);
                            }
                        }
                    }
                    final Intent galleryIntent = new Intent();
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");

                    final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

                    // Add the camera options.
                    if (cameraIntentList.size() > 0) {
                        // Camera intents become extra chooser entries; the gallery intent is the
                        // chooser's main target.
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntentList.toArray(new Parcelable[]{}));
                    }
                    activity.startActivityForResult(chooserIntent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case OpenChooserDialog:
                {
                    // Defers to the MainActivity instance's own openGallery or openCamera, always
                    // passing JPEG along with this picker's quality, maxSize and callback.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View modalView = inflater.inflate(R.layout.custom_plugin_image_dialog, null);
                    builder.setView(modalView);



                    final TextView cameraTextView = modalView.findViewById(R.id.takePhotoTextView);
                    final TextView chooseTextView = modalView.findViewById(R.id.chooseTextView);


                    final AlertDialog dialog = builder.create();
                    chooseTextView.setOnClickListener(v -> {
                        dialog.dismiss();
                        MainActivity.getInstance().openGallery(Bitmap.CompressFormat.JPEG, quality, maxSize, callback);
                    });
                    cameraTextView.setOnClickListener(v -> {
                        dialog.dismiss();
                        MainActivity.getInstance().openCamera(Bitmap.CompressFormat.JPEG, quality, maxSize, callback);
                    });

                    dialog.setCancelable(true);
                    dialog.show();
                }
                break;
            // Launches capture straight to outputUri; the result Intent may carry no Uri.
            case OpenCamera:
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    activity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Gallery only; the chosen image's Uri comes back in the result Intent's data.
            case OpenChooseImage:
                try {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    activity.startActivityForResult(galleryIntent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Every open method overwrites this before launching.
     */
    PickerMode mode = PickerMode.OpenChooserIntent;

    public void openChooser(BaseActivity activity, ImageCallback callback) {
        this.callback = callback;
        mode = PickerMode.OpenChooserIntent;
        if(checkPermissions(activity)) {
            launchPicker(activity);
        }
    }

    /**
     * Relaunches the chooser only while a Uri callback is pending; the ImageCallback is left
     * unchanged.
     */
    public void resumeChooser(BaseActivity activity) {
        // only resume if the filepath callback used
        if(this.filePathCallback != null) {
            mode = PickerMode.OpenChooserIntent;
            if (checkPermissions(activity)) {
                launchPicker(activity);
            }
        }
    }

    public void openGallery(BaseActivity activity, ImageCallback callback) {
        this.callback = callback;
        mode = PickerMode.OpenChooseImage;
        if(checkPermissions(activity)) {
            launchPicker(activity);
        }
    }

    /** Launches the camera directly */
    public void openCamera(BaseActivity activity, ImageCallback callback) {
        this.callback = callback;
        mode = PickerMode.OpenCamera;
        if(checkPermissions(activity)) {
            launchPicker(activity);
        }
    }


    public enum PickerMode {
        OpenChooserIntent,
        OpenChooserDialog,
        OpenCamera,
        OpenChooseImage
    }
}
