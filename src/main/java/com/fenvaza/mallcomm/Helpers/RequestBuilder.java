package com.fenvaza.mallcomm.Helpers;

import android.app.Activity;
import android.net.Uri;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.Registration.RegistrationData;
import com.fenvaza.mallcomm.http.UrlPath;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.query.ApiRequest;
import com.fenvaza.mallcomm.query.QueryParam;
import com.fenvaza.mallcomm.responses.AccountsResponse;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/** Builds what the app sends to its server and reads the server's dates. */
public class RequestBuilder {
    /**
     * One shared zone; each format is built per call because SimpleDateFormat is not thread-safe.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** The server's parts that have a base URL of their own; the main API has none here. */
    public enum ApiScope {
        SSO, Payments, FoodOrdering
    }

    public RequestBuilder() {
    }

    /** The context is not needed: the base URLs and the session are the application's. */
    public RequestBuilder(Context context) {
    }

    /**
     * A main API URL: the path under the API's base, then "?data=" and the URL-safe Base64 of the
     * query string that holds the session (profileid, centreid, localid, roleid and key, the hash
     * of the stored password) and then the parameters, each given as "name=value" and already
     * encoded where it needs it. A parameter overrides a session value of the same name.
     */
    public String buildUrl(String path, String... params) {
        // A null scope picks the main API's base URL.
        return compose(baseUrl(null), path, params);
    }

    public String buildUrl(ApiScope scope, String path, String... params) {
        return compose(baseUrl(scope), path, params);
    }

    public String buildUrl(ApiScope scope, UrlPath path, QueryParam... params) {
        // Each QueryParam writes its own name=value pair, encoded its own way, into the
        // plain-string form.
        String[] pairs = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            pairs[i] = params[i].appendTo(new StringBuilder()).toString();
        }
        return buildUrl(scope, path.toString(), pairs);
    }

    /**
     * A URL for a call made before anyone signs in, as registration's: the main API path with the
     * registration's code among its parameters.
     */
    public String buildRegistrationUrl(RegistrationData registration, String path, String... params) {
        // Copies the caller's array so that it stays unchanged; the code goes last.
        String[] all = java.util.Arrays.copyOf(params, params.length + 1);
        // Encoded here because buildUrl takes its parameters already encoded.
        all[params.length] = "code=" + urlEncode(registration.code);
        return buildUrl(path, all);
    }

    /**
     * Starts the session of a profile that has signed in (data: its AccountsResponse) and stores
     * the login with its password, under the profile's first account; false when the answer holds
     * no account to act for.
     */
    public boolean saveLogin(String email, String password, Object data) {
        // Any other type, or an answer without accounts, leaves both the stored login and the
        // session untouched.
        if (!(data instanceof AccountsResponse) || !((AccountsResponse) data).hasAccounts()) {
            return false;
        }
        AccountsResponse response = (AccountsResponse) data;
        UserProfile profile = response.summary;
        // The email typed in fills in only when the profile comes without one.
        if (profile.email == null || profile.email.isEmpty()) {
            profile.email = email;
        }
        profile.mobileNumber = password;
        ProfilePreferences.getInstance().save(profile, password);
        // Only the first account is used; the check above makes sure there is one.
        Account account = response.accounts.get(0);
        // commit writes synchronously, so the ids are on disk before the session changes.
        userPrefs().edit().putInt("centreid", account.centreId).putInt("localid", account.accountId)
                .putInt("roleid", account.roleId).commit();
        // The session is set last, after both stores are written.
        AppState.getInstance().profile = profile;
        AppState.getInstance().account = account;
        return true;
    }

    /** Restores the stored login into the session before the app's first call. */
    public static void prepare() {
        AppState state = AppState.getInstance();
        state.profile = new UserProfile();
        SharedPreferences prefs = userPrefs();
        // Writes into the existing account object; ids never saved read as 0.
        state.account.centreId = prefs.getInt("centreid", 0);
        state.account.accountId = prefs.getInt("localid", 0);
        state.account.roleId = prefs.getInt("roleid", 0);
    }

    /** The ids of the account the session acts for, as saveLogin and account switches keep them. */
    static SharedPreferences userPrefs() {
        return MallcommApplication.getAppContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    /** Closes the soft keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view or an input service there is no keyboard to close.
        if (focus != null && input != null) {
            input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int getProfileId() {
        return AppState.getInstance().profile.id;
    }

    /** The device's id, which the single sign-on pages hand back with the login. */
    public static String getUid() {
        String uid = Settings.Secure.getString(MallcommApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (uid == null) {
            // A device without one (as under Robolectric) keeps an id of the app's own.
            uid = userPrefs().getString("uid", UUID.randomUUID().toString());
            // Written back each time, so the first random id stays the same on later calls.
            userPrefs().edit().putString("uid", uid).apply();
        }
        return uid;
    }

    private static String compose(String base, String path, String[] params) {
        AppState state = AppState.getInstance();
        UserProfile profile = state.profile;
        ItemLayout layout = state.getCurrentLayout();
        // The session ids come from the current layout; key is the SHA-256 of
        // profile.mobileNumber, so that field must be set before any call.
        StringBuilder query = ApiRequest.of(QueryParam.profileId(layout.profileId), QueryParam.centreId(layout.centreId),
                QueryParam.localId(layout.localId), QueryParam.roleId(layout.roleId),
                QueryParam.createText("key", shaHash(profile.mobileNumber))).appendTo(new StringBuilder());
        // Parameters are appended as given, so an unencoded & or = inside a value splits it.
        for (String param : params) {
            query.append('&').append(param);
        }
        // URL-safe, unpadded and unwrapped, so data needs no further encoding: the bytes "a=1"
        // become "YT0x".
        String data = Base64.encodeToString(query.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The path goes after a slash as given, so a path with a leading slash gives a double
        // slash.
        return base + "/" + path + "?data=" + data;
    }

    /**
     * The base URL of a part of the server in the region set, from RegionManager.Region's getters,
     * which take developer mode's addresses while it is on.
     */
    private static String baseUrl(ApiScope scope) {
        RegionManager.Region region = RegionManager.getInstance().getCountryCode();
        // Null means the main API; any scope not named here gets the food ordering URL.
        if (scope == null) {
            return region.getApiUrl();
        } else if (scope == ApiScope.SSO) {
            return region.getSsoUrl();
        } else if (scope == ApiScope.Payments) {
            return region.getPaymentsUrl();
        }
        return region.getFoodOrderingUrl();
    }

    /** The image of a named icon on the CMS of the region set, as baseUrl picks it. */
    public static String getIconUrl(String icon) {
        // The icon name is form-encoded, so "a b" becomes "a+b".
        return RegionManager.getInstance().getCountryCode().getCmsUrl() + "/images/" + urlEncode(icon);
    }

    /** URL-encodes a value for a query string or a form; null counts as empty. */
    public static String urlEncode(String value) {
        try {
            // UTF-8 is always supported; the catch only satisfies the checked exception.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The SHA-256 of a text's UTF-8 bytes in lower-case hex; null counts as empty. */
    public static String shaHash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x gives two digits for every byte, negative ones included: (byte) -1 gives
                // "ff", so the result is always 64 characters.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The server's date and time format; its times are in UTC. */
    public static DateFormat getDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(UTC);
        return format;
    }

    /** Reads a server date, with or without its time; null when it is empty or unreadable. */
    public static Date parseDate(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        // Full date and time is tried first, because a date-only parse would accept a longer value
        // and drop its time.
        try {
            return getDateFormat().parse(value);
        } catch (ParseException ignored) {
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // A date-only value reads as midnight UTC.
            format.setTimeZone(UTC);
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Epoch milliseconds of a parsed date, 0 for none. */
    public static long toTimestamp(Date date) {
        // 0 also stands for no date, so a date at the epoch itself can't be told apart from none.
        return date == null ? 0 : date.getTime();
    }

    /** Logs a failed call with the frame that made it. */
    public static void logError(Exception error, StackTraceElement caller) {
        // Logged at warning level with the exception's text only, without a stack trace.
        Logger.logWarning("RequestBuilder", caller + ": " + error);
    }

    /** True in a debuggable build of the app. */
    public static boolean isDebug() {
        Context context = MallcommApplication.getAppContext();
        // False before the application context exists.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The API log's key: the device's date and time to the millisecond. */
    public static DateFormat getTimestampFormat() {
        // Uses the device's zone, unlike getDateFormat's UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }

    /** A date and time as the developer log shows it, in the device's zone. */
    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /** The pattern of the times that the app shows: day, month and time of day. */
    public static String getTimeFormat() {
        return "d MMM HH:mm";
    }

    /** A time (epoch milliseconds) in the device's time zone. */
    public static String formatTime(long time, String pattern) {
        // Month names follow the device's locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The short name of the device's time zone at that time, e.g. "BST". */
    public static String getTimeZoneLabel(long time) {
        TimeZone zone = TimeZone.getDefault();
        // Summer and winter names differ, so the zone's daylight state at that moment picks the
        // name.
        return zone.getDisplayName(zone.inDaylightTime(new Date(time)), TimeZone.SHORT);
    }

    /** The time zone of the centre's own dates (the cinema's showing dates): the device's. */
    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /** Opens a web address (a booking page) in the device's browser. */
    public static void openUrl(String url) {
        try {
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            MallcommApplication.getAppContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // With no app to open the address, the failure is logged and nothing opens.
            MallcommApplication.logException(e);
        }
    }

    /** The page shown in place of one that could not be loaded: empty, under the page's title. */
    public static MallcommFragment createErrorFragment(String title) {
        MallcommFragment fragment = new MallcommFragment();
        fragment.setTitle(title);
        return fragment;
    }
}
