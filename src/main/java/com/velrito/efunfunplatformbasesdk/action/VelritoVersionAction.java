package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

/** Asks for the newest version of an app (type 3): data versionCode, versionName and url. */
public class VelritoVersionAction extends VelritoBaseAction {

	public VelritoVersionAction(Context context) {
		super(context);
	}

	public void checkVersion(String packageName) {
		request(3, "/app/version", params("packageName", packageName));
	}
}
