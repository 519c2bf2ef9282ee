/*
 * Exercises DeveloperMode's logs and switches through the dialogs it shows. Each log is an
 * AlertDialog whose custom panel holds a WebView. The tests read the HTML loaded into that WebView
 * and call its JavaScript bridges by reflection, as the page's links would. DeveloperMode is a
 * shared singleton, and each test ends with it disabled so later tests see it off.
 */
package com.fenvaza.mallcomm.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Firebase.MyFirebaseMessagingService;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.directory.model.Centre;
import com.fenvaza.mallcomm.menu.ActionType;
import com.fenvaza.mallcomm.model.AccountType;
import com.fenvaza.mallcomm.prelogin.SignInTest;
import com.fenvaza.mallcomm.prelogin.splash.SplashActivity;
import com.fenvaza.mallcomm.tabs.announcement.Announcement;
import com.fenvaza.mallcomm.ui.settings.SettingsFragment;
import com.fenvaza.mallcomm.util.Timestamp;
import com.mallcommapp.savills.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class DeveloperModeTest {

    /**
     * Reads the newest dialog, so it must be called right after a log was shown; the WebView is
     * taken as the first child of the dialog's custom frame.
     */
    private static WebView findWebView() {
        android.view.ViewGroup custom = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(androidx.appcompat.R.id.custom);
        return (WebView) custom.getChildAt(0);
    }

    @Test
    public void inDeveloperModeTheNotificationAndPushLogsShowWhatCameAndReplayAPush() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DeveloperMode developer = DeveloperMode.getInstance();
        developer.enableDeveloperMode();
        developer.clearNotificationLog();
        // With the log cleared, showing it gives a toast with the empty-log text instead of a
        // dialog.
        developer.showNotificationLog(activity);
        assertEquals(activity.getString(R.string.dev_mode_empty_log), ShadowToast.getTextOfLatestToast());

        // An announcement with a daily schedule is logged at the current time; the log page must
        // then contain its title.
        developer.logNotification(new Announcement(new JSONObject("{\"id\": 7, \"title\": \"Weekend market\", \"schedule_config\": {\"frequency\": \"daily\"}}")), 0, Timestamp.now());
        developer.showNotificationLog(activity);
        assertTrue(shadowOf(findWebView()).getLastLoadDataWithBaseURL().data.contains("Weekend market"));

        // No intent action is set; the service reads only the extras, and the message id is what
        // the push log shows.
        Intent push = new Intent().putExtra("google.message_id", "m9").putExtra("title", "Car park closed").putExtra("message", "Use the north entrance.");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager shown = activity.getSystemService(NotificationManager.class);
        // Cancelling what the service posted makes sure the single notification counted later can
        // only come from the replayed push.
        shown.cancelAll();
        developer.showPushLog(activity);
        WebView log = findWebView();
        String page = shadowOf(log).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("message_id: m9"));
        // The key is the quoted argument of PushLog.open behind the Create Notification link. 14
        // is the length of "PushLog.open('", so the substring starts right after the quote and
        // stops before "')".
        String key = page.substring(page.indexOf("PushLog.open('") + 14, page.indexOf("')\">Create Notification"));
        Object bridge = shadowOf(log).getJavascriptInterface("PushLog");
        // The shadow returns only the registered bridge object, so its open method is found and
        // invoked by reflection; the notification it creates appears after the main looper idles.
        bridge.getClass().getMethod("open", String.class).invoke(bridge, key);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(shown).size());
        developer.disableDeveloperMode();
    }

    /** The newest call that the API log lists, as its Open button gives it. */
    private static String newestApiCall(BaseActivity activity) {
        // Opens the API log dialog, so findWebView afterwards sees that log and not an earlier
        // one.
        DeveloperMode.getInstance().showApiLog(activity);
        String page = shadowOf(findWebView()).getLastLoadDataWithBaseURL().data;
        // 13 is the length of "APILog.open('". indexOf takes the first entry on the page, which is
        // the newest call.
        return page.substring(page.indexOf("APILog.open('") + 13, page.indexOf("')\">Open"));
    }

    @Test
    public void inDeveloperModeTheApiLogListsTheCallsMadeOnTheMainThreadAndOpensOne() throws Exception {
        CentreServer.start();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DeveloperMode developer = DeveloperMode.getInstance();
        Centre centre = new Centre(MallcommApplication.getResInteger(R.integer.centreid), "", "");

        developer.enableDeveloperMode();
        // The call's log entry arrives through the main looper, hence the idle before reading the
        // log.
        assertTrue(Api.stores.getStores(centre, AccountType.ConsumersGuests).execute().isSuccess());
        shadowOf(Looper.getMainLooper()).idle();
        String guests = newestApiCall(activity);
        // Entries are full URLs that begin with the developer API base.
        assertTrue(guests, guests.startsWith(developer.getApiUrl()));
        // Requests run on workers; the log, which the main thread reads, takes their calls there.
        Thread worker = new Thread(() -> Api.stores.getStores(centre, AccountType.Consumers).execute());
        worker.start();
        worker.join();
        // Until the main looper runs, the worker's call has not reached the log, so the newest
        // entry is still the guests call.
        assertEquals(guests, newestApiCall(activity));
        shadowOf(Looper.getMainLooper()).idle();
        String url = newestApiCall(activity);
        // Only after the idle does the consumers call show up as a different, newer entry.
        assertFalse(url.equals(guests));
        Object bridge = shadowOf(findWebView()).getJavascriptInterface("APILog");
        bridge.getClass().getMethod("open", String.class).invoke(bridge, url);
        // Opening an entry starts an activity whose data is that URL.
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        developer.disableDeveloperMode();
    }

    @Test
    public void theApiLogPrettyPrintsACallsJsonWithItsColoursWhole() throws Exception {
        MainActivityTest.signInAsGuest();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DeveloperMode developer = DeveloperMode.getInstance();
        developer.enableDeveloperMode();
        // The default dashboard's JSON holds the colour value the pretty print must keep whole.
        assertTrue(Api.DashboardRemote.fetchDefault().execute().isSuccess());
        shadowOf(Looper.getMainLooper()).idle();
        String url = newestApiCall(activity);
        AlertDialog log = (AlertDialog) ShadowDialog.getLatestDialog();
        Object bridge = shadowOf(findWebView()).getJavascriptInterface("APILog");
        bridge.getClass().getMethod("prettyPrint", String.class).invoke(bridge, url);
        // Idles and sleeps up to 500 times 20 ms, about ten seconds, until a new dialog replaces
        // the log dialog.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == log; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String page = shadowOf(findWebView()).getLastLoadDataWithBaseURL().data;
        // The page is decoded from HTML before matching, so colour markup around the key and the
        // value doesn't split the expected text.
        assertTrue(page, Html.fromHtml(page, Html.FROM_HTML_MODE_LEGACY).toString().contains("\"colour\": \"#1F4E79\""));
        developer.disableDeveloperMode();
    }

    /**
     * Clicks the given row of the newest list dialog, passing the row as both position and id.
     */
    private static void pick(int entry) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
    }

    @Test(timeout = 60000)
    public void tenTapsOnTheSettingsVersionOpenDeveloperModeWhoseServerAddressesTheAppThenCalls() {
        MainActivity main = MainActivityTest.startAsGuest();
        assertTrue(ActionType.SETTINGS.perform(ActionType.SETTINGS.toHandler(), null, 0, 0));
        // The version label is found inside the settings screen once that screen is the active
        // one.
        SignInTest.waitFor(() -> main.getActiveScreen() instanceof SettingsFragment);
        TextView version = main.getActiveScreen().getView().findViewById(R.id.settings_version);
        assertEquals("Version 1.0", version.getText().toString());
        // Ten clicks on the version enable developer mode and show its menu, whose rows pick
        // selects.
        for (int i = 0; i < 10; i++) version.performClick();
        assertTrue(DeveloperMode.getInstance().isEnabled());

        // Row 3 opens the server form; its second field is the API address.
        pick(3);
        AlertDialog servers = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) ((ViewGroup) servers.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("http://localhost:18765/api/v1");
        // Saving the servers restarts the app at SplashActivity.
        servers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A call made with the new address is logged, so the API log (row 0) must list a stores
        // URL under it.
        Api.stores.getStores(new Centre(1, "", ""), AccountType.ConsumersGuests).execute();
        shadowOf(Looper.getMainLooper()).idle();
        version.performClick();
        pick(0);
        assertTrue(shadowOf(findWebView()).getLastLoadDataWithBaseURL().data.contains("'http://localhost:18765/api/v1/stores/list?data="));

        // Each click on the version shows the menu again; row 4 turns developer mode off.
        version.performClick();
        pick(4);
        assertFalse(DeveloperMode.getInstance().isEnabled());
        // Once developer mode is off, RequestBuilder builds URLs on the test's default base again,
        // not on the address typed earlier.
        assertTrue(new RequestBuilder().buildUrl("stores/list").startsWith("http://127.0.0.1:18765/api/v1/stores/list?"));
    }
}
