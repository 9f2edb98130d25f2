package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

/** Reports a device that runs the app (type 8): its machine code and the app's package. */
public class VelritoAdAction extends VelritoBaseAction {

	public VelritoAdAction(Context context) {
		super(context);
	}

	public void report(String machineCode, String packageName) {
		request(8, "/app/ad", params("machineCode", machineCode, "packageName", packageName));
	}
}
