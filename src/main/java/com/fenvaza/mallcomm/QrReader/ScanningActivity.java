/*
 * Scans QR codes with a ZBar camera view and returns the scanned text to the activity that
 * launched it for a result. When started with extras, it also opens a web view on the region's CMS
 * qr_reader page, passing the category and the encoded code. onCreate requests camera permission,
 * and the scanner view is built only once permission is granted; onResume starts the camera and
 * onPause stops it. deliverResult turns the returned intent into ScanResultCallback calls.
 */
package com.fenvaza.mallcomm.QrReader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvaza.mallcomm.ApiUrls;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RegionManager;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.Helpers.ScreenTracker;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.WebViewActivity;
import com.fenvaza.mallcomm.permissions.PermissionHelper;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScanningActivity extends Activity implements ZBarScannerView.ResultHandler {
    /**
     * One extra key carries both the scanned content and the cancel reason.
     */
    public static String resultKey = "KEY_RESULT";

    public interface ScanResultCallback {
        void onScanned(String result);

        void onCancelled(String cause);
    }

    private ZBarScannerView scanner;
    private String qrReaderUrl;
    private String categoryName;
    private int categoryId;

    /**
     * Nothing is called when data or its extras are null, for example when the activity finished
     * after a denied permission without setting a result.
     */
    public static void deliverResult(int resultCode, Intent data, ScanResultCallback callback) {
        if (callback == null) return;
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (resultCode == RESULT_OK) {
                    callback.onScanned(extras.getString(resultKey, ""));
                } else {
                    callback.onCancelled(extras.getString(resultKey, ""));
                }
            }
        }
    }

    /**
     * No extras are passed, so qrReaderUrl stays null and no web view opens; onCreate continues
     * because there is a calling activity.
     */
    public static void launch(final BaseActivity activity, final int requestCode) {
        Intent scanIntent = new Intent(activity, ScanningActivity.class);
        activity.startActivityForResult(scanIntent, requestCode);
    }

    /**
     * Scan callback. Only codes whose format matches BarcodeFormat.QRCODE are accepted; any other format
     * restarts scanning so the user can try again.
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            if (rawResult.getBarcodeFormat().equals(BarcodeFormat.QRCODE)) {
                String scanned = rawResult.getContents();

                if (qrReaderUrl != null) {
                    RequestBuilder requestBuilder = new RequestBuilder(this);
                    // The empty endpoint makes the params carry the target: baseURL, categoryid,
                    // and the scanned text, URL-encoded as qr_code.
                    String urlWithParams = requestBuilder.buildUrl("", "baseURL=" + qrReaderUrl, "categoryid=" + categoryId, "qr_code=" + RequestBuilder.urlEncode(scanned));

                    WebViewActivity.open(this, urlWithParams, categoryName);
                }

                // The result is returned to the caller even when the web view was also opened.
                setScanResult(true, scanned);
                finish();
            } else {
                if (scanner != null)
                    scanner.resumeCameraPreview(this);
            }
        } catch (Exception ex) {
            MallcommApplication.logException(ex);
            // An exception is reported to the caller as a cancellation that carries the message.
            setScanResult(false, "Exception: " + ex.getMessage());
            finish();
        }
    }

    /**
     * Called either from onCreate when permission is already held or from the permission callback;
     * until then scanner is null and onResume and onPause skip the camera.
     */
    public void initScanner() {
        Logger.log(ScanningActivity.class.getSimpleName(), "Initialize scanner view");
        scanner = new ZBarScannerView(this);
        Logger.log(ScanningActivity.class.getSimpleName(), "setContentView");
        setContentView(scanner);
        setTitle(categoryName);
        ApiUrls.logSegue(this, ItemFlags.segue_qr_reader, categoryId);
        ScreenTracker.track(this);
    }

    /**
     * Without a calling activity, for example after a plain start, no result is set.
     */
    public void setScanResult(boolean success, String result) {
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra(resultKey, result);
            setResult(success ? RESULT_OK : RESULT_CANCELED, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before the activity finishes
        setScanResult(false, "cancelled");
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(ScanningActivity.class.getSimpleName(), "onCreate");
        final Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Set only when the intent has extras, built as the region's CMS URL plus
                // "/qr_reader".
                qrReaderUrl = RegionManager.getInstance().getCountryCode().getCmsUrl() + "/qr_reader";
                categoryName = extras.getString("categoryName");
                categoryId = extras.getInt("categoryid");
                Logger.log(ScanningActivity.class.getSimpleName(), qrReaderUrl);
                Logger.log(ScanningActivity.class.getSimpleName(), categoryName + " " + categoryId);
            }
        }
        // The activity finishes at once unless it was started for a result or received extras.
        final boolean ok = getCallingActivity() != null || qrReaderUrl != null;
        if (ok) {
            // Request code 0 is matched again in onRequestPermissionsResult.
            if (PermissionHelper.hasPermission(this, 0)) {
                initScanner();
            } else {
                PermissionHelper.requestPermission(this, 0);
            }
        } else finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(ScanningActivity.class.getSimpleName(), "onPause");
        if (scanner != null)
            scanner.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Exactly one granted result is required; otherwise the activity finishes without a
            // result, so deliverResult calls nothing.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initScanner();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(ScanningActivity.class.getSimpleName(), "onResume");
        // Scanner is still null while permission is pending, so the camera starts only on a resume
        // after initScanner.
        if (scanner != null) {
            scanner.setResultHandler(this);
            scanner.startCamera();
        }
    }
}
