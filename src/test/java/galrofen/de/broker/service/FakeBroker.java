/*
 * Each request goes through handle, which reads the body and records a Seen before deciding the
 * answer, so even refused calls show up in requestsTo. The token path is checked before the bearer
 * test because token requests carry no bearer. Every other path needs an Authorization value
 * starting with Bearer and is then looked up in answers by "METHOD /path". Tests construct it
 * (construction already starts listening), fill answers, run the client, read requestsTo and then
 * call stop.
 */
package galrofen.de.broker.service;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test server playing both the token endpoint and the broker API on one local port: it records
 * every request, hands out a JWT with a halauthkey claim (401 for the password "wrong"), answers
 * API calls without a bearer with 401, and else the canned answer for "METHOD /path".
 */
public class FakeBroker {

    /**
     * Compared exactly against the request path, without the query.
     */
    public static final String TOKEN_PATH = "/auth/realms/apingv2/protocol/openid-connect/token";

    /** One recorded request; query is decoded. */
    public static final class Seen {
        public final String method;
        public final String path;
        public final String query;
        public final String auth;
        public final String contentType;
        public final String body;

        Seen(HttpExchange ex, String body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getQuery();
            // getFirst gives null when the header is missing and an empty string when it is sent
            // empty.
            auth = ex.getRequestHeaders().getFirst("Authorization");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            this.body = body;
        }
    }

    /**
     * Keys are the method, one space and the path without the query, such as GET /areas/a1; a
     * missing key makes handle answer 404.
     */
    public final Map<String, String> answers = new HashMap<>();
    /**
     * The server's handler thread writes to this list while the test thread reads it, hence the
     * synchronized list. Iterating over it in requestsTo still has to hold its lock.
     */
    private final List<Seen> seen = Collections.synchronizedList(new ArrayList<Seen>());
    private final HttpServer server;
    /** Base URL ending in '/'. */
    public final String base;

    public FakeBroker() throws IOException {
        // Port 0 lets the system pick a free port, and the loopback address keeps the server
        // local; a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One context at / catches every path, so all dispatch happens in handle.
        server.createContext("/", this::handle);
        server.start();
        // The real port is known only after the server is bound.
        base = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // 0 means stop without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Returns a copy in arrival order.
     */
    public List<Seen> requestsTo(String path) {
        List<Seen> result = new ArrayList<>();
        synchronized (seen) {
            for (Seen s : seen) {
                if (s.path.equals(path)) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = read(ex.getRequestBody());
        Seen s = new Seen(ex, body);
        seen.add(s);
        if (s.path.equals(TOKEN_PATH)) {
            // A plain substring test on the form-encoded body.
            if (body.contains("password=wrong")) {
                respond(ex, 401, "{\"error\":\"invalid_grant\"}");
            } else {
                respond(ex, 200, "{\"access_token\":\"" + jwt("{\"halauthkey\":\"KEY-1\"}")
                        + "\",\"expires_in\":300,\"token_type\":\"bearer\"}");
            }
            return;
        }
        // Only the prefix is checked; the bearer's value is never looked at.
        if (s.auth == null || !s.auth.startsWith("Bearer ")) {
            respond(ex, 401, "{\"code\":401,\"message\":\"unauthorized\",\"errorAttributes\":[]}");
            return;
        }
        String answer = answers.get(s.method + " " + s.path);
        respond(ex, answer != null ? 200 : 404, answer != null ? answer : "{\"code\":404,\"message\":\"not found\"}");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the stream, or 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void respond(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        // Sets the status and a fixed Content-Length before any body bytes are written; closing
        // the body stream then ends the exchange.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Builds a three-part token: the header and the payload, each Base64url-encoded without
     * padding or line breaks, joined by dots and followed by a fixed third segment.
     */
    private static String jwt(String payload) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".c2ln";
    }
}
