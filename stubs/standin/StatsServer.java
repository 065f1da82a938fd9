// Stand-in for the game's stats server, on this machine: it keeps the best time sent for each
// difficulty and level and answers them all. Starting it points Java's HTTP proxy setting at it,
// so the game's requests to its own server name reach it unchanged.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StatsServer {
	private final HttpServer server;
	/** Best time in ms by "difficulty/level". */
	public final Map<String, Integer> best = new HashMap<String, Integer>();

	private StatsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/games/recordtime2.php", exchange -> reply(exchange, record(form(exchange))));
		server.createContext("/games/gettime2.php", exchange -> reply(exchange, times(form(exchange))));
		server.start();
	}

	public static StatsServer start() throws IOException {
		StatsServer stats = new StatsServer();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(stats.server.getAddress().getPort()));
		return stats;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/**
	 * The game masks the level with the difficulty and the time with 0x64, and checks them with a
	 * checksum of the masked values.
	 */
	private synchronized String record(Map<String, String> form) {
		int difficulty = Integer.parseInt(form.get("d100"));
		int level = Integer.parseInt(form.get("l101"));
		int time = Integer.parseInt(form.get("t102"));
		int checksum = ((difficulty * 5 + 37 + level * 7 + (time / 100) * 3) % 1000) ^ 0x64;
		if (checksum != Integer.parseInt(form.get("c104")))
			return "ERROR";
		String key = difficulty + "/" + (level ^ difficulty);
		time ^= 0x64;
		if (!best.containsKey(key) || time < best.get(key))
			best.put(key, time);
		return "OK";
	}

	/**
	 * Every difficulty 0 to maxDifficulty, each level 1 to maxLevel, 0 where none is known.
	 */
	private synchronized String times(Map<String, String> form) {
		StringBuilder reply = new StringBuilder();
		for (int d = 0; d <= Integer.parseInt(form.get("maxDifficulty")); d++)
			for (int l = 1; l <= Integer.parseInt(form.get("maxLevel")); l++)
				reply.append(best.getOrDefault(d + "/" + l, 0)).append(' ');
		return reply.toString();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return form;
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
