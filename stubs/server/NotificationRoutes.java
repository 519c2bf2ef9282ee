package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The announcement path of the server replacement, answered from stubs/server/announcements.json:
 * the caller's centre's announcements that have not ended yet, for the app to schedule as
 * notifications.
 */
class NotificationRoutes {
    static final String DATA = "stubs/server/announcements.json";

    static void register(Map<String, Routes.Route> table) throws Exception {
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getJSONArray("announcements");
        table.put("api/v1/announcements/list", call -> current(all, call.intParam("centreid")));
    }

    private static JSONArray current(JSONArray all, int centreId) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject announcement = all.getJSONObject(i);
            String end = announcement.optString("enddate", "");
            boolean ended = !announcement.isNull("enddate") && !end.isEmpty() && format.parse(end).before(new Date());
            if (announcement.getInt("centreid") == centreId && !ended) {
                answer.put(announcement);
            }
        }
        return answer;
    }
}
