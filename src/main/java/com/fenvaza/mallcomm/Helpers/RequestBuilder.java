package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.http.UrlPath;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.query.ApiRequest;
import com.fenvaza.mallcomm.query.QueryParam;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.mallcommapp.savills.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Builds what the app sends to its server and reads the server's dates. */
public class RequestBuilder {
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
        return compose(baseUrl(null), path, params);
    }

    public String buildUrl(ApiScope scope, String path, String... params) {
        return compose(baseUrl(scope), path, params);
    }

    public String buildUrl(ApiScope scope, UrlPath path, QueryParam... params) {
        String[] pairs = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            pairs[i] = params[i].appendTo(new StringBuilder()).toString();
        }
        return buildUrl(scope, path.toString(), pairs);
    }

    private static String compose(String base, String path, String[] params) {
        AppState state = AppState.getInstance();
        UserProfile profile = state.profile;
        ItemLayout layout = state.getCurrentLayout();
        StringBuilder query = ApiRequest.of(QueryParam.profileId(layout.rowId), QueryParam.centreId(layout.columnId),
                QueryParam.localId(layout.rowSpan), QueryParam.roleId(layout.columnSpan),
                QueryParam.createText("key", shaHash(profile.mobileNumber))).appendTo(new StringBuilder());
        for (String param : params) {
            query.append('&').append(param);
        }
        String data = Base64.encodeToString(query.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return base + "/" + path + "?data=" + data;
    }

    /**
     * The base URL of a part of the server in the default region, from the same url_uk_* and
     * url_us_* strings that RegionManager.Region reads.
     */
    private static String baseUrl(ApiScope scope) {
        boolean us = "US".equals(MallcommApplication.getStringResource(R.string.multi_region_default_country_code));
        int id;
        if (scope == null) {
            id = us ? R.string.url_us_api : R.string.url_uk_api;
        } else if (scope == ApiScope.SSO) {
            id = us ? R.string.url_us_sso : R.string.url_uk_sso;
        } else if (scope == ApiScope.Payments) {
            id = us ? R.string.url_us_payments : R.string.url_uk_payments;
        } else {
            id = us ? R.string.url_us_food_ordering : R.string.url_uk_food_ordering;
        }
        return MallcommApplication.getStringResource(id);
    }

    /** URL-encodes a value for a query string or a form; null counts as empty. */
    public static String urlEncode(String value) {
        try {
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
        try {
            return getDateFormat().parse(value);
        } catch (ParseException ignored) {
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(UTC);
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Epoch milliseconds of a parsed date, 0 for none. */
    public static long toTimestamp(Date date) {
        return date == null ? 0 : date.getTime();
    }

    /** True in a debuggable build of the app. */
    public static boolean isDebug() {
        Context context = MallcommApplication.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The API log's key: the device's date and time to the millisecond. */
    public static DateFormat getTimestampFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }

    /** A date and time as the developer log shows it, in the device's zone. */
    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
}
