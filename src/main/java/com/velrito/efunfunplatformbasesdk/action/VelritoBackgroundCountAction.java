package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

/** Counts a login on the SDK server (type 9): data code ("1000" = counted), key and ck. */
public class VelritoBackgroundCountAction extends VelritoBaseAction {

	public VelritoBackgroundCountAction(Context context) {
		super(context);
	}

	public void startCount(VelritoUser user, String machineCode) {
		request(9, "/user/count", params("loginId", user.getLoginId(), "sessionid", user.getSessionid(),
				"machineCode", machineCode));
	}
}
