package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server and the file-sign server and file cloud (none of them can be had
 * here). One HTTP server on port 80 of "localhost"; the host names the code uses reach it through
 * the hosts file stubs/hosts, given to the JVM as -Djdk.net.hosts.file. Requests are routed by the
 * longest registered prefix of host + path; each area's routes live in its own class. State is
 * kept in memory, starting from stubs/standin/data.json.
 */
public class StandInServer {
	/** Answers one request: a String or bytes for 200, null for 404. */
	public interface Route {
		Object answer(Map<String, String> params, byte[] body) throws Exception;
	}

	private static StandInServer instance;
	public final JSONObject data;
	private final Map<String, Route> routes = new TreeMap<String, Route>();
	/** Every request as "host/path?query", for a run to show what reached the server. */
	public final List<String> log = new ArrayList<String>();
	/** Users by login id: loginId, state ("1" a guest, "0" an account), account, password. */
	public final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	/** The live session of each login id. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	/** The server id each login id plays on. */
	public final Map<String, String> userServers = new HashMap<String, String>();

	private StandInServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/standin/data.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			users.put(account.getString("loginId"), new JSONObject().put("loginId", account.getString("loginId"))
					.put("state", "0").put("account", account.getString("account"))
					.put("password", account.getString("password")));
		}
		AccountRoutes.register(this);
		ServiceRoutes.register(this);
		FileRoutes.register(this);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized StandInServer start() {
		if (instance == null) {
			try {
				instance = new StandInServer();
			} catch (IOException | JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public void route(String hostAndPath, Route route) {
		routes.put(hostAndPath, route);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> params = new HashMap<String, String>();
		parse(query, params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		}
		String key = host + path;
		Route best = null;
		String bestKey = "";
		for (Map.Entry<String, Route> entry : routes.entrySet()) {
			if (key.startsWith(entry.getKey()) && entry.getKey().length() > bestKey.length()) {
				best = entry.getValue();
				bestKey = entry.getKey();
			}
		}
		Object answer = null;
		synchronized (this) {
			log.add(key + (query == null ? "" : "?" + query));
			try {
				answer = best == null ? null : best.answer(params, body);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		byte[] out = answer instanceof byte[] ? (byte[]) answer
				: answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		if (answer != null && !(answer instanceof byte[])) {
			exchange.getResponseHeaders().set("Content-Type",
					(answer.toString().startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** A new random token: sessions, keys, signs, ids. */
	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** An SDK-server answer that refuses, with its code and message. */
	static String error(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message).toString();
	}

	private static void parse(String pairs, Map<String, String> params) {
		if (pairs == null || pairs.isEmpty()) {
			return;
		}
		for (String pair : pairs.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
