package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;

/** Sends a player's question to the customer service (type 7): data code ("1000" when filed) and message. */
public class VelritoCsCaseAction extends VelritoBaseAction {

	public VelritoCsCaseAction(Context context) {
		super(context);
	}

	public void sendCase(VelritoCSUser csUser, String question) {
		request(7, "/cs/case", params("loginId", csUser.getLoginId(), "sessionid", csUser.getSessionid(),
				"serverid", csUser.getServerid(), "serverName", csUser.getServerName(), "role", csUser.getRoleName(),
				"game", csUser.getGameName(), "gameCode", csUser.getGameCode(), "question", question));
	}
}
