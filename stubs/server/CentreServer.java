package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the app's server, which can't be had: a small HTTP server (the JDK's own) on
 * 127.0.0.1 at the port that the app's url_* strings name. It answers the paths in Routes from the
 * data file stubs/server/centre.json and from what the app has sent since it started. Answers are
 * the envelope the app reads: {"code": "200", "message": "", "results": ...}, or on a failure the
 * code with a message {"title", "message"}.
 * Run alone from the project's folder: mvn -q compile exec:java -Dexec.mainClass=server.CentreServer
 */
public class CentreServer {
    /** The port that the app's url_* strings name. */
    public static final int PORT = 18765;
    public static final String DATA = "stubs/server/centre.json";

    private static HttpServer running;

    /**
     * Starts the server on PORT with the data file, once per process. When the port is taken, a
     * copy started earlier is taken to be answering there.
     */
    public static synchronized void start() {
        if (running == null) {
            try {
                running = start(PORT, DATA);
            } catch (BindException e) {
                System.err.println("CentreServer: port " + PORT + " is in use; using the server there");
            } catch (Exception e) {
                throw new IllegalStateException("CentreServer did not start", e);
            }
        }
    }

    public static HttpServer start(int port, String dataFile) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        Routes routes = new Routes(new JSONObject(text), "http://127.0.0.1:" + port);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> answer(routes, exchange));
        http.start();
        return http;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, args.length > 1 ? args[1] : DATA);
        System.out.println("CentreServer answering on http://127.0.0.1:" + port + "/");
    }

    private static void answer(Routes routes, HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Object results;
            try {
                results = routes.answer(new Call(exchange));
            } catch (Failure f) {
                status = f.status;
                results = f;
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                results = new Failure(500, "500", "Server error", String.valueOf(e));
            }
            if (results instanceof byte[]) {
                type = "image/png";
                bytes = (byte[]) results;
            } else if (results instanceof Html) {
                type = "text/html; charset=utf-8";
                bytes = ((Html) results).text.getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject body = new JSONObject();
                if (results instanceof Failure) {
                    Failure f = (Failure) results;
                    body.put("code", f.code).put("message", new JSONObject().put("title", f.title).put("message", f.getMessage()));
                } else {
                    body.put("code", "200").put("message", "").putOpt("results", results);
                }
                bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            bytes = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A web page's answer, sent as HTML rather than in the envelope. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** A refused call: the HTTP status, the code the app reads and the message it shows. */
    static class Failure extends Exception {
        final int status;
        final String code;
        final String title;

        Failure(int status, String code, String title, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.title = title;
        }
    }

    /**
     * One request. Its parameters come from the query string, from a form body, and from the
     * "data" parameter, the URL-safe Base64 of a query string that the app's RequestBuilder packs
     * (the session first, then the call's own parameters, which win over the session's). A JSON
     * body is kept as it is.
     */
    static class Call {
        final String method;
        /** The URL path without its leading slash, e.g. "api/v1/accounts/guest". */
        final String path;
        final Map<String, String> params = new HashMap<>();
        /** The path's segments that a route's "*" matched. */
        final List<String> args = new ArrayList<>();
        Object body;

        Call(HttpExchange exchange) throws IOException, JSONException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            readPairs(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                readPairs(text);
            } else if (!text.trim().isEmpty()) {
                body = new JSONTokener(text).nextValue();
            }
        }

        private void readPairs(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (name.equals("data")) {
                    readPairs(new String(Base64.getUrlDecoder().decode(value.trim()), StandardCharsets.UTF_8));
                } else {
                    params.put(name, value);
                }
            }
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        String param(String name) {
            return params.getOrDefault(name, "");
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
