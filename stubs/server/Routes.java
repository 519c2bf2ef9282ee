package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import server.CentreServer.Call;
import server.CentreServer.Failure;

/**
 * The paths the server answers, one handler each, and what they answer from: the data file and
 * what the app has sent (profiles, reviews, answers to items, accepted policies). A route's "*"
 * matches one path segment, which the handler finds in call.args. A later path is one line in the
 * table and one handler.
 */
class Routes {
    interface Route {
        Object answer(Call call) throws Exception;
    }

    private final Map<String, Route> table = new LinkedHashMap<>();
    final String baseUrl;
    final JSONObject data;
    private final JSONObject centre;
    final Map<Integer, JSONObject> profiles = new HashMap<>();
    private final Map<String, JSONObject> reviews = new HashMap<>();
    /** Per profile, its last answer to each item, by the item's analytics id. */
    private final Map<Integer, Map<Integer, JSONObject>> answers = new HashMap<>();
    final Map<Integer, Set<Integer>> acceptedPolicies = new HashMap<>();
    /** The profile that single sign-on last signed in on each device, by the device's id. */
    final Map<String, Integer> ssoSignIns = new HashMap<>();
    int lastProfileId;

    Routes(JSONObject data, String baseUrl) throws Exception {
        this.data = data;
        this.baseUrl = baseUrl;
        centre = data.getJSONObject("centre");
        JSONArray list = data.getJSONArray("profiles");
        for (int i = 0; i < list.length(); i++) {
            JSONObject profile = new JSONObject(list.getJSONObject(i).toString());
            profile.put("password_sha", sha(profile.optString("password")));
            profile.remove("password");
            profiles.put(profile.getInt("id"), profile);
            lastProfileId = Math.max(lastProfileId, profile.getInt("id"));
        }

        table.put("api/v1/centres/get", this::centre);
        table.put("cms/images/*", this::image);
        table.put("api/v1/stores/list", this::stores);
        table.put("api/v1/stores/get", this::store);
        table.put("api/v1/accounts/guest", this::guestLogin);
        table.put("api/v1/accounts/profile", this::profile);
        table.put("api/v1/accounts/session", call -> new JSONObject().put("profileid", signedIn(call).getInt("id")));
        table.put("api/v1/accounts/settings", this::switchAccount);
        table.put("api/v1/categories/list", this::categories);
        table.put("api/v1/categories/get", this::category);
        table.put("api/v1/streams/list", this::streams);
        table.put("api/v1/streams/get", this::stream);
        table.put("api/v1/streams/events", this::myEvents);
        table.put("api/v1/streams/attendance", this::attendance);
        table.put("api/v1/streams/response", this::keepAnswer);
        table.put("api/v1/reviews/submit", call -> review(call, 1));
        table.put("api/v1/reviews/remove", call -> review(call, 0));
        table.put("api/v1/reviews/cancel", call -> review(call, 2));
        table.put("api/v1/reviews/get", this::reviewOf);
        table.put("api/v1/profile/avatar", this::avatar);
        table.put("api/v1/settings/get", this::settings);
        table.put("api/v1/sso/check", this::ssoCheck);
        table.put("api/v1/policies/status", this::policyStatus);
        table.put("api/v1/policies/terms", call -> policy(1).getString("policy"));
        MenuRoutes.register(table);
        NotificationRoutes.register(table);
        AccountRoutes.register(table, this);
        SignInRoutes.register(table, this);
        DashboardRoutes.register(table, data);
        OrderingRoutes.register(table);
        FeedRoutes.register(table);
        DeviceRoutes.register(table);
        CinemaRoutes.register(table);
    }

    synchronized Object answer(Call call) throws Exception {
        String[] segments = call.path.split("/");
        for (Map.Entry<String, Route> route : table.entrySet()) {
            String[] pattern = route.getKey().split("/");
            if (pattern.length != segments.length) {
                continue;
            }
            call.args.clear();
            boolean match = true;
            for (int i = 0; i < pattern.length && match; i++) {
                if (pattern[i].equals("*")) {
                    call.args.add(segments[i]);
                } else {
                    match = pattern[i].equals(segments[i]);
                }
            }
            if (match) {
                return route.getValue().answer(call);
            }
        }
        throw new Failure(404, "404", "Not found", "The server has no path " + call.path);
    }

    // Sessions and profiles

    /** The profile whose id and password hash ("key") the call's session carries; else 401. */
    JSONObject signedIn(Call call) throws Failure {
        JSONObject profile = profiles.get(call.intParam("profileid"));
        if (profile == null || !profile.optString("password_sha").equals(call.param("key"))) {
            throw new Failure(401, "401", "Signed out", "Please sign in again.");
        }
        return profile;
    }

    /** The signed-in profile; before any sign-in, the one that single sign-on signed in on the call's device. */
    private Object profile(Call call) throws Exception {
        Integer sso = call.intParam("profileid") == 0 ? ssoSignIns.get(call.param("uid")) : null;
        return profileView(sso != null ? profiles.get(sso) : signedIn(call));
    }

    JSONObject profileView(JSONObject profile) throws Exception {
        JSONArray accounts = new JSONArray();
        JSONArray own = profile.getJSONArray("accounts");
        for (int i = 0; i < own.length(); i++) {
            JSONObject store = storeById(own.getJSONObject(i).getInt("localid"));
            JSONObject role = byId(data.getJSONArray("roles"), "id", own.getJSONObject(i).getInt("roleid"));
            accounts.put(new JSONObject()
                    .put("local", new JSONObject().put("id", store.getInt("localid")).put("name", store.getString("store_name"))
                            .put("app_channel", store.getString("app_channel")))
                    .put("role", new JSONObject().put("id", role.getInt("id")).put("name", role.getString("name")))
                    .put("centre", new JSONObject().put("id", centre.getInt("id")).put("name", centre.getString("name"))
                            .put("logo", centre.optString("logo")))
                    .put("email_verified", 1).put("approved", 1));
        }
        return new JSONObject().put("id", profile.getInt("id")).put("firstname", profile.optString("firstname"))
                .put("lastname", profile.optString("lastname")).put("email", profile.optString("email"))
                .put("phone", profile.optString("phone")).put("accounts", accounts);
    }

    /** A new guest profile with one account: the centre's guest store in its guest role. */
    private Object guestLogin(Call call) throws Exception {
        JSONObject store = storeById(call.intParam("localid"));
        if (call.intParam("centreid") != centre.getInt("id") || !store.has("guest_roleid")) {
            throw new Failure(400, "400", "Guest login", "This store takes no guests.");
        }
        JSONObject guest = new JSONObject().put("id", ++lastProfileId).put("firstname", "Guest").put("password_sha", sha(""))
                .put("accounts", new JSONArray().put(new JSONObject().put("localid", store.getInt("localid"))
                        .put("roleid", store.getInt("guest_roleid"))));
        profiles.put(guest.getInt("id"), guest);
        return profileView(guest);
    }

    /** Checks that the signed-in profile holds the account the call names (localid, roleid). */
    private Object switchAccount(Call call) throws Exception {
        JSONArray own = signedIn(call).getJSONArray("accounts");
        for (int i = 0; i < own.length(); i++) {
            if (own.getJSONObject(i).getInt("localid") == call.intParam("localid")
                    && own.getJSONObject(i).getInt("roleid") == call.intParam("roleid")
                    && call.intParam("centreid") == centre.getInt("id")) {
                return null;
            }
        }
        throw new Failure(400, "400", "Settings", "That account is not yours.");
    }

    private Object avatar(Call call) throws Exception {
        JSONObject profile = signedIn(call);
        return new JSONObject().put("timestamp", 0).put("avatar_colour", centre.getString("colour"))
                .put("avatar_text_colour", "#FFFFFF").put("profile_url", profile.optString("avatar_url"));
    }

    // The centre and its stores

    private Object centre(Call call) throws Exception {
        if (call.intParam("centreid") != centre.getInt("id")) {
            throw new Failure(404, "404", "Centre", "There is no such centre.");
        }
        return new JSONObject().put("id", centre.getInt("id")).put("name", centre.getString("name"))
                .put("country_code", centre.getString("country_code"))
                .put("intro_background_upload", new JSONObject().put("src", baseUrl + "/cms/images/intro_background.png")
                        .put("uploaded_timestamp", centre.getString("intro_background_uploaded")));
    }

    /** The placeholder icons' shapes, in a 96 by 96 picture: circle, square, triangle, diamond, hexagon. */
    private static final Shape[] SHAPES = {new Ellipse2D.Float(8, 8, 80, 80), new Rectangle(12, 12, 72, 72),
            new Polygon(new int[] {48, 90, 6}, new int[] {8, 84, 84}, 3), new Polygon(new int[] {48, 92, 48, 4}, new int[] {4, 48, 92, 48}, 4),
            new Polygon(new int[] {27, 69, 90, 69, 27, 6}, new int[] {12, 12, 48, 84, 84, 48}, 6)};

    /**
     * A picture of the data. A name that the data gives as an icon is one solid shape on a clear
     * ground (a tint colours the shape alone), its shape and hue taken from its place among the
     * data's icon names, light or dark, whichever shows better on the backgrounds the data gives
     * that icon. Any other picture is plain, in the centre's colour, 360 by 640.
     */
    private Object image(Call call) throws Exception {
        String name = call.args.get(0);
        List<Color> grounds = new ArrayList<>();
        TreeSet<String> names = new TreeSet<>();
        groundsOf(name, data, grounds, names);
        groundsOf(name, new JSONObject(new String(Files.readAllBytes(Paths.get(MenuRoutes.DATA)), StandardCharsets.UTF_8)), grounds, names);
        boolean icon = names.contains(name);
        BufferedImage image = new BufferedImage(icon ? 96 : 360, icon ? 96 : 640, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (icon) {
            int place = names.headSet(name).size();
            Color light = Color.getHSBColor(place * 0.618f, 0.45f, 1f);
            Color dark = Color.getHSBColor(place * 0.618f, 0.9f, 0.35f);
            graphics.setColor(leastContrast(light, grounds) >= leastContrast(dark, grounds) ? light : dark);
            graphics.fill(SHAPES[place % SHAPES.length]);
        } else {
            graphics.setColor(Color.decode(centre.getString("colour")));
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The data's icon names join names; the background colours that the data gives this one join grounds. */
    private static void groundsOf(String name, Object json, List<Color> grounds, Set<String> names) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.opt("icon") instanceof String && !object.getString("icon").startsWith("#")) {
                names.add(object.getString("icon"));
            }
            if (name.equals(object.opt("icon"))) {
                Object colour = object.opt("colour");
                for (String ground : new String[] {colour instanceof JSONObject ? ((JSONObject) colour).optString("icon_background") : String.valueOf(colour),
                        object.optString("active_background_colour"), object.optString("inactive_background_colour")}) {
                    if (ground.startsWith("#")) grounds.add(Color.decode(ground));
                }
            }
            for (String key : object.keySet()) groundsOf(name, object.get(key), grounds, names);
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) groundsOf(name, ((JSONArray) json).get(i), grounds, names);
        }
    }

    /** The least contrast ratio (WCAG) of a colour against any of the backgrounds; with none, against white and black. */
    private static double leastContrast(Color colour, List<Color> grounds) {
        double least = Double.MAX_VALUE;
        for (Color ground : grounds.isEmpty() ? Arrays.asList(Color.WHITE, Color.BLACK) : grounds) {
            double a = luminance(colour), b = luminance(ground);
            least = Math.min(least, (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05));
        }
        return least;
    }

    private static double luminance(Color colour) {
        double sum = 0;
        float[] rgb = colour.getRGBColorComponents(null);
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++)
            sum += weights[i] * (rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4));
        return sum;
    }

    /** The centre's stores (the call's centre, else the session's), of one account type if given. */
    private Object stores(Call call) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray all = data.getJSONArray("stores");
        String channel = call.param("app_channel");
        for (int i = 0; i < all.length() && call.intParam("centreid") == centre.getInt("id"); i++) {
            JSONObject store = all.getJSONObject(i);
            if (channel.isEmpty() || channel.equals(store.getString("app_channel"))) {
                result.put(storeView(store));
            }
        }
        return result;
    }

    private Object store(Call call) throws Exception {
        signedIn(call);
        return storeView(storeById(call.intParam("localid")));
    }

    private JSONObject storeView(JSONObject store) throws JSONException {
        return new JSONObject(store.toString()).put("centreid", centre.getInt("id"));
    }

    private JSONObject storeById(int localId) throws Exception {
        return byId(data.getJSONArray("stores"), "localid", localId);
    }

    // Categories and their items

    private Object categories(Call call) throws Exception {
        signedIn(call);
        return data.getJSONArray("categories");
    }

    private Object category(Call call) throws Exception {
        signedIn(call);
        JSONObject found = findCategory(data.getJSONArray("categories"), call.intParam("categoryid"));
        if (found == null) {
            throw new Failure(404, "404", "Category", "There is no such category.");
        }
        return found;
    }

    private static JSONObject findCategory(JSONArray list, int id) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject category = list.getJSONObject(i);
            JSONObject found = category.getInt("id") == id ? category : findCategory(category.optJSONArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Items changed since "since" (epoch seconds), of one category if given: {timestamp, new, deleted}. */
    private Object streams(Call call) throws Exception {
        signedIn(call);
        long since = Long.parseLong("0" + call.param("since").trim()) * 1000;
        JSONArray changed = new JSONArray();
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean inCategory = call.intParam("categoryid") == 0 || item.getInt("category_id") == call.intParam("categoryid");
            if (inCategory && time(item.getString("modifieddate")) >= since) {
                changed.put(item);
            }
        }
        return new JSONObject().put("timestamp", format(new Date())).put("new", changed).put("deleted", new JSONArray());
    }

    private Object stream(Call call) throws Exception {
        signedIn(call);
        return itemById(call.intParam("streamid"));
    }

    private JSONObject itemById(int id) throws Exception {
        return byId(data.getJSONArray("items"), "id", id);
    }

    /** Keeps the profile's answer (code Y or N, with the button's title) to an item. */
    private Object keepAnswer(Call call) throws Exception {
        JSONObject profile = signedIn(call);
        String code = call.param("code");
        if (!code.equals("Y") && !code.equals("N")) {
            throw new Failure(400, "400", "Response", "The answer must be Y or N.");
        }
        JSONObject answer = new JSONObject().put("analyticsid", call.intParam("analyticsid")).put("title", call.param("title")).put("code", code);
        answers.computeIfAbsent(profile.getInt("id"), id -> new HashMap<>()).put(call.intParam("analyticsid"), answer);
        return answer;
    }

    private boolean attends(int profileId, JSONObject item) {
        JSONObject answer = answers.getOrDefault(profileId, new HashMap<>()).get(item.optInt("analyticsid"));
        return answer != null && answer.optString("code").equals("Y");
    }

    /** Whether the profile said yes to the event, and whether its places are all taken. */
    private Object attendance(Call call) throws Exception {
        int profileId = signedIn(call).getInt("id");
        JSONObject item = itemById(call.intParam("streamid"));
        int taken = 0;
        for (int id : answers.keySet()) {
            taken += attends(id, item) ? 1 : 0;
        }
        boolean attending = attends(profileId, item);
        return new JSONObject().put("attending", attending)
                .put("comment", attending ? answers.get(profileId).get(item.getInt("analyticsid")).getString("title") : "")
                .put("limit_reached", item.has("attendance_limit") && taken >= item.getInt("attendance_limit"));
    }

    /** The events that the profile said yes to. */
    private Object myEvents(Call call) throws Exception {
        int profileId = signedIn(call).getInt("id");
        JSONArray events = new JSONArray();
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("stream_type").equals("events") && attends(profileId, items.getJSONObject(i))) {
                events.put(items.getJSONObject(i));
            }
        }
        return events;
    }

    /** State 1 keeps the rating and comment, 0 removes the review, 2 declines to review. */
    private Object review(Call call, int state) throws Exception {
        JSONObject profile = signedIn(call);
        JSONObject item = itemById(call.intParam("streamid"));
        int rating = call.intParam("rating");
        if (state == 1 && (rating < 1 || rating > 5)) {
            throw new Failure(400, "400", "Review", "Choose a rating from 1 to 5.");
        }
        JSONObject review = new JSONObject().put("centreid", centre.getInt("id")).put("streamid", item.getInt("id"))
                .put("state", state).put("rating", state == 1 ? rating : 0).put("comment", state == 1 ? call.param("comment") : "");
        reviews.put(profile.getInt("id") + ":" + item.getInt("id"), review);
        return review;
    }

    /** The profile's review of the item (state 0 when none), with the item's review dialog settings. */
    private Object reviewOf(Call call) throws Exception {
        JSONObject profile = signedIn(call);
        JSONObject item = itemById(call.intParam("streamid"));
        JSONObject review = reviews.getOrDefault(profile.getInt("id") + ":" + item.getInt("id"), new JSONObject()
                .put("centreid", centre.getInt("id")).put("streamid", item.getInt("id")).put("state", 0).put("rating", 0).put("comment", ""));
        JSONObject configs = item.optJSONObject("configs");
        return new JSONObject(review.toString()).put("config", configs == null ? new JSONObject() : configs.optJSONObject("review"));
    }

    // Settings and policies

    /** The settings named in "names" (a comma list), each under its name. */
    private Object settings(Call call) throws Exception {
        JSONObject all = data.getJSONObject("settings");
        JSONObject result = new JSONObject();
        for (String name : call.param("names").split(",")) {
            result.putOpt(name, all.opt(name));
        }
        return result;
    }

    /** Whether the email signs in through the centre's single sign-on: "*@domain" entries match a domain. */
    private Object ssoCheck(Call call) throws Exception {
        String email = call.param("email").trim().toLowerCase(Locale.UK);
        JSONArray domains = data.getJSONObject("settings").getJSONArray("sso_domains");
        boolean sso = false;
        for (int i = 0; i < domains.length(); i++) {
            String domain = domains.getString(i).replace("*", "");
            sso |= domain.startsWith("@") ? email.endsWith(domain) : email.equals(domain);
        }
        return new JSONObject().put("sso_user", sso);
    }

    /** For each type id of "typeids", whether the policy exists and whether the profile must (re)accept it. */
    private Object policyStatus(Call call) throws Exception {
        int profileId = signedIn(call).getInt("id");
        JSONObject result = new JSONObject();
        for (String typeId : call.param("typeids").split(",")) {
            JSONObject policy = policy(Integer.parseInt(typeId.trim()));
            JSONObject state = new JSONObject().put("exists", policy != null);
            if (policy != null) {
                state.put("update", !acceptedPolicies.getOrDefault(profileId, new HashSet<>()).contains(policy.getInt("id")))
                        .put("enforced", policy.getBoolean("enforced")).put("alert_text", policy.getString("alert_text"))
                        .put("enforcedid", policy.getInt("id"));
            }
            result.put(typeId.trim(), state);
        }
        return result;
    }

    JSONObject policy(int typeId) throws JSONException {
        JSONArray policies = data.getJSONArray("policies");
        for (int i = 0; i < policies.length(); i++) {
            if (policies.getJSONObject(i).getInt("typeid") == typeId) {
                return policies.getJSONObject(i);
            }
        }
        return null;
    }

    // Helpers

    private static JSONObject byId(JSONArray list, String key, int id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optInt(key) == id) {
                return list.getJSONObject(i);
            }
        }
        throw new Failure(404, "404", "Not found", "There is no " + key + " " + id + ".");
    }

    static String sha(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static long time(String date) throws ParseException {
        return dateFormat().parse(date).getTime();
    }

    private static String format(Date date) {
        return dateFormat().format(date);
    }
}
