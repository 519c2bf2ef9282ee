/*
 * Checks that the app-wide IntegrationManager ties the HID integration's on or off state to a view
 * it is given, and that pausing MainActivity stops that integration. A guest session and a set-up
 * activity come first, because the pause under test goes through the activity's lifecycle.
 */
package com.fenvaza.mallcomm.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.integrations.hid.HidStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntegrationManagerTest {
    @Test
    public void theAppsHidMobileAccessIsBoundToItsViewAndPausingTheMainScreenStopsIt() {
        MainActivityTest.signInAsGuest();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        IntegrationManager integrations = IntegrationManager.getInstance();
        HidStandIn hid = (HidStandIn) integrations.getHidIntegration();
        View access = new View(context);
        // The view is attached before start so that the start has a view whose content description
        // it can set.
        integrations.attachView(context, access);
        hid.start(context);
        assertEquals("Mobile access on", access.getContentDescription());

        // Pausing the activity, not the integration, must turn it off, and the same view then
        // reads off.
        main.pause();
        assertFalse(hid.isStarted());
        assertEquals("Mobile access off", access.getContentDescription());
        assertTrue(integrations.getPaymentsIntegration() != null);
    }
}
