/*
 * Stand-in for the keyboard maker's language-pack service that AiTypeLanguageManager reads
 * (Android/aitypeplugins/info.php and the pack zips it links to), which cannot be reached: a small
 * HTTP server on this machine (a LocalServer, whose setting points the app's fixed hosts,
 * rest.HttpRestClient, at it). info.php answers the JSON array [{lang, link, md5}, ...] of the packs
 * this server holds, each link pointing at this server; a pack's zip is built from its language
 * code: <code>_0 (the language specifics: a comma list of canned words), <code>_1_1 (a letter trie
 * of the root node alone) and empty <code>_2_1, <code>_3_1, <code>_4_1 chunks. A pack marked damaged
 * is advertised with an MD5 that its zip does not have, as after a broken transfer.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LanguagePackServer extends LocalServer {
    private static final String PATH = "/Android/aitypeplugins/";

    private final Set<String> packs = new LinkedHashSet<>();
    private final Set<String> damaged = new LinkedHashSet<>();

    /** A server holding the packs of the given two-letter language codes. */
    public LanguagePackServer(String... codes) {
        Collections.addAll(packs, codes);
    }

    /** The pack's advertised MD5 will not match its zip. */
    public void damage(String code) {
        damaged.add(code);
    }

    @Override
    protected byte[] answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(PATH + "info.php")) {
            StringBuilder json = new StringBuilder("[");
            for (String code : packs) {
                String md5 = md5(zip(damaged.contains(code) ? code + "-damaged" : code));
                json.append(json.length() > 1 ? "," : "").append("{\"lang\":\"").append(code)
                    .append("\",\"link\":\"").append(address()).append(PATH).append(code).append(".zip\",\"md5\":\"")
                    .append(md5).append("\"}");
            }
            return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith(PATH) && path.endsWith(".zip") && packs.contains(code(path))) {
            return zip(code(path));
        }
        return null;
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
}
