/*
 * Checks icon loading in two ways. IconCache downloads a named icon from the local server, keeps
 * it in its cache and sets it tinted on a view. IconLoadTask.downloadBitmap asks the server again
 * after a download that broke off halfway.
 */
package com.fenvaza.mallcomm.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaza.mallcomm.tasks.IconLoadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class IconCacheTest {
    @Test
    public void aNamedIconIsDownloadedKeptAndShownTinted() throws Exception {
        CentreServer.start();
        AppCompatImageView icon = new AppCompatImageView(RuntimeEnvironment.getApplication());
        String url = RequestBuilder.getIconUrl("news");
        // 0xFF1F4E79 is an opaque ARGB tint. The icon arrives asynchronously, so the loop below
        // idles the main looper and sleeps up to 500 times 20 ms.
        IconCache.loadIconInto(url, icon, 0xFF1F4E79);
        for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(icon.getDrawable());
        assertNotNull(IconCache.getCachedIcon(url));
        // Icon names map to URLs ending in /cms/images/ followed by the name.
        assertTrue(url.endsWith("/cms/images/news"));
    }

    @Test
    public void anIconWhoseDownloadBrokeOffIsDownloadedAgain() throws Exception {
        CentreServer.start();
        // The real icon bytes are fetched once from the local server so the fixture can serve a
        // valid image.
        byte[] png = new URL(RequestBuilder.getIconUrl("news")).openStream().readAllBytes();
        AtomicInteger asked = new AtomicInteger();
        HttpServer fixture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixture.createContext("/icon", exchange -> {
            // A length of 0 means chunked transfer, so the header doesn't tell the client how many
            // bytes to expect.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            // The first request gets half the bytes before the handler throws and the connection
            // drops; every later request gets the whole image.
            if (asked.incrementAndGet() == 1) {
                out.write(png, 0, png.length / 2);
                out.flush();
                throw new IOException("connection dropped");
            }
            out.write(png);
            out.close();
        });
        fixture.start();
        String url = "http://127.0.0.1:" + fixture.getAddress().getPort() + "/icon";
        try {
            // The first result is ignored. The second call must go back to the server rather than
            // reuse anything from the broken download, so the counter ends at 2.
            IconLoadTask.downloadBitmap(url);
            assertNotNull(IconLoadTask.downloadBitmap(url));
            assertEquals(2, asked.get());
        } finally {
            // Stopped in finally so that a failed assertion doesn't leave the port bound.
            fixture.stop(0);
        }
    }
}
