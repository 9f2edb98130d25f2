package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Tencent push's (XG) registration (the SDK cannot be had here). Registering needs the
 * access id and key set through XGPushConfig; the first registration makes the device token, later
 * ones keep it. The bound account ("*" unbinds) and the tags are kept beside it in the app's
 * SharedPreferences "tpush". Callbacks come on the main thread.
 */
public class XGPushManager {
	/** The error code when the access id or key is not set. */
	public static final int ERROR_NO_ACCESS = 10001;

	public static void registerPush(Context context, XGIOperateCallback callback) {
		register(context, null, callback);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		register(context, account, callback);
	}

	/** Forgets the device token and the account. */
	public static void unregisterPush(Context context) {
		XGPushConfig.prefs(context).edit().remove("token").remove("account").apply();
		debug(context, "unregistered");
	}

	public static void setTag(Context context, String tagName) {
		Set<String> tags = tags(context);
		tags.add(tagName);
		XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
		debug(context, "tags " + tags);
	}

	public static void deleteTag(Context context, String tagName) {
		Set<String> tags = tags(context);
		tags.remove(tagName);
		XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
		debug(context, "tags " + tags);
	}

	private static Set<String> tags(Context context) {
		return new HashSet<String>(XGPushConfig.prefs(context).getStringSet("tags", new HashSet<String>()));
	}

	private static void register(Context context, String account, final XGIOperateCallback callback) {
		SharedPreferences prefs = XGPushConfig.prefs(context);
		Handler main = new Handler(Looper.getMainLooper());
		if (prefs.getLong("accessId", 0) == 0 || prefs.getString("accessKey", "").isEmpty()) {
			debug(context, "register refused: no access id or key");
			main.post(new Runnable() {
				@Override
				public void run() {
					callback.onFail(null, ERROR_NO_ACCESS, "access id or key not set");
				}
			});
			return;
		}
		final String token = prefs.getString("token", UUID.randomUUID().toString().replace("-", ""));
		SharedPreferences.Editor editor = prefs.edit().putString("token", token);
		if ("*".equals(account)) {
			editor.remove("account");
		} else if (account != null) {
			editor.putString("account", account);
		}
		editor.apply();
		debug(context, "registered token " + token + " account " + prefs.getString("account", null));
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	private static void debug(Context context, String message) {
		if (XGPushConfig.prefs(context).getBoolean("debug", false)) {
			Log.d("XGPush", message);
		}
	}
}
