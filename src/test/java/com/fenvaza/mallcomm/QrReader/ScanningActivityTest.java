/*
 * Robolectric tests of ScanningActivity, each started through startFor so it has a calling
 * activity to return a result to. The first test starts CentreServer, grants the camera permission
 * and pushes decoded frames straight into the ZBarScannerView. It then checks three things: only a
 * QR frame finishes the activity, deliverResult turns the result back into the scanned text, and
 * the started WebViewActivity carries a Base64 data parameter that the server renders as a page.
 * The second test covers a denied camera and a back press.
 */
package com.fenvaza.mallcomm.QrReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {

    /**
     * The caller's component is set on the shadow before setup() drives create, start and resume,
     * so the activity has a calling activity from its first callback onward.
     */
    private static ActivityController<ScanningActivity> startFor(BaseActivity caller, Intent intent) {
        ActivityController<ScanningActivity> controller = Robolectric.buildActivity(ScanningActivity.class, intent);
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        return controller.setup();
    }

    @Test
    public void afterTheCameraIsAllowedAQrCodeIsReturnedAndOpensTheQrReaderPage() throws Exception {
        // The page opened at the end of this test is read from this local server, so it must be
        // running before the activity builds its URL.
        CentreServer.start();
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Intent intent = new Intent(caller, ScanningActivity.class).putExtra("categoryName", "Scan & Win").putExtra("categoryid", 120);
        ActivityController<ScanningActivity> controller = startFor(caller, intent);
        ScanningActivity scanning = controller.get();
        // setup() alone has already made the camera request, and request code 0 is the code passed
        // back below.
        ShadowActivity.PermissionsRequest asked = shadowOf(scanning).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // Calling onRequestPermissionsResult does not change what permission checks report, so the
        // grant is also applied on the application shadow; the pause and resume then run onResume
        // again with the camera allowed.
        shadowOf(scanning.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanning.onRequestPermissionsResult(0, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        // The scanner is taken as the first child of the content view, so this relies on it being
        // the activity's whole layout.
        ZBarScannerView camera = (ZBarScannerView) ((ViewGroup) scanning.findViewById(android.R.id.content)).getChildAt(0);
        // An EAN13 frame must leave the activity running; idling the main looper lets any posted
        // handling happen before the check.
        camera.onFrameDecoded("5012345678900", BarcodeFormat.EAN13);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanning.isFinishing());
        camera.onFrameDecoded("https://riverside.example/win?c=746&r=9", BarcodeFormat.QRCODE);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scanning.isFinishing());
        String[] scanned = new String[1];
        // deliverResult gets the code and intent the activity set, as a caller's onActivityResult
        // would, and only onScanned is expected to fire.
        ScanningActivity.deliverResult(shadowOf(scanning).getResultCode(), shadowOf(scanning).getResultIntent(), new ScanningActivity.ScanResultCallback() {
            public void onScanned(String result) { scanned[0] = result; }
            public void onCancelled(String cause) { }
        });
        assertEquals("https://riverside.example/win?c=746&r=9", scanned[0]);
        Intent page = shadowOf(scanning).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Scan & Win", page.getStringExtra("title"));
        // The data parameter is URL-safe Base64 of a query built from the server's qr_reader URL,
        // the categoryid extra (120) and the scanned text percent-encoded, so its ? & = stay
        // inside qr_code.
        String query = new String(Base64.decode(Uri.parse(page.getStringExtra("url")).getQueryParameter("data"), Base64.URL_SAFE));
        assertTrue(query, query.contains("baseURL=http://127.0.0.1:18765/cms/qr_reader&categoryid=120&qr_code=https%3A%2F%2Friverside.example%2Fwin%3Fc%3D746%26r%3D9"));
        String shown = new String(new URL(page.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page shows the scanned text HTML-escaped, which is why & appears as &amp;.
        assertTrue(shown, shown.contains("Category 120: you scanned https://riverside.example/win?c=746&amp;r=9"));
    }

    @Test
    public void aRefusedCameraClosesWithoutAResultAndBackingOutCancels() {
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ScanningActivity refused = startFor(caller, new Intent(caller, ScanningActivity.class)).get();
        // A denial finishes the activity without setting any result intent.
        refused.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getResultIntent());

        // With the permission already granted, the second instance passes the permission step, so
        // the back press is what ends it.
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanningActivity backedOut = startFor(caller, new Intent(caller, ScanningActivity.class)).get();
        backedOut.onBackPressed();
        // The back press sets RESULT_CANCELED with "cancelled" stored under resultKey.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backedOut).getResultCode());
        assertEquals("cancelled", shadowOf(backedOut).getResultIntent().getStringExtra(ScanningActivity.resultKey));
    }
}
