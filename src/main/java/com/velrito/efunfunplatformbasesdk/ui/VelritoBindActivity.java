package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBindAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 游客绑定界面
 * 
 * The guest in "userinfo" becomes the account typed here. The long bind overload also hands over
 * "serverinfo", "bindtype", "rid" and "role", which the bind request carries.
 */
@ContentViewInject(name = "velrito_bind", defType = "layout")
public class VelritoBindActivity extends VelritoBaseView {

	@ActionInject
	private VelritoBindAction action;

	@ViewInject(name = "eff_bind_account")
	private EditText account;

	@ViewInject(name = "eff_bind_password")
	private EditText password;

	@ViewInject(name = "eff_bind_button", onClick = "onClick")
	private Button bind;

	private VelritoUser user;
	private VelritoServerInfo server;
	private String bindType;
	private String rid;
	private String role;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		user = intent.getParcelableExtra("userinfo");
		server = intent.getParcelableExtra("serverinfo");
		bindType = intent.getStringExtra("bindtype");
		rid = intent.getStringExtra("rid");
		role = intent.getStringExtra("role");
	}

	public void onClick(View v) {
		showLoading();
		action.bind(user, account.getText().toString().trim(), password.getText().toString(), server, bindType,
				rid, role);
	}

	/**
	 * Code 1000: the bound user (same login id, the answer's state) is marked bound, stored as the
	 * logged-in user and handed to the bind listener, and the screen closes. Otherwise the server's
	 * message is shown.
	 */
	@Override
	public void requestSuccess(Form form) {
		disLoading();
		if (!"1000".equals(String.valueOf(form.getData().get("code")))) {
			showToast(String.valueOf(form.getData().get("message")));
			return;
		}
		VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
		user.setState(form.getData().get("state").toString());
		platform.setIsBindState(this, true);
		platform.setBindAccount(this, form.getData().get("account").toString());
		platform.saveLoginInfo(this, user, true, "normallogin");
		platform.getBindListener().onBindResult(user);
		finish();
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
}
