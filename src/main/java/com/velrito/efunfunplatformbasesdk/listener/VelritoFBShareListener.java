/*
 * Callback that is told whether a link share succeeded; a cancel or an error reports false.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBShareListener {
	void onShareCallBack(boolean isSuccess);
}
