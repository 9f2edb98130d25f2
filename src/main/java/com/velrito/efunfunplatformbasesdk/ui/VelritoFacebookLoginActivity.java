/*
 * Signs the user in to Facebook with the email, public_profile and user_friends read permissions
 * and reports the outcome to the platform's Facebook login listener. The callback is registered on
 * a fresh CallbackManager before the login starts, and onActivityResult hands the login result to
 * that manager, which invokes the callback. Each path through the callback reports to the listener
 * once and finishes the activity; only a success with a non-blank user id reports true.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

/**
 * @function facebook 登录界面
 */

public class VelritoFacebookLoginActivity extends VelritoBaseView {

    private CallbackManager callbackManager;
    public static final List<String> PERMISSION = Arrays.asList("email",
            "public_profile", "user_friends");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When already logged in, no new login is made: a toast is shown, the activity finishes
        // and the listener hears false, so a caller that needs a new login does not wait on it.
        if (!VelritoBasePlatform.getInstance().isFbLogined()) {
            // The callback has to be registered before logInWithReadPermissions, since the result
            // arrives through callbackManager in onActivityResult.
            FbRegisterCallback();
            // 跳转授权页面。
            LoginManager.getInstance().logInWithReadPermissions(this,
                    PERMISSION);
        } else {
            showToast(" Facebook has logged on ");
            finish();
            VelritoBasePlatform.getInstance().getfBLoginListener()
                    .onFbLoginResult(false, null);
        }
    }

    // 授权回调
    private void FbRegisterCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    // Set to true only when onSuccess finds a non-blank user id; onCancel and
                    // reportFailure pass its current value.
                    Boolean flag = false;

                    // 登录成功对返回值进行分析。
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A null token, or a user id that is null, empty or only whitespace,
                        // counts as failure: the listener then gets false and null.
                        if (null != loginResult
                                && null != loginResult.getAccessToken()) {
                            String userId = loginResult.getAccessToken()
                                    .getUserId();
                            if (null != userId
                                    && !userId.trim().equals("")) {
                                flag = true;
                                finish();
                                VelritoBasePlatform
                                        .getInstance()
                                        .getfBLoginListener()
                                        .onFbLoginResult(flag, userId);
                                return;
                            }
                        }
                        finish();
                        VelritoBasePlatform.getInstance().getfBLoginListener()
                                .onFbLoginResult(flag, null);
                    }

                    // 当用户取消授权是。
                    @Override
                    public void onCancel() {
                        VelritoBasePlatform.getInstance().getfBLoginListener()
                                .onFbLoginResult(flag, null);
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The exception is not passed on; the listener learns of the failure only
                        // through the flag and a null user id.
                        reportFailure();
                    }

                    private void reportFailure() {
                        VelritoBasePlatform.getInstance().getfBLoginListener()
                                .onFbLoginResult(flag, null);
                        finish();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager exists only when onCreate took the login branch; the other branch
        // finishes at once.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * This screen sends no server requests of its own, so both Form callbacks are empty.
     */
    @Override
    public void requestSuccess(Form form) {

    }

    @Override
    public void requestFail(Form form) {

    }
}
