/*
 * Stand-in for the Facebook SDK (not on Maven Central): its CallbackManager.
 *
 * How the stand-in talks to "the Facebook app". Login (LoginManager), share (ShareDialog) and
 * request (GameRequestDialog) each start an Intent for package com.facebook.katana with
 * startActivityForResult; whoever plays the Facebook app (a test, the example runner) hands the
 * result back to the Activity that started it, whose onActivityResult forwards it here:
 *   an "error" extra (String)  -> FacebookCallback.onError, whatever the result code;
 *   RESULT_CANCELED            -> onCancel;
 *   RESULT_OK                  -> onSuccess, read from the extras:
 *     login:   "user_id" (required), "permissions" (comma-separated; default: those asked for);
 *     share:   nothing;
 *     request: "to" (comma-separated ids invited; default: the recipients asked for).
 * Request codes: LoginManager.REQUEST_CODE, ShareDialog.REQUEST_CODE, GameRequestDialog.REQUEST_CODE.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Hands results that come back to an Activity to the callback registered for their request code. */
public class CallbackManager {

	/** Reads the success value out of a RESULT_OK answer; throws FacebookException if it can't. */
	public interface Answer<T> {
		T read(Intent data);
	}

	private final Map<Integer, Delivery<?>> deliveries = new HashMap<Integer, Delivery<?>>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Called by the login manager and the dialogs: where the answer to requestCode goes. */
	public <T> void register(int requestCode, FacebookCallback<T> callback, Answer<T> answer) {
		deliveries.put(requestCode, new Delivery<T>(callback, answer));
	}

	/** Returns false when nothing was registered for requestCode. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Delivery<?> delivery = deliveries.get(requestCode);
		if (delivery == null) {
			return false;
		}
		delivery.deliver(resultCode, data);
		return true;
	}

	private static class Delivery<T> {
		private final FacebookCallback<T> callback;
		private final Answer<T> answer;

		Delivery(FacebookCallback<T> callback, Answer<T> answer) {
			this.callback = callback;
			this.answer = answer;
		}

		void deliver(int resultCode, Intent data) {
			if (data != null && data.hasExtra("error")) {
				callback.onError(new FacebookException(data.getStringExtra("error")));
			} else if (resultCode != Activity.RESULT_OK) {
				callback.onCancel();
			} else {
				T result;
				try {
					result = answer.read(data);
				} catch (FacebookException e) {
					callback.onError(e);
					return;
				}
				callback.onSuccess(result);
			}
		}
	}
}
