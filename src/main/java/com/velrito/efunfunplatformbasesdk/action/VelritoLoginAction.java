package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a player in: with account and password (type 1) or as a new guest (type 2). Data code
 * ("1000" = logged in, else message), and on success user (VelritoUser with login id, state,
 * user type and the new session id).
 */
public class VelritoLoginAction extends VelritoBaseAction {

	public VelritoLoginAction(Context context) {
		super(context);
	}

	public void login(String account, String password) {
		request(1, "/user/login", params("account", account, "password", password));
	}

	public void guestLogin() {
		request(2, "/user/guest", params());
	}

	@Override
	protected void parse(JSONObject json, Map<String, Object> data) throws JSONException {
		if ("1000".equals(json.optString("code"))) {
			VelritoUser user = new VelritoUser();
			user.setLoginId(json.getString("loginId"));
			user.setState(json.getString("state"));
			user.setUserType(json.optString("userType"));
			user.setSessionid(json.getString("sessionid"));
			data.put("user", user);
		}
	}
}
