/*
 * Callback that receives the version-check code and whether the server answered.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoCheckVersionListener {
	void onCheckVersionResult(int resultCode, boolean is_success);
}
