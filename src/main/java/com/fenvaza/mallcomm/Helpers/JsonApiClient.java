/*
 * Reads typed values out of org.json objects leniently and runs JSON HTTP requests through OkHttp.
 * Most readers swallow exceptions and fall back to 0, an empty value, null or a caller default,
 * and several chain into each other: optBoolean falls back to the integer flag readers, optColor
 * falls back to optInteger, and optStringList tries optJsonArray before splitting a comma list.
 * Requests flow from requestJson to executeRequest, which picks one of two OkHttp clients held by
 * a lazily built singleton and wraps the status and parsed body in Response; requestJson then maps
 * exceptions to ApiResult statuses and reports slow calls. fetchJson is a simpler GET path that
 * returns a JSONObject directly.
 */
package com.fenvaza.mallcomm.Helpers;

import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.Stopwatch;
import com.fenvaza.mallcomm.http.HttpMethod;
import com.fenvaza.mallcomm.query.StringUtils;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.util.ColorParser;
import com.fenvaza.mallcomm.util.Timestamp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The constructor is private and the only instance lives in InstanceHolder, so both OkHttp clients
 * are built once and shared by every request thread.
 */
public class JsonApiClient {
    /**
     * Chosen when a caller passes retry=true; OkHttp may then retry the request after a connection
     * failure.
     */
    private final OkHttpClient retryClient;
    /**
     * Same timeouts as retryClient but with connection-failure retries turned off; fetchJson
     * always uses this one.
     */
    private final OkHttpClient noRetryClient;

    /**
     * Gives "" rather than null for a missing, null or boolean value and for a null object.
     */
    public static String optString(JSONObject json, String name) {
        return optTrimmedString(json, name, "");
    }

    /**
     * Examples: {"a":"  x "} gives "x", {"a":5} gives "5" because optString converts numbers, and
     * {"a":true} or {"a":null} gives defaultValue, which is returned untrimmed.
     */
    public static String optTrimmedString(JSONObject json, String name, String defaultValue) {
        String value = defaultValue;
        try {
            if (json != null && json.has(name)) {
                // has() is true for a key mapped to JSON null, and optString would then return the
                // text "null", so the null case is caught first.
                if (json.isNull(name)) {
                    return value;
                }

                // Boolean values are not converted to a string; the default value
                // is returned instead.
                if (json.get(name) instanceof Boolean) {
                    return value;
                }

                value = json.optString(name, defaultValue).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * An array value becomes a list of its elements, skipping any whose getString throws; an empty
     * array yields an empty list, not defaultValue. Otherwise the value is read as a trimmed
     * string and split with StringUtils.splitCommaList, and defaultValue is returned only when
     * that string is empty.
     */
    public static List<String> optStringList(JSONObject json, String name, List<String> defaultValue) {
        List<String> data = null;
        JSONArray array = optJsonArray(json, name);
        if (array != null) {
            data = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    data.add(array.getString(i));
                } catch (Exception ex) { /* Ignore */ }
            }
        } else {
            String str = optString(json, name);
            if (str.length() > 0) {
                data = StringUtils.splitCommaList(str);
            }
        }
        return data != null ? data : defaultValue;
    }

    /**
     * A null object, a missing or null key, or any exception from getString or Timestamp.parse
     * yields Timestamp.empty().
     */
    public static Timestamp optTimestampOrEmpty(JSONObject json, String name) {
        Timestamp ret = Timestamp.empty();
        try {
            if (json != null) {
                if (json.has(name) && !json.isNull(name)) {
                    String value = json.getString(name);
                    return Timestamp.parse(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The numeric read is tried first; if it throws for any reason, including a missing key or a
     * null object, the value is reparsed as a date string through RequestBuilder, and 0 comes back
     * when both attempts fail. Example: {"t":1500} gives 1500 directly.
     */
    public static long optTimestamp(JSONObject json, String name) {
        try {
            return json.getLong(name);
        }
        catch (Exception e) {
            try {
                return RequestBuilder.toTimestamp(RequestBuilder.parseDate(json.getString(name)));
            }
            catch (Exception ex) { /* Ignore */ }
        }
        return 0;
    }

    /**
     * The JVM initializes this nested class lazily and thread-safely on first access, so the
     * instance is created on the first getInstance call, not when JsonApiClient loads.
     */
    private static class InstanceHolder {
        private static final JsonApiClient instance = new JsonApiClient();
    }

    /**
     * Appends one char at a time until read() returns -1; the reader is not closed here, so the
     * caller must close it.
     */
    static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * Throws JSONException when the text is not a JSON object, for example a top-level array.
     */
    public static JSONObject parseObject(String data) throws JSONException {
        return new JSONObject(data);
    }

    /**
     * Runs on a worker thread and blocks until the call ends. UnknownHost, Connect and
     * SocketTimeout exceptions fall through to NetworkIssue, cancellation maps to Cancelled, and
     * every other failure is logged and returned as Unknown with the exception attached.
     */
    public static <T> ApiResult<T> requestJson(String urlString, HttpMethod method, JSONObject params, boolean retry) {
        try {
            // The SDK check only changes the logged path label; the request below always goes
            // through OkHttp.
            Logger.log("Request", "Request: \nurl: " + urlString + "\nmethod: " + method + "\nbody: " + ((params != null) ? params.toString() : "(null)") + "\npath: " + ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? "legacy" : "okhttp3"));
            // The log is read on the main thread; requests run on several workers at once.
            new Handler(Looper.getMainLooper()).post(() -> DeveloperMode.getInstance().logApiCall(urlString));
            // Started before executeRequest, so the measured time covers the network call and body
            // parsing as well as ApiResult conversion.
            Stopwatch timer = new Stopwatch("JSONReader", "Read JSON Response");

            Response res = executeRequest(urlString, method, params, retry);
            Logger.log("Response", "Response: \ncode: " + res.code + "\nbody: " + ((res.body != null) ? res.body.toString() : "(null)"));
            timer.lap("Fetched JSON");

            // Any HTTP status reaches this point, since executeRequest throws only on transport
            // failures; interpreting the code and body is left to ApiResult.
            ApiResult<T> result = ApiResult.fromResponse(res);
            timer.lap("Parsed Response");

            // Endpoint without the query string, used in the slow-response reports.
            int queryStart = urlString.indexOf('?');
            // Example: "/items?id=5" becomes "/items", so reports for the same endpoint group
            // together whatever the query.
            String url = (queryStart >= 0) ? urlString.substring(0, queryStart) : urlString;
            // The log message keeps the full URL, query included.
            String msg = " \n" + urlString;

            try {
                // The response's "speed" field holds the server's own processing time in seconds;
                // with no JSON object it reads as "" and the block is skipped, and a non-numeric
                // value throws NumberFormatException, swallowed below. Example: "9.2" is logged
                // and, being over 8, recorded to Crashlytics as a non-fatal; "7" is only logged.
                final String processSpeed = optTrimmedString(result.getJsonObject(), "speed", "");
                if (processSpeed.length() > 0) {
                    float speed = Float.parseFloat(processSpeed);
                    msg = msg + "\n" + "API  process speed: " + processSpeed + " s";
                    if (speed > 8.0f) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("API " + url + " took too long to respond"));
                    }
                }
            }
            catch (Exception ex) {
                //Ignore
            }
            try {
                // Example: 12.5 elapsed seconds is over the 10 s threshold, so a non-fatal "…took
                // too long to respond, speed: 12.5 s" is recorded; 4.0 is only logged.
                float speed = timer.getElapsedSeconds();
                String strSpeed = String.valueOf(speed);
                msg = msg + "\n" + "API response speed: " + strSpeed + " s";
                if (speed > 10.0f) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("API " + url + " took too long to respond" + ", speed: " + strSpeed + " s"));
                }
            }
            catch (Exception ex) {
                //Ignore
            }
            Logger.log("JSONReader", msg);
            return result;
        }
        catch (UnknownHostException ex) {
            // Ignore, return ResultStatus.NetworkIssue
        }
        catch (ConnectException ex) {
            // Ignore, return ResultStatus.NetworkIssue
        }
        catch (SocketTimeoutException ex) {
            // Ignore, return ResultStatus.NetworkIssue
        }
        catch (CancellationException ex) {
            // Thrown by executeRequest when the OkHttp call was cancelled while it was in flight.
            return ResultStatus.Cancelled.toResult();
        }
        catch (InterruptedIOException ex) {
            // SocketTimeoutException extends InterruptedIOException, so its earlier catch keeps
            // timeouts reported as NetworkIssue; only other interrupted I/O reaches here and
            // counts as cancellation.
            return ResultStatus.Cancelled.toResult();
        }
        catch (JSONException ex) {
            // The JSONException, IOException and general branches behave the same way; attaching
            // the exception lets callers inspect the cause of an Unknown result.
            MallcommApplication.logException(ex);
            ApiResult<T> res = ResultStatus.Unknown.toResult();
            res.setException(ex);
            return res;
        }
        catch (IOException ex) {
            MallcommApplication.logException(ex);
            ApiResult<T> res = ResultStatus.Unknown.toResult();
            res.setException(ex);
            return res;
        }
        catch (Exception ex) {
            MallcommApplication.logException(ex);
            ApiResult<T> res = ResultStatus.Unknown.toResult();
            res.setException(ex);
            return res;
        }
        // Reached only from the three network-failure catches, which have no return of their own.
        return ResultStatus.NetworkIssue.toResult();
    }

    /**
     * A GET carries no body, so params is null.
     */
    public static <T> ApiResult<T> getJson(String urlString, boolean retry) {
        return requestJson(urlString, HttpMethod.GET, null, retry);
    }

    /**
     * A body is attached only when params is non-null. OkHttp's builder rejects a null body for
     * methods that require one, such as POST, and rejects any body on GET, so params must match
     * the method; the resulting exception reaches requestJson's general catch.
     */
    public static Response executeRequest(String urlString, HttpMethod method, JSONObject params, boolean retry) throws IOException, JSONException {

        RequestBody body = null;
        if (params != null) {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            body = RequestBody.create(mediaType, params.toString());
        }

        Request.Builder builder = new Request.Builder();
        builder.url(urlString);
        builder.method(method.name(), body);

        builder.addHeader("Accept", "application/json");

        // Ask the server to close the connection after the response.
        builder.addHeader("Connection", "close");

        // Build the request
        Request request = builder.build();

        JsonApiClient client = getInstance();
        // Both clients are built once in the constructor; retry only selects between them.
        OkHttpClient httpClient = retry ? client.retryClient : client.noRetryClient;

        Response response;
        Call call = httpClient.newCall(request);
        try {
            // Executes synchronously on the calling thread through Firebase Performance's wrapper,
            // which records network metrics for the call.
            okhttp3.Response httpResponse = FirebasePerfOkHttpClient.execute(call);
            response = new Response();
            // Error statuses such as 404 or 500 still produce a Response; only transport failures
            // throw.
            response.code = httpResponse.code();

            ResponseBody rb = httpResponse.body();
            if (rb != null) {
                try {
                    String jsonData = rb.string();
                    // nextValue parses only the first JSON value, so a body that is a bare string
                    // or number (for example "ok") leaves the body null just as an empty body
                    // does.
                    Object object = new JSONTokener(jsonData).nextValue();
                    if (object instanceof JSONObject || object instanceof JSONArray) {
                        response.body = object;
                    }
                }
                catch (JSONException ex) {
                    // An empty or non-JSON body leaves the body null; the status code still counts.
                }
                finally {
                    // Closing in finally releases the connection even when reading the body
                    // throws; that IOException then goes to the outer catch.
                    rb.close();
                }
            }
        }
        catch (IOException ex) {
            // A cancelled call surfaces as an ordinary IOException, so isCanceled separates it
            // from real network failures and rethrows it as CancellationException, which
            // requestJson reports as Cancelled.
            if (call.isCanceled()) {
                throw new CancellationException(ex.getMessage());
            }
            throw ex;
        }
        // Never null on return; body is null unless the payload parsed as an object or array.
        return response;
    }

    /**
     * Always uses the client without connection retries; the request uses the builder's default
     * GET method.
     */
    public static JSONObject fetchJson(String urlString) throws IOException, JSONException {
        return fetchJsonWith(urlString, false);
    }

    /**
     * Unlike executeRequest it ignores the status code and needs the body to be a JSON object: any
     * other body throws JSONException to the caller after the body is closed, and a missing body
     * gives an empty JSONObject.
     */
    private static JSONObject fetchJsonWith(String urlString, boolean retry) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        builder.url(urlString);

        builder.addHeader("Accept", "application/json");

        // Ask the server to close the connection after the response.
        builder.addHeader("Connection", "close");

        // Build the request
        Request request = builder.build();

        // Calling getInstance here builds the singleton on the first request if nothing has built
        // it yet.
        OkHttpClient httpClient = retry ? getInstance().retryClient : getInstance().noRetryClient;

        JSONObject json = null;
        Call call = httpClient.newCall(request);
        try {
            okhttp3.Response response = FirebasePerfOkHttpClient.execute(call);
            ResponseBody rb = response.body();
            if (rb != null) {
                try {
                    String jsonData = rb.string();
                    json = new JSONObject(jsonData);
                }
                finally {
                    rb.close();
                }
            }
        }
        catch (IOException ex) {
            if (call.isCanceled()) {
                throw new CancellationException(ex.getMessage());
            }
            throw ex;
        }
        return (json != null) ? json : new JSONObject();
    }

    /**
     * getBoolean accepts a boolean or the strings "true"/"false"; anything else falls back to the
     * integer flag, where only 1 is true. Examples: {"f":1} gives true, {"f":2} or a missing key
     * gives false.
     */
    public static boolean optBoolean(JSONObject json, String name) {
        if (json != null) {
            try {
                return json.getBoolean(name);
            }
            catch (Exception ex) {
                return optFlag(json, name);
            }
        }
        return false;
    }

    /**
     * The default is turned into 1 or 0 so a missing or unreadable key returns it unchanged, but a
     * present integer other than 1 still gives false. Example: with defaultValue true, {} gives
     * true while {"f":0} gives false.
     */
    public static boolean optBooleanOrDefault(JSONObject json, String name, boolean defaultValue) {
        if (json != null) {
            try {
                return json.getBoolean(name);
            } catch (Exception ex) {
                return optFlagOrDefault(json, name, defaultValue ? 1 : 0);
            }
        }
        return defaultValue;
    }

    public static int optColorOrDefault(JSONObject json, String name, int defaultValue) {
        Integer value = optColor(json, name);
        return (value != null) ? value : defaultValue;
    }

    /**
     * Accepts a string in "#rgb", "#argb", "#rrggbb", "#aarrggbb" or color-name form,
     * "rgb(r,g,b)", "argb(a,r,g,b)" or bare "r,g,b"; a JSON array of 3 or 4 ints; or an Integer
     * value. Returns null for a null object, a missing key, or any text that fails to parse.
     */
    public static Integer optColor(JSONObject json, String name) {
        Integer value = null;
        if (json != null) {
            try {
                String color = null;
                Object object = json.opt(name);
                if (object instanceof String) {
                    color = (String) object;

                    // Remove spaces.
                    color = color.replace(" ", "");
                    if (color.length() > 0) {
                        if (color.charAt(0) == '#') {

                            // Convert 3 or 4 value colors.
                            if (color.length() == 4) {
                                char r = color.charAt(1);
                                char g = color.charAt(2);
                                char b = color.charAt(3);
                                // Each short-form digit is doubled, so "#f0a" becomes "#ff00aa".
                                color = "#" + r + r + g + g + b + b;
                            }
                            else if (color.length() == 5) {
                                char a = color.charAt(1);
                                char r = color.charAt(2);
                                char g = color.charAt(3);
                                char b = color.charAt(4);
                                // Alpha comes first, so "#8f0a" becomes "#88ff00aa", the #AARRGGBB
                                // form Color.parseColor expects.
                                color = "#" + a + a + r + r + g + g + b + b;
                            }
                        }
                        else {

                            // Remove rgb and argb if present.
                            if (color.startsWith("rgb")) {
                                // Example: "rgb(1,2,3)" becomes "(1,2,3)". A string starting with
                                // "argb" fails this test, so it reaches the next branch.
                                color = color.replace("rgb", "");
                            }
                            else if (color.startsWith("argb")) {
                                color = color.replace("argb", "");
                            }

                            // Remove opening and closing parentheses.
                            if (color.startsWith("(")) {
                                // Every parenthesis is removed, so "(1,2,3)" becomes "1,2,3".
                                color = color.replace("(", "");
                                color = color.replace(")", "");
                            }

                            // If the string has commas see if we can split the values.
                            if (color.contains(",")) {
                                // With three pieces alpha is 255, so "10,20,30" becomes opaque;
                                // with four pieces alpha comes first. A non-numeric piece throws
                                // NumberFormatException, and other piece counts fall through to
                                // parseColor, which rejects the comma text.
                                String[] pieces = color.split(",");
                                if (pieces.length == 3) {
                                    int r = Integer.parseInt(pieces[0]);
                                    int g = Integer.parseInt(pieces[1]);
                                    int b = Integer.parseInt(pieces[2]);
                                    return Color.argb(255, r, g, b);
                                }
                                else if (pieces.length == 4) {
                                    int a = Integer.parseInt(pieces[0]);
                                    int r = Integer.parseInt(pieces[1]);
                                    int g = Integer.parseInt(pieces[2]);
                                    int b = Integer.parseInt(pieces[3]);
                                    return Color.argb(a, r, g, b);
                                }
                            }
                        }

                        if (color.length() > 0) {
                            // Color.parseColor throws IllegalArgumentException for unknown text
                            // such as a plain number string; the catch below then logs it and null
                            // is returned.
                            value = Color.parseColor(color);
                        }
                    }
                }
                else if (object instanceof JSONArray) {
                    JSONArray array = (JSONArray) object;
                    // Example: [255,0,0] gives opaque red; arrays of any other length leave value
                    // null for the integer fallback.
                    if (array.length() == 3) {
                        int r = array.getInt(0);
                        int g = array.getInt(1);
                        int b = array.getInt(2);
                        value = Color.argb(255, r, g, b);
                    }
                    else if (array.length() == 4) {
                        int a = array.getInt(0);
                        int r = array.getInt(1);
                        int g = array.getInt(2);
                        int b = array.getInt(3);
                        value = Color.argb(a, r, g, b);
                    }
                }

                // Check to see if the value is an integer.
                if (value == null)
                    value = optInteger(json, name);
            }
            catch (Exception ex) {
                // Any parse failure ends up here and skips the integer fallback, so the method
                // returns null.
                MallcommApplication.logException(ex);
            }
        }
        return value;
    }

    /**
     * Reads entries through optStringList, so either a JSON array or a comma-separated string
     * works. Entries that ColorParser cannot parse are dropped, and defaultValue is kept when the
     * list is empty or no entry parses.
     */
    public static List<Integer> optColorList(JSONObject json, String name, List<Integer> defaultValue) {
        List<Integer> value = defaultValue;
        List<String> list = optStringList(json, name, Collections.<String>emptyList());
        if (list.size() > 0) {
            List<Integer> colors = new ArrayList<>();
            for (String s : list) {
                Integer color = ColorParser.parseColor(s);
                if (color != null)
                    colors.add(color);
            }
            if (colors.size() > 0)
                value = colors;
        }
        return value;
    }

    /**
     * The first name that is present and not null wins. If its getInt throws, the catch ends the
     * search and 0 is returned without trying later names. Example: names ("a","b") with
     * {"a":null,"b":3} give 3, but {"a":"x","b":3} gives 0.
     */
    public static int optFirstInt(JSONObject parent, String... names) {
        int value = 0;
        try {
            if (parent != null) {
                for (String name : names) {
                    if (parent.has(name) && !parent.isNull(name)) {
                        value = parent.getInt(name);
                        break;
                    }
                }
            }
        }
        catch (Exception ex) { /* Ignore */ }
        return value;
    }

    /**
     * Same search rules as optFirstInt, with 0 on failure.
     */
    public static long optFirstLong(JSONObject parent, String... names) {
        long value = 0;
        try {
            if (parent != null) {
                for (String name : names) {
                    if (parent.has(name) && !parent.isNull(name)) {
                        value = parent.getLong(name);
                        break;
                    }
                }
            }
        }
        catch (Exception ex) { /* Ignore */ }
        return value;
    }

    /**
     * Returns null when no name matches or the first match throws; numbers found are returned as
     * their text.
     */
    public static String optFirstString(JSONObject parent, String... names) {
        String value = null;
        try {
            if (parent != null) {
                for (String name : names) {
                    if (parent.has(name) && !parent.isNull(name)) {
                        value = parent.getString(name);
                        break;
                    }
                }
            }
        }
        catch (Exception ex) { /* Ignore */ }
        return value;
    }

    public static String optFirstStringOrEmpty(JSONObject parent, String... names) {
        final String value = optFirstString(parent, names);
        return (value != null) ? value : "";
    }

    /**
     * Same search order as optFirstInt; a Timestamp.parse failure is caught and leaves
     * Timestamp.empty().
     */
    public static Timestamp optFirstTimestamp(JSONObject parent, String... names) {
        Timestamp value = Timestamp.empty();
        try {
            if (parent != null) {
                for (String name : names) {
                    if (parent.has(name) && !parent.isNull(name)) {
                        final String text = parent.getString(name);
                        value = Timestamp.parse(text);
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Both builders come from the shared TrustedSslClient factory. The 10 s limits apply to each
     * connect, read and write step, not to the whole call, so a request can take longer overall.
     */
    private JsonApiClient() {
        OkHttpClient.Builder builder = NetworkHolder.TrustedSslClient.getInstance().createClientBuilder();
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);
        noRetryClient = builder.build();

        builder = NetworkHolder.TrustedSslClient.getInstance().createClientBuilder();
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // Building snapshots the builder's settings, so the two clients differ only in
        // connection-failure retries.
        retryClient = builder.build();
    }

    public static JsonApiClient getInstance() {
        return InstanceHolder.instance;
    }

    public static int optIntOrZero(JSONObject json, String name) {
        return optIntOrDefault(json, name, 0);
    }

    /**
     * getInt also accepts numeric strings and truncates decimals, so {"n":"42"} gives 42 and
     * {"n":3.9} gives 3; a null object, a missing key or non-numeric text gives defaultValue.
     */
    public static int optIntOrDefault(JSONObject json, String name, int defaultValue) {
        if (json != null) {
            try {
                return json.getInt(name);
            }
            catch (Exception ex) { /* Ignore */ }
        }
        return defaultValue;
    }

    /**
     * All or nothing: one element that getInt rejects makes the method log the error and return an
     * empty array. It never returns null.
     */
    public static int[] optIntArray(JSONObject json, String name) {
        try {
            JSONArray array = optJsonArray(json, name);
            if (array != null) {
                int[] arr = new int[array.length()];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = array.getInt(i);
                }
                return arr;
            }
        }
        catch (Exception ex) {
            MallcommApplication.logException(ex);
        }
        return new int[0];
    }

    /**
     * Only an integer value of exactly 1 (or a string that reads as 1) is true; everything else,
     * including a missing key, is false.
     */
    public static boolean optFlag(JSONObject json, String name) {
        return optFlagOrDefault(json, name, 0);
    }

    public static boolean optFlagOrDefault(JSONObject json, String name, int defaultValue) {
        return optIntOrDefault(json, name, defaultValue) == 1;
    }

    /**
     * Gives null, not an empty array, for a null object, a missing key, or a value of any other
     * type, so callers can tell that no array was present.
     */
    public static JSONArray optJsonArray(JSONObject json, String name) {
        try {
            if (json != null && json.has(name)) {
                Object object = json.get(name);
                if (object instanceof JSONArray) {
                    return json.getJSONArray(name);
                }
            }
        }
        catch (Exception ex) { /* Ignore */ }
        return null;
    }

    /**
     * Gives null for a null array, an index out of range, or an element that is not an object.
     */
    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        try {
            return array.getJSONObject(index);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Gives null for a null object, a missing key, or a value that is not an object.
     */
    public static JSONObject optJsonObject(JSONObject json, String name) {
        try {
            if (json != null && json.has(name)) {
                Object object = json.get(name);
                if (object instanceof JSONObject) {
                    return json.getJSONObject(name);
                }
            }
        }
        catch (Exception ex) { /* Ignore */ }
        return null;
    }

    public static long optLong(JSONObject json, String name) {
        return optLongOrDefault(json, name, 0);
    }

    /**
     * Like optIntOrDefault, numeric strings are accepted and decimals are truncated.
     */
    public static long optLongOrDefault(JSONObject json, String name, long defaultValue) {
        if (json != null) {
            try {
                return json.getLong(name);
            }
            catch (Exception ex) { /* Ignore */ }
        }
        return defaultValue;
    }

    /**
     * Only an Integer value or a decimal integer string is accepted; a Long or Double value gives
     * null, and a bad string is logged and gives null.
     */
    public static Integer optInteger(JSONObject json, String name) {
        Integer value = null;
        if (json != null) {
            try {
                Object object = json.opt(name);
                if (object instanceof Integer) {
                    value = (Integer) object;
                }
                else if (object instanceof String) {
                    value = Integer.valueOf((String) object);
                }
            }
            catch (Exception ex) {
                MallcommApplication.logException(ex);
            }
        }
        return value;
    }

    /**
     * Any non-null value is turned into text with toString, so nested objects and arrays come back
     * as JSON text; a missing key or null object gives null.
     */
    public static String optAnyString(JSONObject json, String name) {
        String value = null;
        if (json != null) {
            try {
                Object object = json.opt(name);
                if (object instanceof String) {
                    value = (String) object;
                }
                else if (object != null) {
                    value = object.toString();
                }
            }
            catch (Exception ex) {
                MallcommApplication.logException(ex);
            }
        }
        return value;
    }

    /**
     * Filled only by executeRequest in this package; code is the HTTP status.
     */
    public static class Response {
        int code;
        /**
         * Holds a JSONObject or a JSONArray, or null when the body was missing or was not an
         * object or array.
         */
        Object body;

        public int getCode() {
            return code;
        }

        public Object getBody() {
            return body;
        }
    }
}
