/*
 * Stand-in for the Facebook SDK (not on Maven Central): its login. The login screen is the Facebook
 * app's: an Intent for com.facebook.katana started for a result; the result format is described in
 * com/facebook/CallbackManager.java.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LoginManager {
	public static final int REQUEST_CODE = 0xFB01;
	public static final String ACTION = "com.facebook.katana.LOGIN";
	private static LoginManager instance;
	/** The permissions of the login under way. */
	private List<String> asked = new ArrayList<String>();

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** Starts the Facebook app's login screen; extra "permissions" holds those asked for. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		asked = new ArrayList<String>(permissions);
		Intent intent = new Intent(ACTION).setPackage("com.facebook.katana");
		intent.putExtra("permissions", TextUtils.join(",", asked));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** A good answer becomes the current AccessToken before the callback hears of it. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Answer<LoginResult>() {
			@Override
			public LoginResult read(Intent data) {
				String userId = data == null ? null : data.getStringExtra("user_id");
				if (userId == null) {
					throw new FacebookException("no user_id in the login answer");
				}
				String granted = data.getStringExtra("permissions");
				AccessToken token = new AccessToken(userId,
						granted == null ? asked : Arrays.asList(granted.split(",")));
				AccessToken.setCurrentAccessToken(token);
				return new LoginResult(token);
			}
		});
	}
}
