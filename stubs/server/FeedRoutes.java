package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The outside feeds of the server replacement, from stubs/server/feeds.json: each feed is answered
 * as an RSS document (channel title, and each item's title, description, publication date and
 * thumbnail), the form a category's feed url gives the app's RSS screen.
 */
class FeedRoutes {
    static final String DATA = "stubs/server/feeds.json";

    private final JSONObject feeds;

    private FeedRoutes(JSONObject feeds) {
        this.feeds = feeds;
    }

    static void register(Map<String, Routes.Route> table) throws Exception {
        FeedRoutes routes = new FeedRoutes(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)));
        table.put("cms/rss/*", routes::rss);
    }

    private Object rss(CentreServer.Call call) throws Exception {
        JSONObject feed = feeds.optJSONObject(call.args.get(0));
        if (feed == null) {
            throw new CentreServer.Failure(404, "404", "Not found", "There is no feed " + call.args.get(0));
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>")
                .append(escape(feed.getString("title"))).append("</title>");
        JSONArray items = feed.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            xml.append("<item><title>").append(escape(item.getString("title"))).append("</title><description>")
                    .append(escape(item.getString("description"))).append("</description><pubDate>")
                    .append(escape(item.getString("pubDate"))).append("</pubDate>");
            if (item.has("thumbnail")) {
                xml.append("<media:thumbnail url=\"").append(escape(item.getString("thumbnail"))).append("\"></media:thumbnail>");
            }
            xml.append("</item>");
        }
        return new CentreServer.Html(xml.append("</channel></rss>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
