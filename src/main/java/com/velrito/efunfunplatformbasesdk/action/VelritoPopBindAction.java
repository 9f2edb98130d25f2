package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

/**
 * Binds a guest's role for the customer service (type 26): data status, 1 when the server bound it
 * now, another value when it was bound already.
 */
public class VelritoPopBindAction extends VelritoBaseAction {

	public VelritoPopBindAction(Context context) {
		super(context);
	}

	public void getPopUpBind(String loginId, String serverid, String gameCode) {
		request(26, "/cs/popbind", params("loginId", loginId, "serverid", serverid, "gameCode", gameCode));
	}
}
