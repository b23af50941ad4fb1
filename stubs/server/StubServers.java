package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-ins for the app's servers, which cannot be reached here. Starts, on one loopback port, the
 * local replacements of the sign-in token service ({@link TokenHandler}), the broker REST API
 * ({@link BrokerHandler}), the HAL3 JSON API ({@link Hal3Handler}, any path under /hal3), the
 * reverse geocoder ({@link GeocodeHandler}) and the plain web pages ({@link WebHandler}), all
 * working on {@link StubData}. The app reaches them through its settings: the resource URLs and
 * the system properties aping.endpoint / aping.token.endpoint (both http://localhost:PORT).
 * <p>
 * Run {@code main [port]} (default: system property stubs.port, else 8880); tests call
 * {@link #start(int)} and {@link #stop()}.
 */
public final class StubServers {

    public static final int DEFAULT_PORT = 8880;

    private static HttpServer server;
    private static StubData data;

    private StubServers() {
    }

    /** Starts all stand-ins with fresh data (port 0: any free port); returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        data = StubData.load();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TokenHandler tokens = new TokenHandler(data);
        s.createContext("/auth/realms/apingv2/protocol/openid-connect/token", tokens);
        s.createContext("/aping/v2/", new BrokerHandler(data, tokens));
        s.createContext("/hal3", new Hal3Handler(data));
        s.createContext("/maps/api/geocode/json", new GeocodeHandler(data));
        s.createContext("/web/", new WebHandler(data));
        s.start();
        server = s;
        return s.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The data of the running stand-ins (e.g. the text messages they "sent"). */
    public static synchronized StubData data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", DEFAULT_PORT));
        String base = "http://localhost:" + port;
        System.out.println("Stand-in servers running on " + base + " (loopback only):");
        System.out.println("  token    " + base + "/auth/realms/apingv2/protocol/openid-connect/token");
        System.out.println("  broker   " + base + "/aping/v2/");
        System.out.println("  HAL3     " + base + "/hal3");
        System.out.println("  geocoder " + base + "/maps/api/geocode/json");
        System.out.println("  web      " + base + "/web/");
        System.out.println("App settings: -Daping.endpoint=" + base + " -Daping.token.endpoint=" + base);
    }
}
