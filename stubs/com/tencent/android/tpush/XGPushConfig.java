package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tencent push's (XG) settings (the SDK cannot be had here): the access id and key,
 * the debug switch and the device token, kept in the app's SharedPreferences "tpush".
 */
public class XGPushConfig {
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
	}

	/** With debug on, the push stand-in logs what it does. */
	public static void enableDebug(Context context, boolean enable) {
		prefs(context).edit().putBoolean("debug", enable).apply();
	}

	/** The device token of the last registration, or null before one. */
	public static String getToken(Context context) {
		return prefs(context).getString("token", null);
	}

	public static void setAccessId(Context context, long accessId) {
		prefs(context).edit().putLong("accessId", accessId).apply();
	}

	public static void setAccessKey(Context context, String accessKey) {
		prefs(context).edit().putString("accessKey", accessKey).apply();
	}
}
