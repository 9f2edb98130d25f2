package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.action.VelritoAdAction;

/** Reports this device (machine code and the app's package) to the SDK server. */
public class VelritoAdUtil {
	private static VelritoAdUtil instance;

	public static VelritoAdUtil getInstance() {
		if (instance == null) {
			instance = new VelritoAdUtil();
		}
		return instance;
	}

	/** Sends the report in the background; nobody waits for its answer. */
	public void sendAdRequest(Context context) {
		new VelritoAdAction(context).report(VelritoSDKUtil.getMachineCode(context), context.getPackageName());
	}
}
