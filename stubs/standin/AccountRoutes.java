// Stand-in for the SDK server's paths for accounts, guests, sessions, user servers, versions and ad reports.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's routes for logging in (account or new guest), session checks (a session
 * is valid while it is the user's live one; every login starts a new one), the server of a user,
 * the newest app version (data "version"), ad reports (kept in data "adReports") and login counts.
 */
class AccountRoutes {
	private static final String HOST = "sdkapi.example";

	static void register(final StandInServer server) throws JSONException {
		server.data.put("adReports", new JSONArray());

		server.route(HOST + "/user/login", (params, body) -> {
			for (JSONObject user : server.users.values()) {
				if (user.optString("account").equals(params.get("account"))
						&& user.optString("password").equals(params.get("password"))) {
					return login(server, user);
				}
			}
			return StandInServer.error("1002", "帳號或密碼錯誤");
		});

		server.route(HOST + "/user/guest", (params, body) -> {
			int next = 90001 + server.users.size();
			while (server.users.containsKey(String.valueOf(next))) {
				next++;
			}
			JSONObject guest = new JSONObject().put("loginId", String.valueOf(next)).put("state", "1");
			server.users.put(guest.getString("loginId"), guest);
			return login(server, guest);
		});

		server.route(HOST + "/user/session", (params, body) -> {
			String live = server.sessions.get(params.get("loginId"));
			if (live == null || !live.equals(params.get("sessionid"))) {
				return StandInServer.error("1001", "登入已過期，請重新登入");
			}
			return new JSONObject().put("code", "1000").put("ck", StandInServer.token()).toString();
		});

		server.route(HOST + "/user/count", (params, body) ->
				new JSONObject().put("code", "1000").put("key", StandInServer.token()).put("ck", StandInServer.token()).toString());

		// The player enters the server: it becomes the user's server.
		server.route(HOST + "/user/server", (params, body) -> {
			JSONObject found = findServer(server, params.get("serverid"));
			if (found == null) {
				return StandInServer.error("9002", "伺服器不存在");
			}
			server.userServers.put(params.get("loginId"), params.get("serverid"));
			return new JSONObject().put("code", "9001").put("serverinfo", found)
					.put("noticeAlt", server.data.getString("notice")).toString();
		});

		// A user without a server gets the one for new users.
		server.route(HOST + "/user/newserver", (params, body) -> {
			String loginId = params.get("loginId");
			if (!server.userServers.containsKey(loginId)) {
				server.userServers.put(loginId, server.data.getString("newUserServer"));
			}
			JSONObject found = findServer(server, server.userServers.get(loginId));
			return new JSONObject().put("code", "9001")
					.put("userService", new JSONObject().put("userId", loginId).put("server", found)).toString();
		});

		server.route(HOST + "/app/version", (params, body) ->
				new JSONObject(server.data.getJSONObject("version").toString()).put("code", "1000").toString());

		server.route(HOST + "/app/ad", (params, body) -> {
			server.data.getJSONArray("adReports").put(new JSONObject(params));
			return new JSONObject().put("code", "1000").toString();
		});
	}

	private static String login(StandInServer server, JSONObject user) throws Exception {
		String sessionid = StandInServer.token();
		server.sessions.put(user.getString("loginId"), sessionid);
		String state = user.getString("state");
		return new JSONObject().put("code", "1000").put("loginId", user.getString("loginId")).put("state", state)
				.put("userType", "1".equals(state) ? "guest" : "account").put("sessionid", sessionid).toString();
	}

	private static JSONObject findServer(StandInServer server, String serverid) throws Exception {
		JSONArray servers = server.data.getJSONArray("servers");
		for (int i = 0; i < servers.length(); i++) {
			if (servers.getJSONObject(i).getString("serverid").equals(serverid)) {
				return servers.getJSONObject(i);
			}
		}
		return null;
	}
}
