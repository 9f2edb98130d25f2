/*
 * Stand-in for the Facebook SDK (not on Maven Central): the request (invite) dialog, which is the
 * Facebook app's request screen: an Intent for com.facebook.katana with the request's extras, started
 * for a result (format in com/facebook/CallbackManager.java).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
	public static final int REQUEST_CODE = 0xFB03;
	public static final String ACTION = "com.facebook.katana.REQUEST";
	private final Activity activity;
	/** The recipients of the request shown last. */
	private List<String> asked;

	/** The friends the request went to. */
	public static final class Result {
		private final List<String> recipients;

		Result(List<String> recipients) {
			this.recipients = recipients;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Answer<Result>() {
			@Override
			public Result read(Intent data) {
				String to = data == null ? null : data.getStringExtra("to");
				if (to == null) {
					return new Result(asked);
				}
				return new Result(to.isEmpty() ? Arrays.<String>asList() : Arrays.asList(to.split(",")));
			}
		});
	}

	public void show(GameRequestContent content) {
		asked = content.getRecipients();
		Intent intent = new Intent(ACTION).setPackage("com.facebook.katana");
		content.putExtras(intent);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
