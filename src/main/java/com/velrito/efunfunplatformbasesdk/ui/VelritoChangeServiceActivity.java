/*
 * Loads the server list when the screen starts, shows the server names, and on a tap records the
 * chosen server in three places before telling the change-server listener. requestSuccess fills
 * the servers field that onItemClick indexes, so a tap can only follow a list that was shown.
 * onItemClick saves the server on the platform, in the local store and in the file, and only then
 * notifies the listener and finishes.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoServerListAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 选择区服界面
 * 
 * Lists the SDK server's servers. The one tapped becomes the saved server and the user's server
 * (local store and file, which the next stored-session login resumes), goes to the change-server
 * listener, and the screen closes.
 */
@ContentViewInject(name = "velrito_change_service", defType = "layout")
public class VelritoChangeServiceActivity extends VelritoBaseView implements AdapterView.OnItemClickListener {
	private static final String TAG = "VelritoChangeServiceActivity";

	@ActionInject
	private VelritoServerListAction action;

	@ViewInject(name = "eff_service_list")
	private ListView serviceList;

	private VelritoUser user;
	private ArrayList<VelritoServerInfo> servers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user's login id becomes the key under which the chosen server is saved.
		user = (VelritoUser) getIntent().getParcelableExtra("userinfo");
		serviceList.setOnItemClickListener(this);
		// The loading dialog stays up until requestSuccess or requestFail dismisses it.
		showLoading();
		action.getServers();
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// Unchecked cast of the server list; when the list is missing, servers stays null and no
		// rows are shown, so no tap can reach onItemClick.
		servers = (ArrayList<VelritoServerInfo>) form.getData().get("serverlist");
		if (servers == null) {
			showToast(getResString("eff_service_list_null"));
			return;
		}
		// Names are added in list order, so row n shows servers.get(n), which onItemClick relies
		// on.
		ArrayList<String> names = new ArrayList<String>();
		for (VelritoServerInfo server : servers) {
			names.add(server.getName());
		}
		serviceList.setAdapter(new ArrayAdapter<String>(this, getVelritoResId("velrito_service_item", "layout"),
				names));
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VelritoServerInfo server = servers.get(position);
		VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
		platform.saveServerInfo(this, server);
		VelritoUserService userService = new VelritoUserService();
		userService.setUserId(user.getLoginId());
		userService.setServerInfo(server);
		VelritoUserServiceHelp serviceHelp = new VelritoUserServiceHelp();
		// The overload that takes a Context writes to the local store; the overload without one
		// below writes the file and can throw IOException.
		serviceHelp.saveUserServer(this, userService);
		try {
			serviceHelp.saveUserServer(userService);
		} catch (IOException e) {
			// The local store already holds it, so the choice still counts.
			VelritoLog.e(TAG, "save user server file fail: " + e);
		}
		// Runs even when the file write failed, because the platform and the local store already
		// hold the choice.
		platform.getServiceListener().changeSuccess(server);
		finish();
	}
}
