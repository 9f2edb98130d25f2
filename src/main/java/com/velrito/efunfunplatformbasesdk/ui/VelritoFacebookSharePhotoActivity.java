/*
 * Shares one bitmap to Facebook through the SDK share dialog and reports the outcome to the
 * platform's share listener. The bitmap comes from the BitmapHelper singleton, so the caller must
 * store it there before starting this activity, and onDestroy clears it. The share goes ahead only
 * when the Facebook app is at major version 7 or later and the dialog can show photo content;
 * otherwise, and on error or cancel, the listener hears false, and only a completed share reports
 * true. Each outcome finishes the activity.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.BitmapHelper;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

/**
 * @function facebook 分享图片界面
 */
public class VelritoFacebookSharePhotoActivity extends VelritoBaseView {
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    private Bitmap shareBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sharing requires the Facebook app at major version 7 or later. Otherwise the activity
        // closes at once and the share listener hears false.
        if (!isAppInstalled()) {
            showToast("you should install facebook app for 7.0+");
            VelritoBasePlatform.getInstance().getFbShareListener()
                    .onShareCallBack(false);
            finish();

        } else {
            shareBitmap = BitmapHelper.getInstance().getBitmap();
            init();

        }
    }

    /**
     * Looks up the Facebook app package and takes the major version from the part of versionName
     * before the first dot: "7.0.1" gives 7 and passes, "6.5" gives 6 and fails. A missing package
     * is caught and yields false. The version name and code are also printed to standard output.
     */
    public boolean isAppInstalled() {
        boolean isInstalled = false;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.facebook.katana",
                    0);

            if (null != packageInfo) {
                String fbversionName = packageInfo.versionName;
                int fbVersionCode = packageInfo.versionCode;

                System.out.println("fbversionName:" + fbversionName
                        + "  fbVersionCode:" + fbVersionCode);
                String versionfb = fbversionName.split("\\.")[0];
                if (Integer.parseInt(versionfb) >= 7) {
                    isInstalled = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    @Override
    public void init() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        VelritoBasePlatform.getInstance().getFbShareListener()
                                .onShareCallBack(true);
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (error != null) {
                            error.printStackTrace();
                        }
                        VelritoBasePlatform.getInstance().getFbShareListener()
                                .onShareCallBack(false);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        VelritoBasePlatform.getInstance().getFbShareListener()
                                .onShareCallBack(false);
                        finish();
                    }
                });
        // If the dialog cannot show photo content, the same false report and finish follow as for
        // a missing app.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(shareBitmap)
                .build();
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo).build();
            shareDialog.show(content);
        } else {
            showToast("can't show ShareDialog");
            VelritoBasePlatform.getInstance().getFbShareListener()
                    .onShareCallBack(false);
            finish();
        }
    }

    @Override
    public void requestSuccess(Form form) {

    }

    @Override
    public void requestFail(Form form) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the share dialog's result to callbackManager, which calls the registered
        // callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared bitmap when this screen goes away, so the helper no longer holds it
        // and a later share needs the bitmap set again.
        BitmapHelper.getInstance().setBitmap(null);
    }

}
