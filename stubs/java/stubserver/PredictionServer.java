/*
 * Stand-in for the remote prediction service that DeviceInfo names (http://203.0.113.26/beta081),
 * which cannot be reached: a small HTTP server on this machine speaking the same protocol, started
 * by what needs it. start() binds a free port and sets the setting "zendezo.slideit.server" that
 * points the app's fixed hosts at it (DeviceInfo); stop() clears it.
 *   /beta081/servers               server list XML, one <Server Name=".."> with this server's URL
 *   /beta081/announce?c=&t=&ip=    records the announcement
 *   /s1                            answers OK (the client times it to rank servers)
 *   /s1/cell/login?d=&o=&v=        gives the device a new unique id
 *   /s1/cell/predict?i=&l=&t=      completes the last word of l from the word list below; an id
 *                                  it did not give out gets "!ErrCode:1;ErrDesc:..."
 *   /s1/cell/spredict?f=&l=&t=     the same for the id whose MD5 is f, with l, t and the reply
 *                                  coded by QueryCryptor under that id
 *   /s1/cell/notify?i=&c=&t=       records the notification
 */
package stubserver;

import com.client.crypto.QueryCryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PredictionServer {

    private static final String[] WORDS = {"hello", "help", "helmet", "helicopter", "hero", "heron", "here",
        "keyboard", "key", "kettle", "server", "service", "session", "setting", "settings"};

    private HttpServer server;
    private final Map<String, String> ids = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static final String SETTING = "zendezo.slideit.server";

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

    /** Forgets the ids given out, as after a restart of the service. */
    public synchronized void forgetUsers() {
        ids.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = parse(query);
        String body;
        if (path.equals("/beta081/servers")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            body = "<Servers>\n<Server Name=\"Local one\">http://" + host + "/s1</Server>\n</Servers>\n";
        } else if (path.equals("/s1/cell/login")) {
            body = login(params.get("d"));
        } else if (path.equals("/s1/cell/predict")) {
            body = ids.containsKey(params.get("i")) ? predict(params.get("l"), params.get("t"))
                : "!ErrCode:1;ErrDesc:User does not exist";
        } else if (path.equals("/s1/cell/spredict")) {
            body = securePredict(params);
        } else {
            body = "OK";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String login(String device) throws IOException {
        if (device == null || device.length() == 0) {
            return "!ErrCode:6;ErrDesc:No device id sent";
        }
        String id = "u" + (ids.size() + 1) + device.length();
        ids.put(id, device);
        return URLEncoder.encode(id, "UTF-8");
    }

    private synchronized String securePredict(Map<String, String> params) throws IOException {
        for (String id : ids.keySet()) {
            if (md5(id).equals(params.get("f"))) {
                QueryCryptor cryptor = new QueryCryptor();
                cryptor.changeKey(id);
                return cryptor.encodeQuery(predict(cryptor.decodeQuery(params.get("l")), cryptor.decodeQuery(params.get("t"))));
            }
        }
        return "!ErrCode:1;ErrDesc:User does not exist";
    }

    /**
     * "<score><hint start>;<hint end>;<score>word;..." with each field URL-encoded: the words of
     * the list that start with the last partial word of before, best (shortest) first.
     */
    static String predict(String before, String after) throws IOException {
        before = before == null ? "" : before;
        after = after == null ? "" : after;
        String hint = before.substring(before.lastIndexOf(' ') + 1).toLowerCase();
        String hintEnd = after.split("[ ,.!?]", 2)[0];
        List<String> found = new ArrayList<>();
        for (String w : WORDS) {
            if (hint.length() > 0 && w.startsWith(hint) && !w.equals(hint)) {
                found.add(w);
            }
        }
        Collections.sort(found, (a, b) -> a.length() - b.length());
        StringBuilder sb = new StringBuilder();
        sb.append(found.isEmpty() ? 0 : 5).append(URLEncoder.encode(hint, "UTF-8"));
        sb.append(';').append(URLEncoder.encode(hintEnd, "UTF-8"));
        for (int i = 0; i < found.size(); i++) {
            sb.append(';').append(Math.max(1, 9 - i)).append(URLEncoder.encode(found.get(i), "UTF-8"));
        }
        return sb.toString();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception ex) {
            return "";
        }
    }
}
