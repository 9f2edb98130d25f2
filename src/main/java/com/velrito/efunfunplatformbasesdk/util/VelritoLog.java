package com.velrito.efunfunplatformbasesdk.util;

import android.util.Log;

/** The SDK's log: written only while the SDK runs in development mode. */
public class VelritoLog {
	private static boolean inDevelope = false;

	public static void setInDevelope(boolean develope) {
		inDevelope = develope;
	}

	public static void e(String tag, String msg) {
		if (inDevelope) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (inDevelope) {
			Log.i(tag, msg);
		}
	}
}
