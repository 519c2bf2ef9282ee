/*
 * Keeps developer mode as one shared instance: an on/off flag and four server URLs stored in the
 * region preferences, plus in-memory logs of API calls, push messages and scheduled notifications.
 * Callers feed registerTap until ten taps switch the mode on. While it is on, the log methods
 * record entries, and the show methods render each log as HTML in a full-screen dialog WebView.
 * JavaScript bridges in those dialogs let buttons open, email, pretty-print or replay entries.
 * Disabling restores the default URLs and resets the session, but the logs stay in memory until
 * the process ends or, for notifications, until they are cleared.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Firebase.MyFirebaseMessagingService;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.query.StringUtils;
import com.fenvaza.mallcomm.tabs.announcement.Announcement;
import com.fenvaza.mallcomm.util.Timestamp;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class For Allowing The user to change servers,
 * and examine the API log etc.
 */
public class DeveloperMode
{

    /**
     * Preference keys read by the constructor and written by the setters. Because getPreferences
     * delegates to RegionManager, they sit in the same file as the region settings.
     */
    private static String enabledKey = "DeveloperMode.Enabled";
    private static String apiUrlKey = "DeveloperMode.Current.Api";
    private static String pluginsUrlKey = "DeveloperMode.Current.Plugins";
    private static String paymentsUrlKey = "DeveloperMode.Current.Payments";
    private static String foodOrderingUrlKey = "DeveloperMode.Current.FoodOrdering";

    /**
     * Mirrors the enabledKey preference. enableDeveloperMode and disableDeveloperMode always
     * change the field and the preference together.
     */
    private boolean enabled;
    /**
     * Lives only in memory, so a new process starts counting from zero. It counts only while the
     * mode is off and goes back to 0 on disable.
     */
    private int tapCount = 0;
    /**
     * Cached copies of the stored URLs. The setters commit the preference first and then update
     * these fields, so the getters never read disk.
     */
    private String apiUrl, pluginsUrl, paymentsUrl, foodOrderingUrl;
    /**
     * Null until the first logApiCall made while enabled, and the show method treats null as
     * empty. Keys are timestamp strings and values are the logged URL and data. The map holds at
     * most 50 entries.
     */
    private LinkedHashMap<String, String> apiLog;
    /**
     * Null until the first push is logged while enabled. Keys are date-time strings and the map
     * holds at most 20 messages.
     */
    private LinkedHashMap<String, RemoteMessage> pushLog;
    /**
     * Keyed by "announcement id [type]". It has no size cap and is emptied only by
     * clearNotificationLog.
     */
    private LinkedHashMap<String, NotificationEntry> notificationLog;

    /**
     * Class has a Singleton pattern,
     * use getInstance() to get the reference
     * to the DeveloperMode Instance
     */
    private DeveloperMode()
    {
        // Each value is read once, here. A value that other code later writes under these keys is
        // not seen by the fields until a new instance exists in a new process. Missing keys fall
        // back to the UK URL resources.
        this.enabled = getPreferences().getBoolean(enabledKey, false);
        this.apiUrl  = getPreferences().getString(apiUrlKey, MallcommApplication.getStringResource(R.string.url_uk_api));
        this.pluginsUrl = getPreferences().getString(pluginsUrlKey, MallcommApplication.getStringResource(R.string.url_uk_plugins));
        this.paymentsUrl = getPreferences().getString(paymentsUrlKey, MallcommApplication.getStringResource(R.string.url_uk_payments));
        this.foodOrderingUrl = getPreferences().getString(foodOrderingUrlKey, MallcommApplication.getStringResource(R.string.url_uk_food_ordering));
    }

    /**
     * @return the reference to the Singleton Implementation.
     */
    public static DeveloperMode getInstance()
    {
        // InstanceHolder is loaded on the first call, so the constructor's preference and resource
        // reads happen then and not when DeveloperMode itself loads.
        return InstanceHolder.instance;
    }

    /**
     * @return a reference to the SharedPreferences
     * that this class uses.
     */
    public static SharedPreferences getPreferences()
    {
        return RegionManager.getPreferences();
    }

    /**
     * @param url a String representation of a URL that you expect to contain the
     *            Host Server Name in a valid Format
     * @return true if the URL was valid, otherwise false.
     */
    public static boolean isValidUrl(String url)
    {
        try
        {
            // The URL constructor throws for a missing or unknown protocol. The catch turns that
            // into false.
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            return host != null && host.length() > 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param string a String
     * @return the string provided, HTML-escaped, if it is not null,
     * otherwise the String '(null)' is returned.
     */
    @NonNull
    private static String orNullText(@Nullable String string)
    {
        return TextUtils.htmlEncode(StringUtils.defaultIfNull(string, "(null)"));
    }

    /**
     * @param string a String
     * @return the string escaped for a single-quoted script string that sits in an HTML attribute:
     * script-escaped first, then HTML-escaped.
     */
    @NonNull
    private static String scriptText(@NonNull String string)
    {
        // The text goes inside a single-quoted script string inside a double-quoted onclick
        // attribute. The browser first HTML-decodes the attribute and then parses the result as
        // script. So script escaping must happen first: backslashes before quotes, so that the
        // added backslashes are not themselves doubled. HTML escaping comes last, so that a double
        // quote becomes &quot; and cannot end the attribute.
        return TextUtils.htmlEncode(string.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r"));
    }

    public void clearNotificationLog()
    {
        // The map exists only once a notification has been logged. Clearing keeps the same map, so
        // later entries go into it.
        if(notificationLog != null)
        {
            notificationLog.clear();
        }
    }

    /**
     * Counts taps while developer mode is off,
     * enabling it after ten taps.
     */
    public void registerTap()
    {
        Logger.log("DeveloperMode", "clickOn()");
        // Taps made while enabled are ignored and not counted. For example, the tenth tap makes
        // tapCount 10, which meets the limit and enables the mode; every tap after that is ignored
        // because isEnabled is now true.
        if(!isEnabled())
        {
            tapCount++;
            Logger.log("DeveloperMode", "conts: " + tapCount);
            if(tapCount >= 10)
            {
                enableDeveloperMode();
            }
        }
    }

    /**
     * Switches off Developer Mode,
     * restores the default URLs and displays a Toast.
     */
    public void disableDeveloperMode()
    {
        enabled = false;
        // commit writes synchronously, so the flag is stored before the URLs are reset and the
        // session is cleared.
        getPreferences().edit().putBoolean(enabledKey, false).commit();
        // Passes the UK default resources through setUrls, which stores them in the preferences
        // and in the fields.
        setUrls(MallcommApplication.getStringResource(R.string.url_uk_api), MallcommApplication.getStringResource(R.string.url_uk_plugins), MallcommApplication.getStringResource(R.string.url_uk_payments), MallcommApplication.getStringResource(R.string.url_uk_food_ordering));
        Toast.makeText(MallcommApplication.getAppContext(), "Developer Mode Disabled", Toast.LENGTH_SHORT).show();
        // Resetting the count means turning the mode back on takes ten fresh taps.
        // SessionResetter.reset runs only after the default URLs are back in place.
        tapCount = 0;
        SessionResetter.reset();
    }

    /**
     * Shows the contents of the API Log
     */
    public void showApiLog(@NonNull final BaseActivity activity)
    {
        // Null means nothing has been logged while enabled in this process. In that case, or when
        // the log is empty, only a toast appears.
        if(apiLog == null || apiLog.size() == 0)
        {
            Toast.makeText(activity, R.string.dev_mode_empty_log, Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                WebView webView = new WebView(activity);
                WebSettings webSettings = webView.getSettings();
                // JavaScript has to be on because every button's onclick calls into the APILog
                // bridge.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");

                ApiLogBridge bridge = new ApiLogBridge(this, activity);
                // The name must match the "APILog." prefix used in the onclick strings built
                // below.
                webView.addJavascriptInterface(bridge, "APILog");

                StringBuilder sb = new StringBuilder();
                sb.append("<html><body>");
                sb.append("<style>\n" +
                        ".button {\n" +
                        "    background-color: #4CAF50;\n" +
                        "    border: none;\n" +
                        "    color: white;\n" +
                        "    padding: 8px 16px;\n" +
                        "    text-align: center;\n" +
                        "    text-decoration: none;\n" +
                        "    display: inline-block;\n" +
                        "    font-size: 12px;\n" +
                        "    margin: 4px 2px;\n" +
                        "    cursor: pointer;\n" +
                        "}\n" +
                        "p.round {\n" +
                        "    border: 2px solid #4CAF50;\n" +
                        "    border-radius: 4px;\n" +
                        "    padding: 4px 4px;\n" +
                        "}" +
                        "</style>");
                // Group 1 is a run of lowercase letters, digits, dots, slashes, colons and hyphens
                // that ends in "/v". Group 2 is the lowercase letters, digits, dots and colons
                // straight after it. Group 3 is the rest up to whitespace.
                final String regEx = "([a-z.\\/:\\d-]*\\/v)([a-z.:\\d]*)(\\S*)";
                List<String> keys = new ArrayList<>(apiLog.keySet());
                // LinkedHashMap iterates in insertion order, so reversing the keys lists the
                // newest call first.
                Collections.reverse(keys);
                for(String key : keys)
                {
                    String data = apiLog.get(key);
                    // For display only, everything after "data=" is cut off, keeping the marker
                    // itself. The buttons below still read the full entry from apiLog.
                    if(data.contains("data="))
                    {
                        data = data.substring(0, (data.indexOf("data=") + 5));
                    }

                    // Traced for "srv/v2/items?k=1": group 1 is "srv/v", group 2 is "2" and group
                    // 3 is "/items?k=1". So api is "srv/v2", version is "2" and path is
                    // "/items?k=1".
                    String api = data.replaceAll(regEx, "$1$2");

                    String version = data.replaceAll(regEx, "$2");
                    String path = data.replaceAll(regEx, "$3");

                    // From "/items?k=1" this gives "items", which becomes the email subject. A
                    // path without '?' makes indexOf return -1, so substring throws. The outer
                    // catch then ends the method without showing a dialog.
                    String pathEnd = path.substring(1, path.indexOf("?"));

                    // Every shown string is HTML-encoded. The buttons carry the full logged entry,
                    // not the shortened display text, so pretty print, open and email all act on
                    // the complete URL and data.
                    sb.append("<p class=\"round\">")
                            .append(TextUtils.htmlEncode(key))
                            .append("<br>")
                            .append(TextUtils.htmlEncode(api))
                            .append("<br>")
                            .append(TextUtils.htmlEncode(path))
                            .append("<br>")
                            .append("<button type=\"button\" class=\"button\" onclick=\"APILog.prettyPrint('")
                            .append(scriptText(apiLog.get(key)))
                            .append("')\">Pretty Print</button>")
                            .append("<button type=\"button\" class=\"button\" onclick=\"APILog.open('")
                            .append(scriptText(apiLog.get(key)))
                            .append("')\">Open</button>")
                            .append("<button type=\"button\" class=\"button\" onclick=\"APILog.email('")
                            .append(scriptText(pathEnd))
                            .append("', '")
                            .append(scriptText(apiLog.get(key)))
                            .append("')\">Email</button>")
                            .append("</p>");
                }
                sb.append("</body></html>");
                // The page is built in memory and given with a null base URL, so it has no origin
                // to resolve relative links against.
                webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);

                builder.setView(webView);
                builder.setCancelable(true);

                AlertDialog alertDialog = builder.show();
                // Resizing happens after show(), once the dialog's window exists, so the WebView
                // fills the screen instead of the default dialog width.
                alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            }
            catch(Exception e)
            {
                // Any failure while building or showing the dialog is only printed, and no dialog
                // appears.
                e.printStackTrace();
            }
        }

    }


    /**
     * Shows the contents of the Push Notification Log
     */
    public void showPushLog(@NonNull final BaseActivity activity)
    {
        // Same rule as the API log: a null or empty push log gives just a toast.
        if(pushLog == null || pushLog.size() == 0)
        {
            Toast.makeText(activity, R.string.dev_mode_empty_log, Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                WebView webView = new WebView(activity);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");

                // The bridge looks the key up in pushLog at click time. If the entry has been
                // evicted since the page was built, it finds null and does nothing. Otherwise it
                // hands the stored message to the running messaging service's processMessage, and
                // only when getInstance returns a service.
                Object bridge = new Object()
                {
                    @JavascriptInterface
                    public void open(String key)
                    {
                        RemoteMessage msg = pushLog.get(key);
                        if(msg != null)
                        {
                            Logger.log("PushLog", "open: " + msg.getMessageId());
                            try
                            {
                                MyFirebaseMessagingService service = MyFirebaseMessagingService.getInstance();
                                if(service != null)
                                {
                                    service.processMessage(msg);
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                // The name must match the "PushLog." prefix in the Create Notification buttons.
                webView.addJavascriptInterface(bridge, "PushLog");

                StringBuilder sb = new StringBuilder();
                sb.append("<html><body>");
                sb.append("<style>\n" +
                        ".button {\n" +
                        "    background-color: #4CAF50;\n" +
                        "    border: none;\n" +
                        "    color: white;\n" +
                        "    padding: 8px 16px;\n" +
                        "    text-align: center;\n" +
                        "    text-decoration: none;\n" +
                        "    display: inline-block;\n" +
                        "    font-size: 12px;\n" +
                        "    margin: 4px 2px;\n" +
                        "    cursor: pointer;\n" +
                        "}\n" +
                        "p.round {\n" +
                        "    border: 2px solid #4CAF50;\n" +
                        "    border-radius: 4px;\n" +
                        "    padding: 4px 4px;\n" +
                        "}" +
                        "</style>");

                List<String> keys = new ArrayList<>(pushLog.keySet());
                // Reversed for the same reason as the API log: newest push first.
                Collections.reverse(keys);
                for(String key : keys)
                {
                    RemoteMessage msg = pushLog.get(key);
                    sb.append("<p class=\"round\">")
                            .append(key)
                            .append("<br>");
                    // A null message gets only its key in the box, with no details and no button.
                    if(msg != null)
                    {
                        sb.append("<br>")
                                .append("message_id: ")
                                .append(orNullText(msg.getMessageId()))
                                .append("<br>")
                                .append("message_type: ")
                                .append(orNullText(msg.getMessageType()))
                                .append("<br>")
                                .append("from: ")
                                .append(orNullText(msg.getFrom()));

                        // Kept in its own try, so a formatting failure drops only the sent_time
                        // line and the rest of the entry still shows.
                        try
                        {
                            sb.append("<br>")
                                    .append("sent_time: ")
                                    .append(
                                            orNullText(RequestBuilder.getDateTimeFormat().format(msg.getSentTime())) // sent time
                                    );
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }


                        sb.append("<br>--------------------------------");

                        // Each data pair is escaped and listed in the order that getData's map
                        // iterates.
                        Map<String, String> data = msg.getData();
                        for(Map.Entry<String, String> next : data.entrySet())
                        {
                            sb.append("<br>")
                                    .append(orNullText(next.getKey()))
                                    .append(": ")
                                    .append(orNullText(next.getValue()));
                        }

                        // The button sends back only the key, and the bridge fetches the message
                        // again from pushLog.
                        sb.append("<br>")
                                .append("<button type=\"button\" class=\"button\" onclick=\"PushLog.open('")
                                .append(key)
                                .append("')\">Create Notification</button>");

                    }
                    sb.append("</p>");
                }

                sb.append("</body></html>");
                webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);

                builder.setView(webView);
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.show();
                alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the contents of the Notification Log
     */
    public void showNotificationLog(@NonNull final BaseActivity activity)
    {
        // A null or empty notification log gives just a toast.
        if(notificationLog == null || notificationLog.size() == 0)
        {
            Toast.makeText(activity, R.string.dev_mode_empty_log, Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                WebView webView = new WebView(activity);
                WebSettings webSettings = webView.getSettings();
                // JavaScript stays off here because this page has no buttons and no bridge.
                webSettings.setDefaultTextEncodingName("utf-8");

                StringBuilder sb = new StringBuilder();
                sb.append("<html><body>");
                sb.append("<style>\n" +
                        ".button {\n" +
                        "    background-color: #4CAF50;\n" +
                        "    border: none;\n" +
                        "    color: white;\n" +
                        "    padding: 8px 16px;\n" +
                        "    text-align: center;\n" +
                        "    text-decoration: none;\n" +
                        "    display: inline-block;\n" +
                        "    font-size: 12px;\n" +
                        "    margin: 4px 2px;\n" +
                        "    cursor: pointer;\n" +
                        "}\n" +
                        "p.round {\n" +
                        "    border: 2px solid #4CAF50;\n" +
                        "    border-radius: 4px;\n" +
                        "    padding: 4px 4px;\n" +
                        "}" +
                        "p.round2 {\n" +
                        "    border: 2px solid #504caf;\n" +
                        "    border-radius: 4px;\n" +
                        "    padding: 4px 4px;\n" +
                        "}" +
                        "</style>");
                // Not reversed, so entries appear oldest first. An entry logged again under the
                // same key keeps its first position.
                for(String key : notificationLog.keySet())
                {
                    NotificationEntry notificationEntry = notificationLog.get(key);

                    if(notificationEntry != null)
                    {
                        // Only type 0 entries get the announcement details box. Every entry,
                        // whatever its type, then gets the key and trigger time box below.
                        if(notificationEntry.type == 0)
                        {
                            sb.append("<p class=\"round\">")
                                    .append("Notification")
                                    .append("<br>")
                                    .append("id: ")
                                    .append(notificationEntry.notification.getId())
                                    .append("<br>")
                                    .append("title: ")
                                    .append(notificationEntry.notification.getTitle())
                                    .append("<br>")
                                    .append("message: ")
                                    .append(notificationEntry.notification.getMessage())
                                    .append("<br>")
                                    .append("action: ")
                                    .append(notificationEntry.notification.getAction().toString())
                                    .append("<br>")
                                    .append("schedule: ")
                                    .append(notificationEntry.notification.getSchedule().toString())
                                    .append("<br>")
                                    .append("showdate: ")
                                    .append(notificationEntry.notification.getShowDate().toString())
                                    .append("</p>");
                        }

                        sb.append("<p class=\"round2\">")
                                .append(key)
                                .append("<br>")
                                .append("time: ")
                                .append(notificationEntry.trigger.toString())//trigger_time
                                .append("</p>");
                    }
                }

                sb.append("</body></html>");
                webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);

                builder.setView(webView);
                builder.setCancelable(true);

                AlertDialog alertDialog = builder.show();
                alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches on Developer Mode,
     * displays a Toast.
     */
    public void enableDeveloperMode()
    {
        // tapCount is left as it is, which is harmless because registerTap ignores taps while
        // enabled. The flag is committed so it survives restarts.
        enabled = true;
        getPreferences().edit().putBoolean(enabledKey, true).commit();
        Toast.makeText(MallcommApplication.getAppContext(), "Developer Mode Activated", Toast.LENGTH_SHORT).show();
    }

    /**
     * @return the URL used for the API
     */
    public String getApiUrl()
    {
        // Returns the cached value set by the constructor or by setUrls or setApiUrl.
        return apiUrl;
    }

    /**
     * @return the URL used for food ordering
     */
    public String getFoodOrderingUrl()
    {
        return foodOrderingUrl;
    }

    /**
     * @return the URL used for payments
     */
    public String getPaymentsUrl()
    {
        return paymentsUrl;
    }

    /**
     * @return the URL used for plugins
     */
    public String getPluginsUrl()
    {
        return pluginsUrl;
    }

    /**
     * @return true if developer mode setting is enabled for the user, otherwise false
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Logs the log message.
     *
     * @param log a String representation of the API URL and its
     *            data.
     */
    public void logApiCall(String log)
    {
        try
        {
            // Calls made while the mode is off are dropped and not buffered.
            if(isEnabled())
            {
                if(apiLog == null)
                {
                    // LinkedHashMap calls removeEldestEntry after each put. When the 51st entry
                    // arrives, size() is 51, which exceeds 50, so the oldest entry is removed and
                    // 50 remain.
                    apiLog = new LinkedHashMap<String, String>()
                    {

                        @Override
                        protected boolean removeEldestEntry(Map.Entry eldest)
                        {
                            return size() > 50;
                        }
                    };
                }

                // Two calls whose timestamps format to the same string share one key. put then
                // replaces the earlier value and keeps its original position in the order.
                apiLog.put(RequestBuilder.getTimestampFormat().format(Calendar.getInstance().getTime()), log);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs the push message data / details.
     *
     * @param message the RemoteMessage
     */
    public void logPushMessage(RemoteMessage message)
    {
        try
        {
            if(isEnabled())
            {
                if(pushLog == null)
                {
                    pushLog = new LinkedHashMap<String, RemoteMessage>()
                    {

                        @Override
                        protected boolean removeEldestEntry(Map.Entry eldest)
                        {
                            // The 21st message pushes the size to 21, so the oldest is removed and
                            // 20 remain.
                            return size() > 20;
                        }
                    };
                }
                // The key uses the date-time format, which differs from the API log's timestamp
                // format. A message logged under an existing key replaces the earlier one.
                pushLog.put(RequestBuilder.getDateTimeFormat().format(Calendar.getInstance().getTime()), message);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null announcement makes getId throw. The catch below absorbs that, so nothing is logged.
     */
    public void logNotification(Announcement announcement, int type, Timestamp trigger)
    {
        try
        {
            if(isEnabled())
            {
                if(notificationLog == null)
                {
                    // No removeEldestEntry override here, so this map grows until
                    // clearNotificationLog empties it.
                    notificationLog = new LinkedHashMap<>();
                }
                // For example, announcement id 42 with type 0 gives the key "42 [0]". Logging the
                // same announcement and type again replaces that entry's data.
                notificationLog.put(
                        (announcement.getId() + " [" + type + "]"),
                        new NotificationEntry(announcement, type, trigger)
                );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets all the URLs, from the provided arguments.
     *
     * @param apiUrl          a String representing the API URL.
     * @param pluginsUrl      a String representing the plugins URL.
     * @param paymentsUrl     a String representing the payments URL.
     * @param foodOrderingUrl a String representing the food ordering URL.
     */
    public void setUrls(String apiUrl, String pluginsUrl, String paymentsUrl, String foodOrderingUrl)
    {
        // All four URLs go in one editor and one synchronous commit. Only after that are the
        // fields updated, so the preferences and the getters agree once this returns.
        getPreferences().edit()
                .putString(apiUrlKey, apiUrl)
                .putString(pluginsUrlKey, pluginsUrl)
                .putString(paymentsUrlKey, paymentsUrl)
                .putString(foodOrderingUrlKey, foodOrderingUrl)
                .commit();
        this.apiUrl = apiUrl;
        this.pluginsUrl = pluginsUrl;
        this.paymentsUrl = paymentsUrl;
        this.foodOrderingUrl = foodOrderingUrl;
    }

    /**
     * Sets the URL argument as the active URL
     * for USE with the API and as the preference.
     *
     * @param url a String representation of the URL.
     */
    public void setApiUrl(String url)
    {
        // Same order as setUrls: the preference is committed first, then the cached field changes.
        getPreferences().edit().putString(apiUrlKey, url).commit();
        apiUrl = url;
    }

    /**
     * Sets the argument formatted String url
     * as the food ordering Server
     *
     * @param url a String representation of the URL.
     */
    public void setFoodOrderingUrl(String url)
    {
        getPreferences().edit().putString(foodOrderingUrlKey, url).commit();
        this.foodOrderingUrl = url;
    }

    /**
     * Sets the URL argument as the active URL
     * for use with payments and as the preference.
     *
     * @param url a String representation of the URL.
     */
    public void setPaymentsUrl(String url)
    {
        getPreferences().edit().putString(paymentsUrlKey, url).commit();
        paymentsUrl = url;
    }

    /**
     * Sets the URL argument as the active URL
     * for use with plugins and as the preference.
     *
     * @param url a String representation of the URL.
     */
    public void setPluginsUrl(String url)
    {
        getPreferences().edit().putString(pluginsUrlKey, url).commit();
        pluginsUrl = url;
    }

    /**
     * The holder's static field is created once, when getInstance first touches this class.
     */
    private static class InstanceHolder
    {

        private static final DeveloperMode instance = new DeveloperMode();
    }

    /**
     * Plain holder for one logged notification. showNotificationLog shows its announcement only
     * when type is 0, and always shows the trigger time.
     */
    private static class NotificationEntry
    {
        Announcement notification;
        int type;
        Timestamp trigger;

        NotificationEntry(Announcement n, int t, Timestamp tt)
        {
            notification = n;
            type = t;
            trigger = tt;
        }
    }
}
