package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The badge path of the server replacement: per category, the number of its items that the
 * signed-in profile has not opened yet (one by one, api/v1/streams/get, or in their category's
 * list, api/v1/streams/list with the category's id), as a list of {id, count}.
 */
class DashboardRoutes {
    private final JSONArray items;
    private final Map<Integer, Set<Integer>> opened = new HashMap<>();

    private DashboardRoutes(JSONArray items) {
        this.items = items;
    }

    static void register(Map<String, Routes.Route> table, JSONObject data) throws Exception {
        DashboardRoutes routes = new DashboardRoutes(data.getJSONArray("items"));
        Routes.Route categories = table.get("api/v1/categories/list");
        Routes.Route open = table.get("api/v1/streams/get");
        Routes.Route list = table.get("api/v1/streams/list");
        table.put("api/v1/streams/list", call -> {
            JSONObject listed = (JSONObject) list.answer(call);
            for (int i = 0; call.intParam("categoryid") > 0 && i < listed.getJSONArray("new").length(); i++) {
                routes.opened.computeIfAbsent(call.intParam("profileid"), id -> new HashSet<>()).add(listed.getJSONArray("new").getJSONObject(i).getInt("id"));
            }
            return listed;
        });
        table.put("api/v1/streams/get", call -> {
            Object item = open.answer(call);
            routes.opened.computeIfAbsent(call.intParam("profileid"), id -> new HashSet<>()).add(call.intParam("streamid"));
            return item;
        });
        table.put("api/v1/categories/badges", call -> {
            categories.answer(call); // signed in, or it fails
            return routes.badges(routes.opened.getOrDefault(call.intParam("profileid"), Collections.emptySet()));
        });
    }

    private JSONArray badges(Set<Integer> seen) throws Exception {
        Map<Integer, Integer> counts = new TreeMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!seen.contains(item.getInt("id"))) {
                counts.merge(item.getInt("category_id"), 1, Integer::sum);
            }
        }
        JSONArray results = new JSONArray();
        for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
            results.put(new JSONObject().put("id", count.getKey()).put("count", count.getValue()));
        }
        return results;
    }
}
