/*
 * Lets an activity pick a file of the given MIME types through the system content chooser and
 * returns it as a string of the form "data:<type>;base64,<payload>". pickImage stores the
 * callback, checks permission 1 (requesting it if absent), and launches the chooser under request
 * code 988. The activity must pass its onActivityResult on to this class. For an OK result with a
 * Uri, a background task reads and encodes the bytes and calls onStart on the UI thread before
 * reading and onResult after; the result is null if reading fails.
 */
package com.fenvaza.mallcomm.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.permissions.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {

	public interface PickerCallback {

		void onStart();

		void onResult(String value);

	}

	private String[]         mimeTypes;
	private PickerCallback   callback;

	public ImagePicker(String[] mimeTypes) {
		this.mimeTypes = mimeTypes;
	}

	public boolean hasStoragePermission(BaseActivity activity) {
		// When the permission is missing, the request is started and false is returned, so
		// pickImage does not launch the picker; nothing here launches it after the grant.
		if (!PermissionHelper.hasPermission(activity, 1)) {
			PermissionHelper.requestPermission(activity, 1, false);
			return false;
		}
		return true;
	}

	public void onActivityResult(final BaseActivity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == 988) {
			if (PermissionHelper.hasPermission(activity, 1)) {
				if (resultCode == Activity.RESULT_OK) {
	                // A null Intent or a missing Uri ends the pick without any callback, not even
	                // onStart.
	                Uri uri = null == data ? null : data.getData();
					if (uri != null) {
		            	new Base64ImageTask(activity, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
					}
				}
			}
		}
		// Cleared on every call, whatever the request code; any task already started keeps its own
		// reference.
		callback = null;
	}

	public void launchPicker(BaseActivity activity) {
		try {
			Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (mimeTypes.length == 1) {
                intent.setType(mimeTypes[0]);
            } else {
                intent.setType("*/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                }
            }
			activity.startActivityForResult(intent, 988);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void pickImage(BaseActivity activity, PickerCallback callback) {
    	this.callback = callback;
    	if (hasStoragePermission(activity)) {
    		launchPicker(activity);
    	}
    }

	private class Base64ImageTask extends AsyncTask<Uri, Void, String> {
        Base64ImageTask(BaseActivity activity, PickerCallback callback) {
           	this.activity = activity;
        	this.callback = callback;
    	}

        BaseActivity   activity;
        PickerCallback callback;

		@Override
		protected String doInBackground(Uri... params) {
			try {
				if (params != null && params[0] != null) {
		            String mimeType = activity.getContentResolver().getType(params[0]);
		            byte[] bytes    = readBytes(params[0]);
		            if (bytes != null) {
		            	// Base64.DEFAULT inserts line breaks every 76 characters, so the payload
		            	// in the data URI spans several lines.
		            	return "data:"+mimeType+";base64,"+Base64.encodeToString(bytes, Base64.DEFAULT);
		            }
		        }
	        } catch (Exception e) {
        		MallcommApplication.logException(e);
	        }
            return null;
		}

        byte[] readBytes(Uri uri) throws IOException {
            InputStream           inputStream           = activity.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                ByteArrayOutputStream byteBuffer            = new ByteArrayOutputStream();
	            int                   bufferSize            = 1024;
	            byte[]                buffer                = new byte[bufferSize];

	            int len = 0;
	            try {
	                // Copies in 1 KB chunks; the whole file is held in memory, and again in
	                // encoded form.
	                while ((len = inputStream.read(buffer)) != -1) {
	                    byteBuffer.write(buffer, 0, len);
	                }
	            } finally {
	                // The resolver's stream is closed whether the read ends or fails.
	                inputStream.close();
	            }
	            return byteBuffer.toByteArray();
			}
			return null;
        }

		@Override
        protected void onPreExecute() {
        	if (callback != null) {
    			callback.onStart();
    		}
        }

        @Override
        protected void onPostExecute(String image) {
            if (callback != null) {
                callback.onResult(image);
            }
            // References are dropped after delivery so the finished task does not keep the
            // activity reachable.
            activity = null;
			callback = null;
        }
	}

}
