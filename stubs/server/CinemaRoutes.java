package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The centre cinema's listings of the server replacement, from stubs/server/cinema.json: the
 * outside feed that a cinema category's feed_url names. It answers today's showings as a bare JSON
 * array in the cinema's own field names (the category's feed_map maps them), not in the envelope.
 */
class CinemaRoutes {
    static final String DATA = "stubs/server/cinema.json";

    static void register(Map<String, Routes.Route> table) throws Exception {
        JSONArray films = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getJSONArray("films");
        table.put("cms/cinema/today", call -> {
            String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            JSONArray listings = new JSONArray();
            for (int i = 0; i < films.length(); i++) {
                listings.put(new JSONObject(films.getJSONObject(i).toString()).put("date", today));
            }
            return new CentreServer.Html(listings.toString());
        });
    }
}
