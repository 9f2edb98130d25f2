/*
 * Callback that receives a result code and the Facebook friends who can be invited.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;

import java.util.List;

public interface VelritoFBGetInvitableFriListener {
	void onResult(int resultCode, List<VelritoFBFriend> fbFriends);
}
