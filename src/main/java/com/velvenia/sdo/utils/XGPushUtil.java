/*
 * Static wrappers that expose the XG push SDK to Unity. Each method passes
 * UnityPlayer.currentActivity as the context, so a call works only while Unity has a current
 * activity. Register, BindAccount and UnbindAccount all go through registerPush. The first two log
 * the device token or the error code, while unbinding drops both outcomes. The remaining methods
 * read or write XGPushConfig values for that same context.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.unity3d.player.UnityPlayer;

public class XGPushUtil {

	public static void Register() {
		XGPushManager.registerPush(UnityPlayer.currentActivity,
				new XGIOperateCallback() {
					public void onSuccess(Object data, int flag) {
						Log.d("TPush", "注册成功，设备token为：" + data);
					}

					public void onFail(Object data, int errCode, String msg) {
						Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}
				});
	}

	/**
	 * Starts the SDK's XGPushService by class through an explicit Intent on the current activity's
	 * context.
	 */
	public static void StartService() {
		Context context = UnityPlayer.currentActivity;
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}

	/**
	 * Same flow as Register, but also ties the device to the given account; the outcome is only
	 * logged, not returned.
	 */
	public static void BindAccount(String account) {
		XGPushManager.registerPush(UnityPlayer.currentActivity, account,
				new XGIOperateCallback() {
					public void onSuccess(Object data, int flag) {
						Log.d("TPush", "注册成功，设备token为：" + data);
					}

					public void onFail(Object data, int errCode, String msg) {
						Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}
				});
	}

	public static void UnbindAccount() {
		// Registers again with the literal account "*"; both callbacks are empty, so the result of
		// unbinding is neither logged nor reported to the caller.
		XGPushManager.registerPush(UnityPlayer.currentActivity, "*",
				new XGIOperateCallback() {
					public void onSuccess(Object data, int flag) {
					}

					public void onFail(Object data, int errCode, String msg) {
					}
				});
	}

	public static void Unregister() {
		XGPushManager.unregisterPush(UnityPlayer.currentActivity);
	}

	public static void setTag(String tagName) {
		XGPushManager.setTag(UnityPlayer.currentActivity, tagName);
	}

	public static void deleteTag(String tagName) {
		XGPushManager.deleteTag(UnityPlayer.currentActivity, tagName);
	}

	public static void EnableDebug(boolean enable) {
		XGPushConfig.enableDebug(UnityPlayer.currentActivity, enable);
	}
	
	/**
	 * Reads whatever token XGPushConfig holds for this context; nothing here waits for Register's
	 * onSuccess, so it can be read before registration completes.
	 */
	public static String getToken() {
		return XGPushConfig.getToken(UnityPlayer.currentActivity);
	}
	
	public static void setAccessId(long accessId) {
		XGPushConfig.setAccessId(UnityPlayer.currentActivity, accessId);
	}
	public static void setAccessKey(String accessKey) {
		XGPushConfig.setAccessKey(UnityPlayer.currentActivity, accessKey);
	}
}
