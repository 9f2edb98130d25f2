package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's game server. getServer (type 24): data code ("9001" = found), serverinfo
 * (VelritoServerInfo) and noticeAlt. getServerByNewUser (type 25): data code ("9001") and
 * userService (VelritoUserService), the server the SDK server gives the user.
 */
public class VelritoUserServerAction extends VelritoBaseAction {

	public VelritoUserServerAction(Context context) {
		super(context);
	}

	public void getServer(String loginId, String serverid) {
		request(24, "/user/server", params("loginId", loginId, "serverid", serverid));
	}

	public void getServerByNewUser(String userid) {
		request(25, "/user/newserver", params("loginId", userid));
	}

	@Override
	protected void parse(JSONObject json, Map<String, Object> data) throws JSONException {
		if (json.has("serverinfo")) {
			data.put("serverinfo", server(json.getJSONObject("serverinfo")));
		}
		if (json.has("userService")) {
			JSONObject answer = json.getJSONObject("userService");
			VelritoUserService userService = new VelritoUserService();
			userService.setUserId(answer.optString("userId"));
			userService.setServerInfo(server(answer.getJSONObject("server")));
			data.put("userService", userService);
		}
	}
}
