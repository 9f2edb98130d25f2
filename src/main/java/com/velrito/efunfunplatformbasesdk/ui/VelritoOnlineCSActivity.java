/*
 * Loads a web page built from the SDK base URL plus /cs/online, passing the login, session,
 * server, role and game fields of the platform's stored CS user as query parameters.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;
import com.velvenia.sdo.utils.Common;

/**
 * 在线客服界面
 * 
 * Shows the SDK server's online service page for the CS user the centre stored on the platform.
 */
@ContentViewInject(name = "velrito_cs_online", defType = "layout")
public class VelritoOnlineCSActivity extends VelritoBaseView {

	@ViewInject(name = "eff_cs_online_web")
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The CS user must already be set on the platform; its fields are read straight from it.
		VelritoCSUser csUser = VelritoBasePlatform.getInstance().getCsuser();
		// appendQueryParameter encodes each value, so a space or an & in a role name stays inside
		// its own parameter.
		web.loadUrl(Uri.parse(Common.GetSDKURL() + "/cs/online").buildUpon()
				.appendQueryParameter("loginId", csUser.getLoginId())
				.appendQueryParameter("sessionid", csUser.getSessionid())
				.appendQueryParameter("serverid", csUser.getServerid())
				.appendQueryParameter("serverName", csUser.getServerName())
				.appendQueryParameter("role", csUser.getRoleName())
				.appendQueryParameter("game", csUser.getGameName())
				.appendQueryParameter("gameCode", csUser.getGameCode()).build().toString());
	}

	/**
	 * Nothing here triggers a request, because the screen injects no action.
	 */
	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
