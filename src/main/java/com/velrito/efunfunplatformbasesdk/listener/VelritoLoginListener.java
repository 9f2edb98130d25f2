/*
 * Callback that receives the logged-in user together with the server that user plays on.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoLoginListener {
	void onLoginResult(VelritoUser user, VelritoServerInfo server);
}
