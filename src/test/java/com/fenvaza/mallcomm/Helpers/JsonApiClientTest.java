/*
 * Each test sends a GET through JsonApiClient to a fixture on a free loopback port and checks the
 * ResultStatus or HTTP code it maps to. The fixture is built before each test and stopped after
 * it, so every test sees the same four paths.
 */
package com.fenvaza.mallcomm.Helpers;

import static org.junit.Assert.assertEquals;

import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.http.HttpMethod;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** How requestJson maps what comes back: a fixture server answers each path with a set status and body. */
@RunWith(RobolectricTestRunner.class)
public class JsonApiClientTest {
    private HttpServer fixture;

    @Before
    public void startFixture() throws Exception {
        // Port 0 lets the system choose a free port, which get reads back from getAddress.
        fixture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Code 440 in the body maps to LoginTimeOut despite HTTP 200. The nested message becomes
        // the display text with the code appended.
        reply("/expired", 200, "{\"code\":\"440\",\"message\":{\"title\":\"Session\",\"message\":\"Please sign in again\"}}");
        reply("/unauthorised", 401, "[]");
        // The reverse case: HTTP 500 whose body says code 200 still counts as success.
        reply("/coded", 500, "{\"code\":\"200\"}");
        // An empty 401 body checks that the status code survives when there is no JSON to parse.
        reply("/empty", 401, "");
        fixture.start();
    }

    @After
    public void stopFixture() {
        fixture.stop(0);
    }

    private void reply(String path, int status, String body) {
        fixture.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For the empty body the length is 0, which HttpServer treats as chunked, still with
            // no bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private ApiResult<Object> get(String path) {
        // Builds the full URL from the fixture's bound port, so each test names only a path.
        return JsonApiClient.requestJson("http://127.0.0.1:" + fixture.getAddress().getPort() + path, HttpMethod.GET, null, false);
    }

    @Test
    public void theServersCodeWinsOverTheHttpStatus() {
        ApiResult<Object> expired = get("/expired");
        assertEquals(ResultStatus.LoginTimeOut, expired.getStatus());
        assertEquals("Please sign in again (code: 440)", expired.getDisplayMessage());
        assertEquals(ResultStatus.Success, get("/coded").getStatus());
    }

    @Test
    public void withoutACodeTheHttpStatusCounts() {
        assertEquals(ResultStatus.Unauthorised, get("/unauthorised").getStatus());
    }

    @Test
    public void anEmptyReplyStillGivesItsStatusCode() throws Exception {
        assertEquals(401, JsonApiClient.executeRequest("http://127.0.0.1:" + fixture.getAddress().getPort() + "/empty", HttpMethod.GET, null, false).getCode());
    }

    @Test
    public void aServerThatCantBeReachedIsANetworkIssue() {
        int port = fixture.getAddress().getPort();
        // Stopping the fixture first leaves the port closed. The connection is refused, and the
        // client reports NetworkIssue rather than an HTTP status.
        fixture.stop(0);
        ApiResult<Object> result = JsonApiClient.requestJson("http://127.0.0.1:" + port + "/expired", HttpMethod.GET, null, false);
        assertEquals(ResultStatus.NetworkIssue, result.getStatus());
    }
}
