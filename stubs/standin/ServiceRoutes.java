// Stand-in for the SDK server's paths for binding, servers, orders and the customer service.
package standin;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's routes for guest binding, the server list, product orders and the
 * customer service (phone lines, pop-up role bind, online page, cases). Orders and cases are kept
 * in the server's data under "orders" and "cases".
 */
class ServiceRoutes {
	private static final String HOST = "sdkapi.example";

	static void register(final StandInServer server) throws JSONException {
		final Set<String> boundRoles = new HashSet<String>();
		server.data.put("orders", new JSONArray());
		server.data.put("cases", new JSONArray());

		// A guest becomes the account: same login id, state "0".
		server.route(HOST + "/user/bind", (params, body) -> {
			JSONObject user = server.users.get(params.get("loginId"));
			String account = params.getOrDefault("account", "");
			String password = params.getOrDefault("password", "");
			if (user == null || !"1".equals(user.optString("state"))) {
				return StandInServer.error("1002", "此用戶不是遊客，無法綁定");
			}
			if (account.isEmpty() || password.isEmpty()) {
				return StandInServer.error("1001", "請輸入帳號和密碼");
			}
			for (JSONObject other : server.users.values()) {
				if (account.equals(other.optString("account"))) {
					return StandInServer.error("1003", "帳號「" + account + "」已被使用");
				}
			}
			user.put("state", "0").put("account", account).put("password", password)
					.put("serverid", params.get("serverid")).put("bindtype", params.get("bindtype"))
					.put("rid", params.get("rid")).put("role", params.get("role"));
			return new JSONObject().put("code", "1000").put("loginId", user.getString("loginId"))
					.put("state", "0").put("account", account).toString();
		});

		server.route(HOST + "/server/list", (params, body) ->
				new JSONObject().put("code", "1000").put("servers", server.data.getJSONArray("servers")).toString());

		server.route(HOST + "/pay/order", (params, body) -> {
			if (!server.users.containsKey(params.get("loginId"))) {
				return StandInServer.error("1002", "用戶不存在");
			}
			String orderId = StandInServer.token();
			server.data.getJSONArray("orders").put(new JSONObject().put("orderId", orderId)
					.put("productId", params.get("productId")).put("loginId", params.get("loginId"))
					.put("serverid", params.get("serverid")).put("rid", params.get("rid")));
			return new JSONObject().put("code", "1000").put("orderId", orderId).toString();
		});

		server.route(HOST + "/cs/phone", (params, body) ->
				new JSONObject().put("code", "1000").put("csPhones", server.data.getJSONArray("csPhones")).toString());

		// Status 1 when the guest's role is bound now, 2 when it was bound before.
		server.route(HOST + "/cs/popbind", (params, body) -> {
			String role = params.get("loginId") + "/" + params.get("serverid") + "/" + params.get("gameCode");
			return new JSONObject().put("status", boundRoles.add(role) ? 1 : 2).toString();
		});

		server.route(HOST + "/cs/online", (params, body) ->
				"<html><body><h1>" + params.get("game") + " 線上客服</h1><p>" + params.get("role") + "（"
						+ params.get("loginId") + "）@ " + params.get("serverName") + "</p></body></html>");

		server.route(HOST + "/cs/case", (params, body) -> {
			server.data.getJSONArray("cases").put(new JSONObject(params));
			return new JSONObject().put("code", "1000").put("message", "已收到您的問題，客服將盡快回覆").toString();
		});
	}
}
