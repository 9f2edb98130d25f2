/*
 * Callback that receives a result code, a result text and the user's assigned server.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoUserServiceListener {
	void onUserServiceResult(int resultCode, String resultStr, VelritoServerInfo server);
}
