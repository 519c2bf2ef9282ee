package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The menu paths of the server replacement, answered from stubs/server/menus.json: the bottom tab
 * bar, the more menu, the standard menu's banners, the dashboard's tiles, and the centre's web
 * pages (help and support; Report an Issue keeps the files that a report posts). A menu call
 * carries the modified date of the copy the app holds; the whole menu is answered, with its own
 * date.
 */
class MenuRoutes {
    static final String DATA = "stubs/server/menus.json";

    private final JSONObject menus;
    /** The reports posted to the Report an Issue page, each its attachments' bytes, kept for the run. */
    private final List<List<byte[]>> reports = new ArrayList<>();

    private MenuRoutes(JSONObject menus) {
        this.menus = menus;
    }

    static void register(Map<String, Routes.Route> table) throws Exception {
        MenuRoutes routes = new MenuRoutes(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)));
        table.put("api/v1/menus/bottombar", call -> routes.menus.getJSONObject("bottom_bar"));
        table.put("api/v1/menus/more", call -> routes.menus.getJSONObject("more_menu"));
        table.put("api/v1/menus/standard", call -> routes.menus.getJSONArray("standard_menu"));
        table.put("api/v1/menus/dashboard", call -> routes.menus.getJSONArray("dashboard"));
        table.put("cms/pages/report", routes::report);
        table.put("cms/pages/*", routes::page);
    }

    /** The Report an Issue page; a posted report's attachments (data: URLs) are kept, and the page names them. */
    private Object report(CentreServer.Call call) throws Exception {
        String page = menus.getJSONObject("pages").getString("report");
        if (!call.method.equals("POST")) {
            return new CentreServer.Html(page);
        }
        List<byte[]> files = new ArrayList<>();
        StringBuilder received = new StringBuilder("<ul>");
        for (int i = 0; call.params.containsKey("attachment_" + i); i++) {
            String data = call.param("attachment_" + i);
            byte[] bytes = Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1));
            files.add(bytes);
            received.append("<li>").append(data, 5, data.indexOf(';')).append(", ").append(bytes.length).append(" bytes</li>");
        }
        reports.add(files);
        return new CentreServer.Html(page.replace("</body>", "<p>Report " + reports.size() + " received with "
                + files.size() + " files:</p>" + received + "</ul></body>"));
    }

    /** A web page of the centre, as HTML. */
    private Object page(CentreServer.Call call) throws Exception {
        String page = menus.getJSONObject("pages").optString(call.args.get(0), null);
        if (page == null) {
            throw new CentreServer.Failure(404, "404", "Not found", "There is no page " + call.args.get(0));
        }
        return new CentreServer.Html(page);
    }
}
