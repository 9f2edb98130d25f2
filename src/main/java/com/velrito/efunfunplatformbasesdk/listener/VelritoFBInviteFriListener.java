/*
 * Callback that receives a result code and how many friends were invited.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBInviteFriListener {
	void onResult(int resultCode, int numberOfInvited);
}
