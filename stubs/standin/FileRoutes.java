package standin;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's routes for the file-sign server (openapi.game-host.example/file/app/) and
 * the Tencent file cloud (sdofile01-0.file.myqcloud.com). The sign server hands out signs: one kind
 * for uploads, one for queries, and for a delete one sign per file, used once. The cloud's API
 * (/files/v1, parameters op, path, sign) stores, describes and deletes files only with such a
 * sign; a stored file is served at "http://sdofile01-0.file.myqcloud.com" + its path. del_success
 * confirms only a file that the cloud deleted, named as its delete sign was. data.json
 * "fileStorage" names the accounts refused a sign ("refusedAccounts") and the roles whose uploads
 * are held for review ("reviewRoles": upload_success answers errno 3).
 */
class FileRoutes {
	private static final String SIGN = "openapi.game-host.example/file/app/";
	private static final String CLOUD = "sdofile01-0.file.myqcloud.com";
	/** "/" + appid + "/" + bucket of the cloud, as the sign server names files to delete. */
	private static final String SPACE = "/0/sdofile01";

	static void register(final StandInServer server) {
		// sign -> "upload", "stat", or the file a delete sign is for
		final Map<String, String> signs = new HashMap<String, String>();
		// path -> the stored file's entry, and its bytes
		final Map<String, JSONObject> entries = new HashMap<String, JSONObject>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		// files deleted in the cloud and not yet confirmed, by the name their delete sign was for
		final Set<String> deleted = new HashSet<String>();
		server.route(SIGN + "upload", (params, body) -> sign(server, signs, params, "upload"));
		server.route(SIGN + "stat", (params, body) -> sign(server, signs, params, "stat"));
		server.route(SIGN + "del", (params, body) -> sign(server, signs, params, params.get("fileid")));
		server.route(SIGN + "upload_success", (params, body) -> new JSONObject().put("errno",
				!entries.containsKey(params.get("fileid")) ? 1
						: marked(server, "reviewRoles", params.get("roleid")) ? 3 : 0).toString());
		server.route(SIGN + "del_success", (params, body) -> new JSONObject().put("errno",
				deleted.remove(params.get("fileid")) ? 0 : 1).toString());
		server.route(CLOUD + "/files/v1", (params, body) -> {
			String path = params.get("path");
			String op = params.get("op");
			String scope = signs.get(params.get("sign"));
			if ("upload".equals(op) && "upload".equals(scope)) {
				String url = "http://" + CLOUD + path;
				long now = System.currentTimeMillis() / 1000;
				entries.put(path, new JSONObject().put("name", path.substring(path.lastIndexOf('/') + 1))
						.put("path", path).put("type", "file").put("sha", sha1(body)).put("filesize", body.length)
						.put("filelen", body.length).put("ctime", now).put("mtime", now).put("access_url", url)
						.put("attribute", params.get("attribute")));
				files.put(path, body);
				server.route(CLOUD + path, (query, none) -> files.get(path));
				return answer(0, "SUCCESS", new JSONObject().put("access_url", url));
			}
			if ("stat".equals(op) && "stat".equals(scope)) {
				return entries.containsKey(path) ? answer(0, "SUCCESS", entries.get(path))
						: answer(-197, "no such file", null);
			}
			if ("delete".equals(op) && (SPACE + path).equals(scope)) {
				signs.remove(params.get("sign"));
				files.remove(path);
				if (entries.remove(path) == null) {
					return answer(-197, "no such file", null);
				}
				deleted.add(scope);
				return answer(0, "SUCCESS", null);
			}
			return answer(-70, "sign check failed", null);
		});
	}

	/** A new sign for scope, with today's date; errno 1 for an account data.json refuses. */
	private static String sign(StandInServer server, Map<String, String> signs, Map<String, String> params,
			String scope) throws JSONException {
		if (scope == null || marked(server, "refusedAccounts", params.get("accountid"))) {
			return new JSONObject().put("errno", 1).put("msg", "sign refused").toString();
		}
		String sign = StandInServer.token();
		signs.put(sign, scope);
		return new JSONObject().put("errno", 0).put("sign", sign)
				.put("date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())).toString();
	}

	/** Whether data.json's fileStorage list named key holds value. */
	private static boolean marked(StandInServer server, String key, String value) {
		JSONObject storage = server.data.optJSONObject("fileStorage");
		JSONArray list = storage == null ? null : storage.optJSONArray(key);
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String answer(int code, String message, JSONObject data) throws JSONException {
		JSONObject json = new JSONObject().put("code", code).put("message", message);
		return (data == null ? json : json.put("data", data)).toString();
	}

	private static String sha1(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
