package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velvenia.sdo.utils.APNUtil;

/** Device helpers of the SDK: network state, device ids, and handing text to SMS or LINE. */
public class VelritoSDKUtil {

	/** True when a network is connected. */
	public static boolean checkNetworkState(Context context) {
		return APNUtil.isNetworkConnected(context);
	}

	/** The phone's IMEI, or null on a device without telephony or when the app may not read it. */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The id the SDK server knows this device by (the Android id). */
	public static String getMachineCode(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Opens the SMS app with the text filled in. */
	public static void sendMsg(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}

	/** Hands the text to the LINE app. */
	public static void shareLine(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("jp.naver.line.android");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(intent);
	}
}
