package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoVersionAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;

/**
 * 版本检测
 * 
 * Asks the SDK server for the newest version of this app. When it is newer than the running one,
 * a dialog offers the download (opens its URL) or later. The platform's version listener then gets
 * the outcome and the screen closes: resultCode 0 up to date, 1 download chosen, 2 later,
 * -1 no answer (is_success false).
 */
public class VelritoAdAndVersionActivity extends VelritoBaseView {

	@ActionInject
	private VelritoVersionAction versionAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		versionAction.checkVersion(getPackageName());
	}

	@Override
	public void requestSuccess(Form form) {
		final String url = String.valueOf(form.getData().get("url"));
		int newest = Integer.parseInt(String.valueOf(form.getData().get("versionCode")));
		int own;
		try {
			own = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			own = 0;
		}
		if (newest <= own) {
			done(0, true);
			return;
		}
		new AlertDialog.Builder(this).setTitle(getResString("velrito_hint"))
				.setMessage(String.format(getResString("velrito_version_new"), form.getData().get("versionName")))
				.setCancelable(false)
				.setPositiveButton(getResString("velrito_version_download"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						done(1, true);
					}
				}).setNegativeButton(getResString("velrito_version_later"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						done(2, true);
					}
				}).show();
	}

	@Override
	public void requestFail(Form form) {
		done(-1, false);
	}

	private void done(int resultCode, boolean isSuccess) {
		VelritoBasePlatform.getInstance().getVersionListener().onCheckVersionResult(resultCode, isSuccess);
		finish();
	}
}
