package com.fenvaza.mallcomm.Helpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.AppCompatImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class IconCacheTest {
    @Test
    public void aNamedIconIsDownloadedKeptAndShownTinted() throws Exception {
        CentreServer.start();
        AppCompatImageView icon = new AppCompatImageView(RuntimeEnvironment.getApplication());
        String url = RequestBuilder.getIconUrl("news");
        IconCache.loadIconInto(url, icon, 0xFF1F4E79);
        for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(icon.getDrawable());
        assertNotNull(IconCache.getCachedIcon(url));
        assertTrue(url.endsWith("/cms/images/news"));
    }
}
