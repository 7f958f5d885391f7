/*
 * Stand-in for the remote prediction service that DeviceInfo names (http://203.0.113.26/beta081),
 * which cannot be reached: a LocalServer on this machine speaking the same protocol, started by
 * what needs it (its setting points DeviceInfo's fixed hosts at it).
 *   /beta081/servers               server list XML, one <Server Name=".."> with this server's URL
 *   /beta081/announce?c=&t=&ip=    records the announcement
 *   /s1                            answers OK (the client times it to rank servers)
 *   /s1/cell/login?d=&o=&v=        gives the device a new unique id
 *   /s1/cell/predict?i=&l=&t=      completes the last word of l from the word list below; an id
 *                                  it did not give out gets "!ErrCode:1;ErrDesc:..."
 *   /s1/cell/spredict?f=&l=&t=     the same for the id whose MD5 is f, with l, t and the reply
 *                                  coded by QueryCryptor under that id
 *   /s1/cell/notify?i=&c=&t=       records the notification
 *   any other path                 404
 */
package stubserver;

import com.client.crypto.QueryCryptor;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PredictionServer extends LocalServer {

    private static final String[] WORDS = {"hello", "help", "helmet", "helicopter", "hero", "heron", "here",
        "keyboard", "key", "kettle", "server", "service", "session", "setting", "settings"};

    private final Map<String, String> ids = new HashMap<>();

    /** Forgets the ids given out, as after a restart of the service. */
    public synchronized void forgetUsers() {
        ids.clear();
    }

    @Override
    protected byte[] answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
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
        } else if (path.equals("/s1") || path.equals("/beta081/announce") || path.equals("/s1/cell/notify")) {
            body = "OK";
        } else {
            return null;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        return body.getBytes(StandardCharsets.UTF_8);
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
            if (md5(id.getBytes(StandardCharsets.UTF_8)).equals(params.get("f"))) {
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
}
