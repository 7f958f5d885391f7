/*
 * The common part of the stand-ins for the keyboard maker's prediction and language-pack services
 * (PredictionServer, LanguagePackServer), which cannot be reached: a small HTTP server on this
 * machine that records each request and sends the answer the stand-in computes from it.
 *
 * start() binds a free port on this machine and sets the setting "zendezo.slideit.server" that
 * points the app's fixed hosts at it; stop() clears it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LocalServer {
    public static final String SETTING = "zendezo.slideit.server";

    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** The body to send for the request, or null for 404. */
    protected abstract byte[] answer(HttpExchange exchange) throws IOException;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(SETTING, address());
    }

    public void stop() {
        System.clearProperty(SETTING);
        server.stop(0);
    }

    public String address() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Every request path with its query, in arrival order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
        byte[] body = answer(exchange);
        int status = body == null ? 404 : 200;
        body = body == null ? "not found".getBytes(StandardCharsets.UTF_8) : body;
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's parameters, names and values URL-decoded. */
    protected static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception ex) {
            return "";
        }
    }
}
