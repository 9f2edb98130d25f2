/*
 * Wraps two Facebook calls for the platform: a Graph request that lists a user's invitable
 * friends, and the game-request dialog that invites chosen friends. Each call looks up its
 * listener on the VelritoBasePlatform singleton when the answer arrives rather than when the call
 * is made. The invite path only reports if the Activity passes onActivityResult to the same
 * CallbackManager given to showDialogForDirectedRequests.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;

import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBGetInvitableFriListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBInviteFriListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook friends and invites. Results go to the platform's listeners: 200 success, 201 failure,
 * 202 nobody (no friends / nobody invited).
 */
public class VelritoFacebookUtil {
	private static final String TAG = "VelritoFacebookUtil";
	private static final int SUCCESS = 200;
	private static final int FAIL = 201;
	private static final int EMPTY = 202;

	/**
	 * Asks Facebook for the friends of fbUserId who can be invited, and hands them to
	 * getVelritoFBGetInvitableFriListener on the main thread (a null list on failure).
	 */
	public static void requestFri(String fbUserId) {
		// The request uses whatever session is current and builds its path from fbUserId; for
		// example, "1000001" gives "/1000001/invitable_friends".
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + fbUserId + "/invitable_friends",
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						// This is fetched here, inside the callback, so the listener in place when
						// the answer arrives is the one that hears it.
						VelritoFBGetInvitableFriListener listener = VelritoBasePlatform.getInstance()
								.getVelritoFBGetInvitableFriListener();
						if (response.getError() != null) {
							VelritoLog.e(TAG, "invitable friends: " + response.getError().getMessage());
							listener.onResult(FAIL, null);
							return;
						}
						// One item that lacks id, name or picture throws JSONException. That drops
						// the whole list as a failure, not just that item.
						List<VelritoFBFriend> friends = new ArrayList<VelritoFBFriend>();
						try {
							JSONArray data = response.getJSONObject().getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject item = data.getJSONObject(i);
								VelritoFBFriend friend = new VelritoFBFriend();
								friend.setId(item.getString("id"));
								friend.setName(item.getString("name"));
								friend.setPictureUrl(item.getString("picture"));
								friends.add(friend);
							}
						} catch (JSONException e) {
							VelritoLog.e(TAG, "invitable friends: " + e);
							listener.onResult(FAIL, null);
							return;
						}
						// An empty "data" array gives 202 with an empty list, not null. Two items
						// give 200 with both friends.
						listener.onResult(friends.isEmpty() ? EMPTY : SUCCESS, friends);
					}
				}).executeAsync();
	}

	/**
	 * Opens Facebook's request dialog for the friends; the request carries the inviting user's
	 * login id and server id. The answer comes back through callbackManager (the Activity forwards
	 * onActivityResult to it) and goes to getVelritoFBInviteFriListener with the number invited.
	 */
	public static void showDialogForDirectedRequests(Activity activity, VelritoUser user,
			VelritoServerInfo serverInfo, List<VelritoFBFriend> friends, String title, String message,
			CallbackManager callbackManager) {
		// Recipients keep the order of friends, and duplicates are passed on as they are.
		List<String> ids = new ArrayList<String>();
		for (VelritoFBFriend friend : friends) {
			ids.add(friend.getId());
		}
		// This is sent as the request's data text, for example {"loginId":"u42","serverid":"3"}.
		// HashMap does not fix the key order.
		Map<String, String> data = new HashMap<String, String>();
		data.put("loginId", user.getLoginId());
		data.put("serverid", serverInfo.getServerid());
		GameRequestDialog dialog = new GameRequestDialog(activity);
		// The callback must be registered before show, or the dialog's result has nowhere to go.
		dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// The count comes from the recipients Facebook returns. Zero recipients gives 202,
				// and any other number gives 200 with that count.
				int invited = result.getRequestRecipients().size();
				listener().onResult(invited == 0 ? EMPTY : SUCCESS, invited);
			}

			@Override
			public void onCancel() {
				// A cancel reports the same as an error: 201 with 0 invited.
				listener().onResult(FAIL, 0);
			}

			@Override
			public void onError(FacebookException error) {
				VelritoLog.e(TAG, "invite: " + error.getMessage());
				listener().onResult(FAIL, 0);
			}

			private VelritoFBInviteFriListener listener() {
				return VelritoBasePlatform.getInstance().getVelritoFBInviteFriListener();
			}
		});
		dialog.show(new GameRequestContent.Builder().setRecipients(ids).setTitle(title).setMessage(message)
				.setData(new JSONObject(data).toString()).build());
	}
}
