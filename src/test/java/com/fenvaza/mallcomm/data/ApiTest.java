/*
 * Exercises the Api request objects against the local CentreServer, which the @Before method
 * starts for each test. The guest test follows the sign-in order the app needs. It lists the
 * centre's guest stores, logs in as a guest of the first, and stores the returned profile and
 * account in AppState. Only then does it make the authenticated calls for the profile, a
 * category's stream and a store's details. The second test shows that authProfile's answer hinges
 * on the profile's mobileNumber.
 */
package com.fenvaza.mallcomm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.directory.model.Centre;
import com.fenvaza.mallcomm.model.AccountType;
import com.fenvaza.mallcomm.model.ConfiguredStore;
import com.fenvaza.mallcomm.model.Store;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.responses.AccountsResponse;
import com.fenvaza.mallcomm.responses.Changes;
import com.fenvaza.mallcomm.responses.StoresResponse;
import com.mallcommapp.savills.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Before
    public void startServer() {
        CentreServer.start();
    }

    @Test
    public void aGuestSignsInAndReadsTheCentreThroughTheApi() {
        // The centre id comes from the app's integer resources, and the other two constructor
        // strings are left empty.
        Centre centre = new Centre(MallcommApplication.getResInteger(R.integer.centreid), "", "");
        ApiResult<StoresResponse> stores = Api.stores.getStores(centre, AccountType.ConsumersGuests).execute();
        assertTrue(stores.isSuccess());
        Store guestStore = stores.getData().stores.get(0);
        assertEquals(AccountType.ConsumersGuests, guestStore.accountType);

        AccountsResponse guest = Api.accounts.guestLogin(centre, guestStore.getId()).execute().getData();
        assertTrue(guest.summary.id > 0);
        assertEquals(guestStore.getId(), guest.accounts.get(0).accountId);
        AppState state = AppState.getInstance();
        // Later requests take their credentials from AppState, so both fields must be set before
        // authProfile.
        state.profile = guest.summary;
        state.account = guest.accounts.get(0);

        assertEquals(guest.summary.id, Api.accounts.authProfile().execute().getData().summary.id);
        Changes news = Api.StreamRemote.fetchByCategory(100, 0L).execute().getData();
        assertFalse(news.getItems().isEmpty());
        // Every item fetched for category 100 must belong to it, so none leak in from other
        // categories.
        for (StreamItem item : news.getItems()) {
            assertEquals(100, item.categoryId);
        }
        ConfiguredStore coffee = Api.LocalDetailsLoader.load(20).execute().getData();
        assertEquals("Corner Coffee", coffee.storeName);
        assertEquals(7, coffee.configs.openingTimes.size());
    }

    @Test
    public void theSessionCarriesTheStoredPasswordWhichTheServerChecks() {
        AppState state = AppState.getInstance();
        state.profile = new UserProfile();
        state.profile.id = 1;
        state.profile.mobileNumber = "not the password";
        // With a value the server does not accept for profile 1, the result reports unauthorised
        // instead of carrying data.
        assertTrue(Api.accounts.authProfile().execute().isUnauthorised());

        state.profile.mobileNumber = "Riverside1!";
        AccountsResponse alex = Api.accounts.authProfile().execute().getData();
        assertEquals("alex.morgan@example.com", alex.summary.email);
        assertEquals(2, alex.accounts.size());
    }
}
