package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

/**
 * Binds a guest to an account (type 4): the answer holds code ("1000" when bound), the loginId,
 * state and account of the bound user, or a message when the server refuses.
 */
public class VelritoBindAction extends VelritoBaseAction {

	public VelritoBindAction(Context context) {
		super(context);
	}

	/** The server, bind type, role id and role name are sent when the caller has them. */
	public void bind(VelritoUser user, String account, String password, VelritoServerInfo server,
			String bindType, String rid, String role) {
		request(4, "/user/bind", params("loginId", user.getLoginId(), "sessionid", user.getSessionid(),
				"account", account, "password", password, "serverid", server == null ? null : server.getServerid(),
				"bindtype", bindType, "rid", rid, "role", role));
	}
}
