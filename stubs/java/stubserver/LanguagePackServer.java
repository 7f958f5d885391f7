/*
 * Stand-in for the keyboard maker's language-pack service that AiTypeLanguageManager reads
 * (Android/aitypeplugins/info.php and the pack zips it links to), which cannot be reached: a small
 * HTTP server on this machine. info.php answers the JSON array [{lang, link, md5}, ...] of the packs
 * this server holds, each link pointing at this server; a pack's zip is built from its language
 * code: <code>_0 (the language specifics: a comma list of canned words), <code>_1_1 (a letter trie
 * of the root node alone) and empty <code>_2_1, <code>_3_1, <code>_4_1 chunks. A pack marked damaged
 * is advertised with an MD5 that its zip does not have, as after a broken transfer.
 *
 * start() binds a free port on this machine and sets the setting "zendezo.slideit.server" that
 * points the app's fixed hosts (rest.HttpRestClient) at it; stop() clears it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LanguagePackServer {
    public static final String SETTING = "zendezo.slideit.server";
    private static final String PATH = "/Android/aitypeplugins/";

    private HttpServer server;
    private final Set<String> packs = new LinkedHashSet<>();
    private final Set<String> damaged = new LinkedHashSet<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** A server holding the packs of the given two-letter language codes. */
    public LanguagePackServer(String... codes) {
        Collections.addAll(packs, codes);
    }

    /** The pack's advertised MD5 will not match its zip. */
    public void damage(String code) {
        damaged.add(code);
    }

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

    /** The paths asked so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body;
        int status = 200;
        if (path.equals(PATH + "info.php")) {
            StringBuilder json = new StringBuilder("[");
            for (String code : packs) {
                String md5 = md5(zip(damaged.contains(code) ? code + "-damaged" : code));
                json.append(json.length() > 1 ? "," : "").append("{\"lang\":\"").append(code)
                    .append("\",\"link\":\"").append(address()).append(PATH).append(code).append(".zip\",\"md5\":\"")
                    .append(md5).append("\"}");
            }
            body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith(PATH) && path.endsWith(".zip") && packs.contains(code(path))) {
            body = zip(code(path));
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String code(String path) {
        return path.substring(PATH.length(), path.length() - ".zip".length());
    }

    static byte[] zip(String code) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, code + "_0", (code + "_one," + code + "_two").getBytes(StandardCharsets.UTF_8));
            // the root node: no word, letter 0, no child, no children, no parent
            entry(zip, code + "_1_1", new byte[] {(byte) 0x80, 0, 0, 0, (byte) 0x80, 0, (byte) 0x80, 1, (byte) 0x80, 0});
            entry(zip, code + "_2_1", new byte[0]);
            entry(zip, code + "_3_1", new byte[0]);
            entry(zip, code + "_4_1", new byte[0]);
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0L);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    private static String md5(byte[] data) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
        } catch (Exception ex) {
            return "";
        }
    }
}
