/*
 * Callback that is told which server the player picked from the list.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoChangeServiceListener {
	void changeSuccess(VelritoServerInfo server);
}
