/*
 * Each public method builds a JSON object for one callback, and send adds "code" and passes the
 * text to UnityPlayer.UnitySendMessage. The method name given, such as OnLoginResult or
 * OnUploadFile, must exist on the Unity object. fields turns alternating key and value arguments
 * into the object.
 */
package com.velvenia.sdo.utils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends results to the Unity game: one JSON message per call, to the game object SDK_OBJECT,
 * holding the result code and the fields of the call.
 */
public class Unity3DCallback {
	public static final String SDK_OBJECT = "SDKCallback";

	private static void send(String method, JSONObject json, int code) {
		try {
			// code is added last, so it replaces any "code" field the caller's JSON already had.
			json.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(SDK_OBJECT, method, json.toString());
	}

	private static JSONObject fields(String... pairs) {
		JSONObject json = new JSONObject();
		try {
			// Arguments are read two at a time, so the count must be even. For example
			// ("fileId","f1","url","u") gives {"fileId":"f1","url":"u"}. A null value leaves its
			// key out of the object.
			for (int i = 0; i < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static void doLoginResultCallback(int code, String token, String publisher, String platformId,
			String loginId, String extra) {
		send("OnLoginResult", fields("token", token, "publisher", publisher, "platformId", platformId,
				"loginId", loginId, "extra", extra), code);
	}

	/** The JSON holds funcName and funcParams. */
	public static void doUnityfuncCallback(int code, JSONObject json) {
		JSONObject message;
		try {
			// Copying through text keeps the added code out of the caller's object. If the copy
			// fails, only the code is sent.
			message = new JSONObject(json.toString());
		} catch (JSONException e) {
			message = new JSONObject();
		}
		send("OnFuncResult", message, code);
	}

	public static void uploadFile(int code, String fileId, String url, String extra) {
		send("OnUploadFile", fields("fileId", fileId, "url", url, "extra", extra), code);
	}

	public static void queryFile(int code, String fileId, String content, String extra) {
		send("OnQueryFile", fields("fileId", fileId, "content", content, "extra", extra), code);
	}

	public static void deleteFile(int code, String fileId, String extra) {
		send("OnDeleteFile", fields("fileId", fileId, "extra", extra), code);
	}

	public static void downloadFile(int code, String fileId, String path, String extra) {
		send("OnDownloadFile", fields("fileId", fileId, "path", path, "extra", extra), code);
	}
}
