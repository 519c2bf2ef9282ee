/*
 * Checks region handling for a build with a single region: the region button is hidden, and
 * toggling changes nothing and says nothing. Also checks that DeveloperMode's server addresses
 * replace the UK region's URLs only while developer mode is on, and that the US URLs stay as
 * built.
 */
package com.fenvaza.mallcomm.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.fenvaza.mallcomm.Helpers.RegionManager.Region;
import com.mallcommapp.savills.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void thisBuildsSingleRegionHidesTheRegionButtonAndKeepsItsRegion() {
        Button button = new Button(context);
        RegionManager.setupRegionButton(button);
        assertEquals(View.GONE, button.getVisibility());

        boolean[] answered = {false};
        // A plain array lets the lambda record whether it ran.
        RegionManager.toggleRegion(context, result -> answered[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the main looper has run, toggleRegion has neither called back nor shown a
        // toast.
        assertFalse(answered[0]);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(Region.UK, RegionManager.getInstance().getCountryCode());
        // setCountryCode is expected to return UK although US was asked for, and the region stays
        // UK.
        assertEquals(Region.UK, RegionManager.getInstance().setCountryCode(Region.US));
    }

    @Test
    public void tenTapsUnlockDeveloperServersForTheUkRegionOnlyUntilDisabled() {
        DeveloperMode developer = DeveloperMode.getInstance();
        // Starts from disabled, so the tap count below begins from an off state.
        developer.disableDeveloperMode();
        // Nine taps are not enough; the tenth enables developer mode.
        for (int tap = 0; tap < 9; tap++) developer.registerTap();
        assertFalse(developer.isEnabled());
        developer.registerTap();
        assertTrue(developer.isEnabled());

        // The first three addresses are read back below as the API, plugins and payments bases.
        developer.setUrls("http://127.0.0.1:18766/api/v1", "http://127.0.0.1:18766/plugins", "http://127.0.0.1:18766/payments", "http://127.0.0.1:18766/food");
        assertEquals("http://127.0.0.1:18766/api/v1", Region.UK.getApiUrl());
        // Payments gets /test appended. buildUrl joins the plugins base and the path and adds a
        // trailing slash, so "/shop" ends in plugins/shop/.
        assertEquals("http://127.0.0.1:18766/payments/test", Region.UK.getPaymentsUrl());
        assertEquals("http://127.0.0.1:18766/plugins/shop/", Region.UK.buildUrl("/shop"));
        // The US payments URL still comes from its string resource while developer mode is on.
        assertEquals(context.getString(R.string.url_us_payments), Region.US.getPaymentsUrl());

        // Disabling developer mode brings the UK URLs back to their string resources.
        developer.disableDeveloperMode();
        assertEquals(context.getString(R.string.url_uk_api), Region.UK.getApiUrl());
        assertEquals(context.getString(R.string.url_uk_payments), Region.UK.getPaymentsUrl());
    }
}
