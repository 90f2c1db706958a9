// Stand-in for the Talkz sticker service, on the JDK's HTTP server and a free loopback port:
// creates sticker links (a placeholder body carrying the text, no video is rendered), turns
// through a few ads and keeps the push tokens that apps register.
package talkz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TalkzServer {
	public static final String[][] ADS = { { "Talkz: speak in any voice", "https://talkz.example/app" },
			{ "Make your own sticker", "https://talkz.example/stickers" },
			{ "Share a voice with friends", "https://talkz.example/share" } };

	public final HttpServer http;
	public final String base;
	public final List<String> pushTokens = new CopyOnWriteArrayList<String>();
	private final Map<String, String> stickers = new ConcurrentHashMap<String, String>();
	private final AtomicInteger nextAd = new AtomicInteger();

	public TalkzServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/rest/v1/create", ex -> {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			String text = q.getOrDefault("text", "").trim();
			if (text.isEmpty() || !q.containsKey("apikey")) {
				send(ex, 400, "text/plain", "text and apikey are required");
				return;
			}
			String id = Integer.toHexString(text.hashCode());
			stickers.put(id, text);
			send(ex, 200, "application/json", "{\"videoUrl\":\"" + base + "/video/" + id + ".mp4\"}");
		});
		http.createContext("/video/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/video/".length());
			String text = stickers.get(name.replaceFirst("\\.mp4$", ""));
			if (text == null)
				send(ex, 404, "text/plain", "no such sticker");
			else
				send(ex, 200, "video/mp4", sticker(text));
		});
		http.createContext("/rest/v1/ad", ex -> {
			String[] ad = ADS[nextAd.getAndIncrement() % ADS.length];
			send(ex, 200, "application/json", "{\"text\":\"" + ad[0] + "\",\"actionLink\":\"" + ad[1] + "\"}");
		});
		http.createContext("/rest/v1/push", ex -> {
			Map<String, String> form;
			try (InputStream in = ex.getRequestBody()) {
				form = params(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			if (!"POST".equals(ex.getRequestMethod()) || !form.containsKey("apikey") || !form.containsKey("token")
					|| !"android".equals(form.get("platform"))) {
				send(ex, 400, "text/plain", "apikey, token and platform=android are required");
				return;
			}
			pushTokens.add(form.get("token"));
			System.out.println("Talkz stand-in: push token " + form.get("token"));
			send(ex, 200, "text/plain", "ok");
		});
		http.start();
	}

	/** The placeholder body served for a sticker's video. */
	public static String sticker(String text) {
		return "placeholder video: " + text;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
