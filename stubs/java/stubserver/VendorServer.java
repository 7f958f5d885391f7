/*
 * Stand-in for the keyboard maker's web services that the app reaches over HTTP (not available):
 * the base-link service (ws/getBasePath.php), the licence and version-activation services
 * (Licenser.svc/ajax/GetSlideITLicenseJson, ActivateVersionJson), the update check
 * (CheckForUpdateJson), the news feed (notifications.rss) and the theme release flag
 * (customskins.php). One small local server (com.sun.net.httpserver) answers them in the JSON the
 * app's parsers read, computed from the request and this server's own state (the latest version it
 * offers, its news items, the theme flag). The licence and activation services always refuse: no
 * licence is ever issued and no version is ever activated.
 *
 * start() (LocalServer) binds a free port on this machine and sets the setting
 * "zendezo.slideit.server" that points the app's fixed hosts (rest.HttpRestClient) at it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VendorServer extends LocalServer {
	private final List<String[]> news = new ArrayList<>();
	private volatile String latestVersion = "1.0";
	private volatile boolean customSkinsReleased = true;

	/** The version the update service offers; a client below it is told to update. */
	public void setLatestVersion(String version) {
		latestVersion = version;
	}

	public void setCustomSkinsReleased(boolean released) {
		customSkinsReleased = released;
	}

	/** Adds a news item; items get the ids 1, 2, 3... in the order they are added. */
	public synchronized int addNews(String title, String description, String url) {
		news.add(new String[] { title, description, url });
		return news.size();
	}

	@Override
	protected byte[] answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		String host = exchange.getRequestHeaders().getFirst("Host");
		JSONObject answer;
		try {
			if (path.endsWith("/getBasePath.php")) {
				answer = new JSONObject().put("BaseLink", "http://" + host + "/Licenser/");
			} else if (path.endsWith("/GetSlideITLicenseJson")) {
				answer = licence(params);
			} else if (path.endsWith("/ActivateVersionJson")) {
				answer = activation(params);
			} else if (path.endsWith("/CheckForUpdateJson")) {
				answer = update(params, host);
			} else if (path.endsWith("/notifications.rss")) {
				answer = news(params);
			} else if (path.endsWith("/customskins.php")) {
				answer = new JSONObject().put("isReleased", customSkinsReleased);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Refuses every licence: 351 without a device id, 303 for an unknown purchase, else 316. */
	private JSONObject licence(Map<String, String> p) throws Exception {
		String mid = p.getOrDefault("mid", "");
		String tid = p.getOrDefault("tid", "");
		int code;
		String message;
		if (mid.isEmpty()) {
			code = 351;
			message = "The request names no device.";
		} else if (!tid.isEmpty()) {
			code = 303;
			message = "No purchase has the transaction id " + tid + ".";
		} else {
			code = 316;
			message = "No licence is available for device " + mid + ".";
		}
		return new JSONObject().put("ResponseCode", Integer.toString(code)).put("LicenseData", "")
				.put("Signature", "").put("ErrorMessage", message).put("IsFirstActivation", "false");
	}

	/** Refuses every activation: 351 without device or version, 310 for an unknown client type, else 309. */
	private JSONObject activation(Map<String, String> p) throws Exception {
		String mid = p.getOrDefault("mid", "");
		String ver = p.getOrDefault("ver", "");
		int code;
		if (mid.isEmpty() || ver.isEmpty()) {
			code = 351;
		} else if (!p.getOrDefault("client", "").matches("[1-9]")) {
			code = 310;
		} else {
			code = 309;
		}
		return new JSONObject().put("ResponseCode", Integer.toString(code))
				.put("ResponseMessage", "Version " + ver + " is not activated for device " + mid + ".");
	}

	/** 1 with the offered version when the client's is lower, else 0. */
	private JSONObject update(Map<String, String> p, String host) throws Exception {
		String ver = p.getOrDefault("ver", "");
		String latest = latestVersion;
		if (compareVersions(ver, latest) < 0) {
			String link = "http://" + host + "/Licenser/download/SlideIT-" + latest + ".apk";
			return new JSONObject().put("ResponseCode", "1").put("DownloadLink", URLEncoder.encode(link, "UTF-8"))
					.put("Md5Sum", "").put("UpdateMessage", URLEncoder.encode("Version " + latest + " is available.", "UTF-8"))
					.put("VersionNumber", latest).put("Priority", "1");
		}
		return new JSONObject().put("ResponseCode", "0").put("VersionNumber", latest);
	}

	/** The first news item whose id is above the id the client last saw; id 0 when there is none. */
	private synchronized JSONObject news(Map<String, String> p) throws Exception {
		int seen;
		try {
			seen = Integer.parseInt(p.getOrDefault("id", "0"));
		} catch (NumberFormatException e) {
			seen = 0;
		}
		int id = Math.max(seen, 0) + 1;
		if (id <= news.size()) {
			String[] item = news.get(id - 1);
			return new JSONObject().put("id", id).put("title", URLEncoder.encode(item[0], "UTF-8"))
					.put("description", URLEncoder.encode(item[1], "UTF-8")).put("url", URLEncoder.encode(item[2], "UTF-8"));
		}
		return new JSONObject().put("id", 0);
	}

	/** Compares dotted version numbers part by part; text that is no number counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
