/*
 * Robolectric test of single sign-on after CentreServer starts. SsoManager.init loads which emails
 * sign in through a provider, and only the sso.example.com address qualifies here.
 * SsoLoginActivity, started from a host activity, opens the provider's login page in a browser
 * view. It runs the caller's callback only once the user comes back to it.
 */
package com.fenvaza.mallcomm.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mallcommapp.savills.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.CentreServer;

/** Single sign-on against the server replacement's settings and its stand-in provider page. */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginActivityTest {

    @Test
    public void singleSignOnOpensTheProvidersPageAndCallsBackOnReturn() throws Exception {
        CentreServer.start();
        SsoManager.init().execute();
        assertTrue(SsoManager.getInstance().isSsoEmail("jo@sso.example.com"));
        assertFalse(SsoManager.getInstance().isSsoEmail("alex.morgan@example.com"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] returned = new boolean[1];
        // The callback sets a flag the test can check; start only asks the host to start
        // SsoLoginActivity, which is then built from that recorded intent.
        SsoLoginActivity.start(host, "jo@sso.example.com", () -> returned[0] = true);
        ActivityController<SsoLoginActivity> sso = Robolectric.buildActivity(SsoLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // On setup the activity views the provider's login URL, built from url_uk_sso with a data
        // query parameter.
        Intent tab = shadowOf(sso.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.getDataString().startsWith(host.getString(R.string.url_uk_sso) + "/login?data="));
        // The URL is fetched directly to check that the provider page accepts the request and
        // names the email being signed in.
        String page = new String(new java.net.URL(tab.getDataString()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page.contains("Signed in as jo@sso.example.com"));
        assertFalse(returned[0]);
        // Pausing and resuming mimics leaving for the browser and coming back; the callback runs
        // only on this return, and the activity then finishes.
        sso.pause().resume();
        assertTrue(returned[0]);
        assertTrue(sso.get().isFinishing());
    }
}
