/*
 * Exercises WebImageView.bindImageUrl against images served by the local CentreServer. The cases
 * are a successful load, a null URL, a failed load, and loading gated by PicassoImageLoader's
 * mobile data switch. Loads finish on other threads and reach the view through the paused main
 * looper, so waitFor alternates real sleeps with looper time. Each result is judged by the view's
 * drawable, by whether it came from the image_placeholder resource, and by whether a click
 * listener is set, which a failed load adds for retrying.
 */
package com.fenvaza.mallcomm.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import com.fenvaza.mallcomm.Helpers.PicassoImageLoader;
import com.mallcommapp.savills.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {
    /**
     * Base address of the image folder on the local server, built from its PORT constant.
     */
    private static final String IMAGES = "http://127.0.0.1:" + CentreServer.PORT + "/cms/images/";
    private WebImageView view;

    @Before
    public void setUp() {
        // Starts the local server before each test and binds into a fresh view, so no drawable or
        // listener carries over between tests.
        CentreServer.start();
        view = new WebImageView(RuntimeEnvironment.getApplication());
    }

    /** Lets the loader's threads finish and deliver on the main thread (its batches wait on the clock). */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep plus 100 ms of looper time, about 5 s of real time. If
        // the condition never holds it returns quietly, and the assertions after it report the
        // failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private boolean showsPlaceholder() {
        // Robolectric records which resource a drawable was created from. Comparing it with
        // image_placeholder tells the placeholder apart from a loaded image.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.image_placeholder;
    }

    @Test
    public void aRowImageLoadsFromTheServer() throws Exception {
        WebImageView.bindImageUrl(view, IMAGES + "store_1.png");
        // Both checks are needed, because being a BitmapDrawable alone does not rule out the
        // placeholder.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable && !showsPlaceholder());
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        // A successful load leaves no retry listener on the view.
        assertFalse(view.hasOnClickListeners());
    }

    /** The device's default network becomes one over the transport. */
    private static void connectOver(int transport) {
        // Builds capabilities with the given transport and the internet capability. It hands them
        // to each callback registered with the shadow ConnectivityManager, as a network change
        // would.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Each transport gets its own Network id, transport + 1: cellular (0) becomes 1 and
            // Wi-Fi (1) becomes 2, so the two look like different networks.
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(transport + 1), capabilities);
        }
        // Idling lets callbacks that posted work to the main thread run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withMobileDataSwitchedOffImagesLoadOnceWifiTakesOverFromMobileData() throws Exception {
        // With mobile data switched off, cellular connects first and Wi-Fi then takes over, so the
        // image is expected to load rather than fail.
        PicassoImageLoader.mobileDataSwitch.setValue(false);
        connectOver(NetworkCapabilities.TRANSPORT_CELLULAR);
        connectOver(NetworkCapabilities.TRANSPORT_WIFI);
        WebImageView.bindImageUrl(view, IMAGES + "over_wifi.png");
        // Stops at either outcome, a retry listener or a loaded bitmap, so the assertions below
        // tell which one happened.
        waitFor(() -> view.hasOnClickListeners() || (view.getDrawable() instanceof BitmapDrawable && !showsPlaceholder()));
        // The static switch is turned back on before asserting, so a failed assertion does not
        // leave it off for later tests.
        PicassoImageLoader.mobileDataSwitch.setValue(true);
        assertFalse(view.hasOnClickListeners());
        assertFalse(showsPlaceholder());
    }

    @Test
    public void noImageShowsThePlaceholder() {
        // A null URL shows the placeholder at once, without waiting on the looper.
        WebImageView.bindImageUrl(view, null);
        assertTrue(showsPlaceholder());
    }

    @Test
    public void aFailedLoadShowsThePlaceholderAndATapRetries() throws Exception {
        // This path is expected to fail on the server, and the failure is detected by the retry
        // click listener appearing.
        WebImageView.bindImageUrl(view, "http://127.0.0.1:" + CentreServer.PORT + "/cms/missing.png");
        waitFor(view::hasOnClickListeners);
        assertTrue(showsPlaceholder());
        assertTrue(view.hasOnClickListeners());
    }
}
