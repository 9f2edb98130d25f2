/*
 * Opens Facebook's share dialog for a link as soon as the screen is created, passes the outcome to
 * the platform's share listener, and closes. init starts the Facebook SDK and creates the callback
 * manager that onActivityResult forwards to. done is the only exit and runs once for each outcome.
 * No action is injected, so the base view's request callbacks stay empty.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * @function facebook 分享链接界面
 * Shares the link of extras "title", "description", "link", "picture" through Facebook's share
 * dialog, tells the platform's share listener how it went, and finishes.
 */
public class VelritoFacebookLinkShareActivity extends VelritoBaseView {
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void init() {
		// The SDK is started before the ShareDialog and the CallbackManager are created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);
		// The callback is registered before show, so the manager can route the result that comes
		// back.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				done(true);
			}

			@Override
			public void onCancel() {
				done(false);
			}

			@Override
			public void onError(FacebookException error) {
				error.printStackTrace();
				done(false);
			}
		});
		// When link content cannot be shown, the listener gets false at once and the screen
		// closes.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			Intent intent = getIntent();
			shareDialog.show(new ShareLinkContent.Builder().setContentTitle(intent.getStringExtra("title"))
					.setContentDescription(intent.getStringExtra("description"))
					.setContentUrl(intent.getStringExtra("link")).setImageUrl(intent.getStringExtra("picture"))
					.build());
		} else {
			// A fixed English text rather than a string resource.
			showToast("can't show ShareDialog");
			done(false);
		}
	}

	private void done(boolean isSuccess) {
		VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(isSuccess);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share result reaches the callback only through this forward.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
