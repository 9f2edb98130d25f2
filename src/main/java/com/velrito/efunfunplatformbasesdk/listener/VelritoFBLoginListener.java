/*
 * Callback that receives whether a Facebook login succeeded and a returntype string.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBLoginListener {
	void onFbLoginResult(boolean isLogin, String returntype);
}
