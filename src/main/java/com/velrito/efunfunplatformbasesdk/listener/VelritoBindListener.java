/*
 * Callback that receives the user once a guest account has been bound.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoBindListener {
	void onBindResult(VelritoUser user);
}
