package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsCaseAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 制作case界面
 * 
 * Sends the player's question, with the CS user the centre stored on the platform, to the SDK
 * server; the server's answer is shown and a filed case closes the screen.
 */
@ContentViewInject(name = "velrito_cs_case", defType = "layout")
public class VelritoCsCaseActivity extends VelritoBaseView {

	@ActionInject
	private VelritoCsCaseAction action;

	@ViewInject(name = "eff_cs_case_question")
	private EditText question;

	@ViewInject(name = "eff_cs_case_send", onClick = "onClick")
	private Button send;

	public void onClick(View v) {
		String text = question.getText().toString().trim();
		if ("".equals(text)) {
			showToast(getResString("eff_cs_case_empty"));
			return;
		}
		showLoading();
		action.sendCase(VelritoBasePlatform.getInstance().getCsuser(), text);
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		showToast(String.valueOf(form.getData().get("message")));
		if ("1000".equals(String.valueOf(form.getData().get("code")))) {
			finish();
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
}
