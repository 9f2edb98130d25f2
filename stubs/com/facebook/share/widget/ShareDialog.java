/*
 * Stand-in for the Facebook SDK (not on Maven Central): the share dialog, which is the Facebook app's
 * share screen: an Intent for com.facebook.katana with the content's extras, started for a result
 * (format in com/facebook/CallbackManager.java).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
	public static final int REQUEST_CODE = 0xFB02;
	public static final String ACTION = "com.facebook.katana.SHARE";
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** True when the Facebook app is installed (FacebookSdk.sdkInitialize must have run). */
	public static boolean canShow(Class<? extends ShareContent> contentType) {
		try {
			FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Answer<Sharer.Result>() {
			@Override
			public Sharer.Result read(Intent data) {
				return new Sharer.Result();
			}
		});
	}

	public void show(ShareContent content) {
		Intent intent = new Intent(ACTION).setPackage("com.facebook.katana");
		content.putExtras(intent);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
