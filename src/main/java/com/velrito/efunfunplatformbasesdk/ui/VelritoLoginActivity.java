package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 登录界面
 * 
 * Login with account and password, or as a guest. A good answer saves the login on the platform
 * and checks the new session with the platform as observer; the platform then finds the user's
 * server, tells its login listener and closes this screen. A refused login only shows a message.
 * Extra logintype: how the player came here ("normallogin" or "switchaccount").
 */
@ContentViewInject(name = "velrito_login")
public class VelritoLoginActivity extends VelritoBaseView {

	@ActionInject
	private VelritoLoginAction loginAction;

	@ViewInject(name = "velrito_login_account")
	private EditText account;

	@ViewInject(name = "velrito_login_password")
	private EditText password;

	@ViewInject(name = "velrito_login_btn", onClick = "onClick")
	private Button login;

	@ViewInject(name = "velrito_login_guest", onClick = "onClick")
	private Button guest;

	private String logintype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logintype = getIntent().getStringExtra("logintype");
	}

	public void onClick(View v) {
		if (v == guest) {
			showLoading();
			loginAction.guestLogin();
			return;
		}
		String name = account.getText().toString().trim();
		String pwd = password.getText().toString();
		if ("".equals(name) || "".equals(pwd)) {
			showToast(getResString("velrito_login_empty"));
			return;
		}
		showLoading();
		loginAction.login(name, pwd);
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		VelritoUser user = (VelritoUser) form.getData().get("user");
		if (user == null) {
			showToast(String.valueOf(form.getData().get("message")));
			return;
		}
		VelritoBasePlatform.getInstance().saveLoginInfo(this, user, true, logintype);
		VelritoCheckSessionAction action = new VelritoCheckSessionAction(this);
		action.addObserver(VelritoBasePlatform.getInstance());
		action.checkSession(user);
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
}
