/*
 * Connects a Unity game to a platform SDK and to Facebook friend, invite and share features. Unity
 * calls the public methods, most of which post work to the UI thread, call the SDK, and answer
 * through Unity3DCallback with JSON holding a funcName and funcParams. onCreate configures Common
 * and then initSDK checks the network and starts the platform. Login, binding, server switching
 * and service login fill the shared currentUser and serverInfo fields, which later pay,
 * customer-service and invite calls pass back to the SDK. submitExtendData supplies roleId and
 * roleName for those calls, and getFaceBookFriends must run before inviteFaceBookFriend, since an
 * invite can only name a friend stored in fbFriends.
 */
package com.valvivik.wdt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBGetInvitableFriListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBInviteFriListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.unity3d.player.UnityPlayerActivity;
import com.velvenia.sdo.utils.APNUtil;
import com.velvenia.sdo.utils.Common;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	
	/**
	 * Set at login and replaced by every bind callback; null means nobody has logged in, which
	 * IsLogined reports as not logged in and IsVisitor reports as a visitor.
	 */
	private VelritoUser currentUser;
	/**
	 * Server from login, from ShowSelectPlatformServer or from a code-0 service login result;
	 * getServerJSON reads its fields, so it must be set before that runs.
	 */
	private VelritoServerInfo serverInfo;
	/**
	 * Friend list from the latest getFaceBookFriends callback, stored whatever its result code;
	 * inviteFaceBookFriend searches it by id.
	 */
	private List<VelritoFBFriend> fbFriends;
	/**
	 * Created anew by each inviteFaceBookFriend call so onActivityResult can forward dialog
	 * results to it; null until the first invite.
	 */
	private CallbackManager callbackManager;
	/**
	 * Both stay empty until submitExtendData parses them, and pay and customer-service calls send
	 * whatever values are current.
	 */
	private String roleId = "";
	private String roleName = "";
	/**
	 * Log tag for every message this class writes.
	 */
	private static final String Velrito = "VelritoSDK---";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Common is set up before initSDK runs; onDestroy undoes this through destroySDK.
		Common.Init();
		Common.SetLoginPanel(true);
		Common.SetZonePanel(true);
		Common.SetGM(true);
		Common.SetPayPanel(true);
		Common.SetSDKURL(SdkConfig.URL);
		Common.SetPublisher(SdkConfig.publisher);
		Common.SetPlatformId(SdkConfig.platformID);
		Common.SetFatalMsg("解壓時不幸遇到超級反派“未知錯誤”，請您重啟遊戲~", "確定", null);
		Common.SupportShareSDK(false);
		Common.SupportXGPush(false);
		Common.SupportTalkingData(false);
		
		initSDK();
	}
	
	@Override
	protected void onDestroy() {
		// The SDK is released before the activity's own teardown.
		destroySDK();
		super.onDestroy();
	}
	
	public void destroySDK() {
		Common.Uninit();
	}

	public void setResolution(int w, int h) {
	}

	public void setServerId(String server_id) {

	}

	/**
	 * The result depends only on whether currentUser is set.
	 */
	public boolean IsLogined(boolean doLoginWhenNotLogined) {
		if (currentUser != null) {
			return true;
		} else {
			return false;
		}
	}

	// 是否为游客
	public boolean IsVisitor() {
		// The null check comes first, so getState is read only when a user exists; a state of "1"
		// marks a visitor.
		if (currentUser == null || currentUser.getState().equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	public void roleLevelChanged(int newLevel) {
		Log.i(Velrito, "newLevel:" + newLevel);
	}

	public void roleNameChanged(boolean isCreate, String roleName) {
		Log.i(Velrito, "roleName:" + roleName);
	}
	
	// 把结果转交给邀请好友时创建的 Facebook CallbackManager
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 检测网络连接状态
	public void checkNetwork() {
        // Only when offline is the dialog shown; show() does not block, so initSDK goes on to
        // initialise the platform while the dialog is open.
        if(!APNUtil.isNetworkConnected(this)){
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage("网络未连接,请设置网络");
            ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivityForResult(intent, 0);
				}
            });
            ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// Common is released by hand here because onDestroy does not run once
                	// System.exit ends the process.
                	destroySDK();
                    System.exit(0);
                }
            });
            ab.show();
        }
       
    }
	
	// SDK Code Start -----------------------------------------------------
	
	// 传递扩展的数据，每次设置都需要在主線程中設置
	public void submitExtendData(final String data) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Expects JSON such as {"roleId":"1001","roleName":"Ann"}; if roleName is missing,
				// roleId is already updated when the exception is swallowed, so the two can come
				// from different calls.
				try {
					JSONObject jsonObject = new JSONObject(data);
					roleId = jsonObject.getString("roleId");
					roleName = jsonObject.getString("roleName");
				} catch (Exception e) {
				}
			}
		});
	}
	
	// 初始化SDK
	public void initSDK() {
		// 网络连接检测
        checkNetwork();
		
		// 初始化
		VelritoBasePlatform.initPlatform(this);
		
		// 检测版本更新
        VelritoBasePlatform.getInstance().velritoAdAndVersion(this,
                new VelritoCheckVersionListener() {
					
					// The version check result is ignored and nothing is reported to Unity.
					@Override
					public void onCheckVersionResult(int resultCode, boolean is_success) {
						
					}
				});
	}
	
	// 用户登陆接口
	public void login() {
		runOnUiThread(new Runnable() {
			public void run() {
				VelritoBasePlatform.getInstance().velritoLogin(MainActivity.this,
						new VelritoLoginListener() {
							// 登录结果回调
							@Override
							public void onLoginResult(VelritoUser user, VelritoServerInfo server) {
								Log.i(Velrito, "登录成功！！");
								
								// Both fields are stored before the Unity callbacks, because
								// getServerJSON reads serverInfo.
								currentUser = user;
								serverInfo = server;
								
								// Unity gets user.getValue() as the token, the publisher and
								// platform id from SdkConfig, and the login id; the last argument
								// is empty.
								Unity3DCallback.doLoginResultCallback(ErrorCode.SUCCESS, user.getValue(), SdkConfig.publisher, SdkConfig.platformID, user.getLoginId(), "");
								Log.i(Velrito, "token received");
								Log.i(Velrito, "openid:" + user.getValue());
								
								// Login can arrive without a server; then Unity gets only the
								// login result, and serverInfo stays null until a server is
								// chosen.
								if(server != null) {
									Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, getServerJSON());
									Log.i(Velrito, "服务器信息：" + getServerJSON().toString());
								}
							}
						});
			}
		});
	}
	
	// 绑定接口
	public void ShowBindAccount() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The current user, possibly a visitor, goes to the bind flow; on success the
				// returned user replaces it and Unity gets
				// {"funcName":"platformBindVisitor","funcParams":{"result":true}}.
				VelritoBasePlatform.getInstance().velritoBindGuestUser(MainActivity.this, new VelritoBindListener() {
	                @Override
	                public void onBindResult(VelritoUser user) {
	                    currentUser = user;
	                    Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, getBindJSON());
						Log.i(Velrito, "游客绑定信息：" + getBindJSON().toString());
	                }
	            }, currentUser);
			}
		});
	}
	
	public void HideBindAccount() {

	}
	
	// 支付接口
	public void ShowPlatformPayPanel() {
		Log.i(Velrito, "支付角色：" + roleName);
		Log.i(Velrito, "支付角色ID：" + roleId);
		
		runOnUiThread(new Runnable() {
			public void run() {
				// The payment page takes the user, the server and the role values from
				// submitExtendData; a bind done inside it is reported as in ShowBindAccount, and
				// closing the page does nothing here.
				VelritoBasePlatform.getInstance().obvaNia(MainActivity.this, currentUser, serverInfo, roleName, roleId,
		                new VelritoBindListener() {
		                    @Override
		                    public void onBindResult(VelritoUser user) {
		                        currentUser = user;
			    				Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, getBindJSON());
		    					Log.i(Velrito, "支付绑定信息：" + getBindJSON().toString());
		                    }
		                }, new VelritoPageCloseListener() {
		                    @Override
		                    public void onPageClosed(int i) {
		                    }
		                }); 
			}
		});
	}
	
	public void HidePlatformPayPanel() {
		
	}

	/**
	 * Only logs the given string; no payment request is made here.
	 */
	public void pay(String info) {
		Log.i(Velrito, "支付信息：" + info);
	}
	
	// 客服中心接口
	public void ShowPlatformGMPanel() {
		Log.i(Velrito, "角色：" + roleName);
		runOnUiThread(new Runnable() {
			public void run() {
				// The customer-service page gets the role name but not the role id; a bind inside
				// it updates currentUser and notifies Unity as in ShowBindAccount.
				VelritoBasePlatform.getInstance().velritoCSCenter(MainActivity.this, currentUser, serverInfo, roleName, new VelritoBindListener() {
	                @Override
	                public void onBindResult(VelritoUser user) {
	                    currentUser = user;
	    				Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, getBindJSON());
						Log.i(Velrito, "客服绑定信息：" + getBindJSON().toString());
	                }
	            });
			}
		});
	}
	
	public void HidePlatformGMPanel() {
		
	}

	// 切换账号接口
	public void switchAccount() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No listener is given, so nothing here updates currentUser or serverInfo after
                // the switch.
                VelritoBasePlatform.getInstance().velritoSwitchAccount(MainActivity.this);
            }
        });
	}
	
	// 切换服務器接口
	public void ShowSelectPlatformServer() {
		runOnUiThread(new Runnable() {
			public void run() {
				VelritoBasePlatform.getInstance().velritoChangeService(MainActivity.this, currentUser, new VelritoChangeServiceListener() {
					// 切换成功
					@Override
					public void changeSuccess(VelritoServerInfo server) {
						// serverInfo is replaced even by a null server, but Unity is told only
						// about a non-null one.
						serverInfo = server;
						
						if(server != null) {
							Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, getServerJSON());
							Log.i(Velrito, "服务器信息：" + getServerJSON().toString());
						}
					}
				});
			}
		});
	}
	
	public void HideSelectPlatformServer() {
		
	}
	
	public void serviceLogin() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VelritoBasePlatform.getInstance().velritoUserServiceLogin(MainActivity.this, currentUser, serverInfo, new VelritoUserServiceListener() {
					
					@Override
					public void onUserServiceResult(int resultCode, String resultStr, VelritoServerInfo server) {
						Log.i(Velrito, "resultCode:" + resultCode);
                    	Log.i(Velrito, "message:" + resultStr);
                    	// Only result code 0 replaces serverInfo; other codes are just logged, and
                    	// no code sends anything to Unity.
                    	switch(resultCode)
                        {					
	                        case 0:
	                        	serverInfo = server;
	                        	break;
	                        default:
	                        	break;
                        }	
					}
				});
            }
        });
	}
	
	// 社交接口
	public String getSharePlatforms() {
		// Gives {"platforms":["facebook"]}, or null if building the JSON throws.
		String s;
		try {
			JSONObject json = new JSONObject();
            JSONArray jArray = new JSONArray();
            jArray.put(0, SdkConfig.Tag_Facebook);
            json.put("platforms", jArray);
            s = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}
	
	public void sendMessageToSDK(int msgId, final String msgBody) {
		Log.i(Velrito, "msgId：" + msgId);
		Log.i(Velrito, "msgBody：" + msgBody);
		// Dispatches on funcName; each handler gets the whole message body, and an unknown
		// funcName is dropped without a log or a callback.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(msgBody);
					String funcName = jsonObject.getString("funcName");
					Log.i(Velrito, "funcName：" + funcName);
					if (funcName.equals(SdkConfig.GetFbFriends)) {	// 获取用户Facebook好友
						Log.i(Velrito, "获取好友操作成功");
						getFaceBookFriends(msgBody);
					} else if (funcName.equals(SdkConfig.InviteFbFriends)) {
						Log.i(Velrito, "邀请好友请求");
						inviteFaceBookFriend(msgBody);
					} else if (funcName.equals(SdkConfig.Share)) {	// 分享操作
						Log.i(Velrito, "分享操作");
						facebookShare(msgBody);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	private void facebookShare(String msgBody) {
		try {
			JSONObject json = new JSONObject(msgBody);
			Log.i(Velrito, "分享: " + json.toString());
			// messageIndex is echoed back so Unity can match the callback to its request; any
			// missing key ends the share after a stack trace.
			final String messageIndex = json.getString("messageIndex");
			String title = json.getString("title");
			String content = json.getString("content");
			String desc = json.getString("desc");
			String linkUrl = json.getString("linkUrl");
			String localPath = json.getString("localPath");
			String platform = json.getString("platform");
			
			Log.i(Velrito, "messageIndex:" + messageIndex);
			Log.i(Velrito, "title:" + title);
			Log.i(Velrito, "content:" + content);
			Log.i(Velrito, "desc:" + desc);
			Log.i(Velrito, "linkUrl:" + linkUrl);
			Log.i(Velrito, "localPath:" + localPath);
			Log.i(Velrito, "platform:" + platform);
			
			// Only the Facebook tag is handled; title, content, desc and linkUrl are logged but
			// not used, and only the image file at localPath is shared.
			if (platform.equals(SdkConfig.Tag_Facebook)) {	// FaceBook分享
				Bitmap sharedPhoto = BitmapFactory.decodeFile(localPath);
				VelritoBasePlatform.getInstance().velritoShareFacebookPhoto(MainActivity.this, sharedPhoto, new VelritoFBShareListener() {
					@Override
                    public void onShareCallBack(boolean isSuccess) {
    					try {
							JSONObject json = new JSONObject();
							JSONObject jObject = new JSONObject();
							jObject.put("platform", SdkConfig.Tag_Facebook);
	                        jObject.put("messageIndex", messageIndex);
	                        json.put("funcParams", jObject);
	                        json.put("funcName", SdkConfig.Share);
	                        // Success and failure send the same JSON and differ only in error
	                        // code.
	                        if (isSuccess) {
	                        	Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, json);
	                        } else {
	                        	Unity3DCallback.doUnityfuncCallback(ErrorCode.ERROR_FAIL, json);
	                        }
	                        Log.i(Velrito, "分享回调字符串:" + json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                });
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getFaceBookFriends(String msgBody) {
		try {
			JSONObject jsonObject = new JSONObject(msgBody);
			Log.i(Velrito, "获取好友列表: " + jsonObject.toString());
			final String messageIndex = jsonObject.getString("messageIndex");
			
			VelritoBasePlatform.getInstance().velritoFBGetInvitableFriendList(this, new VelritoFBGetInvitableFriListener() {
				
				@Override
				public void onResult(int resultCode, List<VelritoFBFriend> fbFriends) {
					// The list is stored before the code is checked; only 200 reaches Unity, while
					// 201 (error) and 202 (empty list) are just logged.
					MainActivity.this.fbFriends = fbFriends;
					if(resultCode == 201) {
						Log.i(Velrito, "獲取fb好友列表異常");
						
					} else if(resultCode == 202) {
						Log.i(Velrito, "獲取成功，好友列表爲空");
						
					} else if(resultCode == 200) {
						Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, getFbFriendsJSON(messageIndex));
						Log.i(Velrito, "獲取好友列表回调字符串:" + getFbFriendsJSON(messageIndex).toString());
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void inviteFaceBookFriend(String msgBody) {
		// Each invite replaces the previous CallbackManager before parsing, so onActivityResult
		// forwards to the latest one.
		callbackManager = CallbackManager.Factory.create();
		try {
			JSONObject json = new JSONObject(msgBody);
			Log.i(Velrito, "邀请好友: " + json.toString());
			final String id = json.getString("id");
			final String messageIndex = json.getString("messageIndex");
			// Only a friend that getFaceBookFriends fetched can be invited. If no id matches (or
			// nothing was fetched), no friend is passed on; if several match, the last one wins.
			int friendIndex = -1;
			for(int i = 0; fbFriends != null && i < fbFriends.size(); i++) {
				if(fbFriends.get(i).getId().equals(id)) {
					friendIndex = i;
				}
			}
			Log.i(Velrito, "friendIndex：" + friendIndex);
			VelritoBasePlatform.getInstance().velritoFBInviteFriends(MainActivity.this, currentUser, serverInfo, 
					friendIndex < 0 ? Collections.<VelritoFBFriend>emptyList() : Collections.singletonList(fbFriends.get(friendIndex)), "舞動星願-Showtime", 
					"戀愛跳舞手機遊戲《舞動星願》 隨時隨地跟我一起showtime!!", callbackManager, new VelritoFBInviteFriListener() {
	            @Override
	            public void onResult(int resultCode, int numberOfInvited) {
	            	// Codes 200 and 202 both count as success and echo the requested id and
	            	// messageIndex; any other code sends nothing back to Unity.
	            	if(resultCode == 200 || resultCode == 202) {
	            		Log.i(Velrito, "邀請数量：" + numberOfInvited);
		                Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, getInviteFaceBookFriendJSON(id, messageIndex));
						Log.i(Velrito, "邀请回调字符串：" + getInviteFaceBookFriendJSON(id, messageIndex).toString());
	            	}
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 转换成回调给Unity的json格式
	private JSONObject getFbFriendsJSON(final String messageIndex) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jArray = new JSONArray();
		JSONObject jObjectFun = new JSONObject();

		try {
			// Each friend becomes an object with id, name and picture; the array is attached
			// inside the loop, so an empty list gives funcParams with only messageIndex, while two
			// friends give a friends array of length 2.
			for (int i = 0; i < fbFriends.size(); i++) {
				JSONObject jObject = new JSONObject();
				jObject.put("id", fbFriends.get(i).getId());
				jObject.put("name", fbFriends.get(i).getName());
				jObject.put("picture", fbFriends.get(i).getPictureUrl());
				jArray.put(i, jObject);
				jObjectFun.put("friends", jArray);
			}
			jObjectFun.put("messageIndex", messageIndex);
			jsonObject.put("funcParams", jObjectFun);
			jsonObject.put("funcName", SdkConfig.GetFbFriends);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// 转换成回调给Unity的json格式
	private JSONObject getInviteFaceBookFriendJSON(String id, String messageIndex) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("id", id);
			jObject.put("messageIndex", messageIndex);
			jsonObject.put("funcParams", jObject);
			jsonObject.put("funcName", SdkConfig.InviteFbFriends);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
	
	private JSONObject getServerJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonZone = new JSONObject();
			// The one address and port are wrapped in a one-element zonearr, giving
			// {"funcName":"platformSelectServer","funcParams":{"status":…,"zonearr":[{"address":…,"port":…}],"name":…,"serverid":…}}.
			jsonZone.put("address", serverInfo.getAddress());
			jsonZone.put("port", serverInfo.getPort());
			JSONArray zoneArray = new JSONArray();
			zoneArray.put(0, jsonZone);
			JSONObject jsonServiceInfo = new JSONObject();
			jsonServiceInfo.put("status", serverInfo.getStatus());
			jsonServiceInfo.put("zonearr", zoneArray);
			jsonServiceInfo.put("name", serverInfo.getName());
			jsonServiceInfo.put("serverid", serverInfo.getServerid());
			jsonObject.put("funcParams", jsonServiceInfo);
			jsonObject.put("funcName", "platformSelectServer");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	private JSONObject getBindJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jObject = new JSONObject();
			// result is fixed at true; this JSON is sent only from successful bind callbacks.
			jObject.put("result", true);
			jsonObject.put("funcParams", jObject);
			jsonObject.put("funcName", "platformBindVisitor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// SDK Code End -----------------------------------------------------
	
}
