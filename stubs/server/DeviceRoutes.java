package server;

import java.util.Map;

/**
 * The server replacement's QR reader page: the scanner opens the API's root with the reader's
 * address (baseURL), the category and the scanned code; the page shows what was scanned.
 */
class DeviceRoutes {
    static void register(Map<String, Routes.Route> table) {
        table.put("api/v1", call -> {
            if (!call.param("baseURL").endsWith("/qr_reader")) {
                throw new CentreServer.Failure(404, "404", "Not found", "There is no page " + call.param("baseURL"));
            }
            String code = call.param("qr_code").replace("&", "&amp;").replace("<", "&lt;");
            return new CentreServer.Html("<html><head><title>QR code</title></head><body><h1>QR code</h1><p>Category "
                    + call.intParam("categoryid") + ": you scanned " + code + "</p></body></html>");
        });
    }
}
