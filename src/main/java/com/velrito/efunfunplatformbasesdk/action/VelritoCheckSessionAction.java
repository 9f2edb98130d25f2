package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether a user's session is still the live one (type 14): data code ("1000" = valid). On
 * "1000" the answer's ck becomes the user's value, the token the game receives.
 */
public class VelritoCheckSessionAction extends VelritoBaseAction {
	private VelritoUser user;

	public VelritoCheckSessionAction(Context context) {
		super(context);
	}

	public void checkSession(VelritoUser user) {
		this.user = user;
		request(14, "/user/session", params("loginId", user.getLoginId(), "sessionid", user.getSessionid()));
	}

	@Override
	protected void parse(JSONObject json, Map<String, Object> data) throws JSONException {
		if ("1000".equals(json.optString("code"))) {
			user.setValue(json.getString("ck"));
		}
	}
}
