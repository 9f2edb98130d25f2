/*
 * A single process-wide instance connects a game to the SDK's login, binding, server-selection,
 * sharing and other screens. Most calls store the caller's listener and start an Activity with
 * Intent extras. Login state, the user, the bind flag and the last chosen server are kept in the
 * private SharedPreferences file "velrito". Network actions report back through update, which
 * branches on the Form's request type; a good session check leads to getUserService, which looks
 * for the user's server in local storage, then in a file, and only then sends another request
 * whose reply also lands in update. The fields user, currentContext, currentLoginType and
 * LOGIN_TYPE_FLAG carry state from the starting call to those callbacks, so initPlatform and then
 * a login call must run before results arrive.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBackgroundCountAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoUserServerAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBGetInvitableFriListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBInviteFriListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLinkShareActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookSharePhotoActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so action objects can deliver their Form results to update; every action
 * started here registers this object, directly or as mPlatform, which is the same instance.
 */
public class VelritoBasePlatform implements Observer {
	private static final String TAG = "VelritoBasePlatform";
	/**
	 * Static and public, so it is shared beyond this instance; within this class only velritoLogin
	 * sets it true and only go2LoginPage sets it false.
	 */
	public static boolean LOGIN_TYPE_FLAG = false;
	/**
	 * Created lazily by getInstance; initPlatform also assigns it through getInstance.
	 */
	private static VelritoBasePlatform mPlatform;
	/**
	 * Cache of the logged-in flag, refreshed from storage by getLoginState and set true by
	 * saveLoginInfo on a counted login.
	 */
	private boolean islogin;
	/**
	 * Cache refreshed from storage each time isBind reads the stored flag.
	 */
	private boolean isBind;
	/**
	 * One Toast reused by showToast, so a newer message replaces the text of the one on screen
	 * instead of queuing another.
	 */
	private Toast toast;
	/**
	 * Set from the "key" entry of a successful reply in update's request type 9 branch.
	 */
	private String key;
	/**
	 * Each listener field holds a single slot: the latest call that sets it replaces the earlier
	 * listener, and the matching getter returns whichever was set last.
	 */
	private VelritoLoginListener loginListener;
	private VelritoBindListener bindListener;
	private VelritoCheckVersionListener versionListener;
	private VelritoChangeServiceListener serviceListener;
	private VelritoPageCloseListener pageCloseListener;
	private VelritoFBGetInvitableFriListener velritoFBGetInvitableFriListener;
	private VelritoFBInviteFriListener velritoFBInviteFriListener;
	private VelritoUserServiceListener userServiceListener;
	private VelritoFBShareListener fbShareListener;
	private VelritoFBLoginListener fBLoginListener;
	/**
	 * The user of the login in progress; velritoLogin fills it from storage, saveLoginInfo from
	 * the caller, and the update handlers read it when saving and reporting results.
	 */
	private VelritoUser user;
	private VelritoCSUser csuser;
	/**
	 * The Context from the latest velritoLogin, velritoUserServiceLogin or saveLoginInfo call; the
	 * request type 14, 24 and 25 handlers use it for resources, storage and finishing.
	 */
	private Context currentContext;
	// 用户最近选择的登陆方式
	private String currentLoginType;

	/**
	 * Name of the private SharedPreferences file; every key below is stored in it.
	 */
	private final String VELRITO = "velrito";
	private final String IS_LOGINED = "isLogined";
	private final String IS_BIND = "isBind";
	private final String BIND_ACCOUNT = "bindAccountName";
	// 用户登陆信息
	private final String LOGIN_ID = "loginId";
	private final String LOGIN_STATE = "loginState";
	private final String LOGIN_TYPE = "loginType";
	private final String LOGIN_VALUE = "loginValue";
	private final String LOGIN_SESSIONID = "sessionid";
	// 区服信息
	private final String SERVER_ID = "SERVER_ID";
	/**
	 * With SERVER_ID these eleven keys hold one server, written together by saveServerInfo and
	 * read back by getLocalServerInfo.
	 */
	private final String SERVER_NAME = "SERVER_NAME";
	private final String SERVER_ADDRESS = "SERVER_ADDRESS";
	private final String SERVER_TYPE = "SERVER_TYPE";
	private final String SERVER_PORT = "SERVER_PORT";
	private final String SERVER_IS_WALLED = "SERVER_IS_WALLED";
	private final String SERVER_VERS = "SERVER_VERS";
	private final String SERVER_MD5 = "SERVER_MD5";
	private final String SERVER_STATUS = "SERVER_STATUS";
	private final String SERVER_INFO = "SERVER_INFO";
	private final String SERVER_GAME = "SERVER_GAME";

	/**
	 * Activities registered through addActivity, in insertion order, for velritoExit to finish.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	/**
	 * Must run before a background-count reply arrives, since update's request type 9 branch uses
	 * the mContext stored here, not currentContext. Each call also turns on development logging
	 * and sends an ad request.
	 */
	public static void initPlatform(Context mContext) {
		mPlatform = VelritoBasePlatform.getInstance();
		mPlatform.mContext = mContext;
		VelritoLog.setInDevelope(true);
		VelritoAdUtil.getInstance().sendAdRequest(mContext);
	}

	/**
	 * Private, so instances come only from getInstance; the login type starts as "normallogin",
	 * which the failure branches in update pass to the login page until saveLoginInfo changes it.
	 */
	private VelritoBasePlatform() {
		// 默认设置为普通登陆
		currentLoginType = "normallogin";
	}

	/**
	 * Set only by initPlatform.
	 */
	private Context mContext;

	/**
	 * Returns the same instance on every call; nothing here resets mPlatform, so its state lasts
	 * for the process.
	 */
	public static VelritoBasePlatform getInstance() {
		if (mPlatform == null) {
			mPlatform = new VelritoBasePlatform();
		}
		return mPlatform;
	}

	/**
	 * 执行登陆
	 * 
	 * @param mContext
	 * @param loginListener
	 */
	public void velritoLogin(Context mContext,
			final VelritoLoginListener loginListener) {

		this.setLoginListener(loginListener);
		this.currentContext = mContext;

		// Three outcomes: no stored logged-in flag opens the login page; no network shows a toast
		// and opens it; otherwise the stored session is checked and the reply is handled in
		// update's session-check branch.
		if (!getLoginState(mContext)) {
			go2LoginPage(mContext, "normallogin");
			return;
		}
		if (!VelritoSDKUtil.checkNetworkState(mContext)) {
			showToast(mContext, mContext.getString(mContext.getResources().getIdentifier("velrito_no_network",
					"string", mContext.getPackageName())));
			go2LoginPage(mContext, "normallogin");
			return;
		}
		// Restores the login id, state, type and session id saved earlier; the value taken from a
		// count reply is not among the stored fields.
		user = this.getUserInfo(mContext);
		// Marks this as a login from a stored session. While the flag is true, the result handlers
		// do not finish currentContext. go2LoginPage resets the flag.
		LOGIN_TYPE_FLAG = true;
		// 执行 session检测
		VelritoCheckSessionAction action = new VelritoCheckSessionAction(mContext);
		// mPlatform is this same object, since instances are only created through getInstance.
		action.addObserver(mPlatform);
		action.checkSession(user);
	}

	/**
	 * 根据用户id和游戏区服id获取用户服务器信息
	 * 
	 * @param serverInfo
	 * @param userServListener
	 */
	public void velritoUserServiceLogin(Context context, VelritoUser user,
			VelritoServerInfo serverInfo, VelritoUserServiceListener userServListener) {
		// The listener is stored before the null check, so an invalid call still replaces the
		// earlier listener but never calls it.
		this.setUserServiceListener(userServListener);
		this.currentContext = context;
		if (user == null || serverInfo == null) {
			showToast(context, context.getString(context.getResources().getIdentifier("velrito_parameter_no_null",
					"string", context.getPackageName())));
			return;
		}
		VelritoUserServerAction userAction = new VelritoUserServerAction(context);
		userAction.addObserver(this);
		// The reply is handled in update's request type 24 branch, which gives the stored listener
		// a status, a message and the server, and saves the server.
		userAction.getServer(user.getLoginId(), serverInfo.getServerid());
	}

	/**
	 * 游客绑定
	 * 
	 * @param mContext
	 * @param bindListener
	 *            绑定监听器
	 */
	public void velritoBindGuestUser(Context mContext, VelritoBindListener bindListener, VelritoUser user) {
		this.setBindListener(bindListener);
		// Only a user whose state is "1" may be bound; a null user or any other state shows a
		// toast and starts nothing, though the listener has already been replaced.
		if (user == null || !"1".equals(user.getState())) {
			this.showToast(mContext, mContext.getString(mContext.getResources().getIdentifier("eff_bind_player_no_guest",
					"string", mContext.getPackageName())));
			return;
		}
		Intent mIntent = new Intent(mContext, VelritoBindActivity.class);
		// putExtra accepts the user only because VelritoUser is Serializable or Parcelable; the
		// bind screen reads it under "userinfo".
		mIntent.putExtra("userinfo", user);
		mContext.startActivity(mIntent);
	}

	/**
	 * 游客绑定
	 * 
	 * @param mContext
	 * @param bindListener
	 *            绑定监听器
	 */
	public void velritoBindGuestUser(Context mContext, String role, String playerId, VelritoBindListener bindListener,
			VelritoUser user, VelritoServerInfo serverInfo, String bindType) {
		this.setBindListener(bindListener);
		// Same guest check as the two-argument overload.
		if (user == null || !"1".equals(user.getState())) {
			this.showToast(mContext,
					mContext.getString(mContext.getResources().getIdentifier("eff_bind_player_no_guest", "string", mContext.getPackageName())));
			return;
		}
		Intent mIntent = new Intent(mContext, VelritoBindActivity.class);
		mIntent.putExtra("userinfo", user);
		// The server goes under "serverinfo" here, while playerId travels under "rid" and the role
		// under "role", the same keys obvaNia uses.
		mIntent.putExtra("serverinfo", serverInfo);
		mIntent.putExtra("bindtype", bindType);
		mIntent.putExtra("rid", playerId);
		mIntent.putExtra("role", role);
		mContext.startActivity(mIntent);
	}

	/**
	 * 启动客服中心并设置绑定账号
	 * 
	 * @param mContext
	 *            上下文
	 * @param user
	 *            用户对象
	 * @param server
	 *            服务器对象
	 * @param roleName
	 *            角色名称
	 * @param bindListener
	 *            绑定监听
	 */
	public void velritoCSCenter(Context mContext, VelritoUser user,
			VelritoServerInfo server, String roleName, VelritoBindListener bindListener) {
		// Nothing is checked; whatever user and server are given go into the Intent unchanged.
		this.setBindListener(bindListener);
		Intent mIntent = new Intent(mContext, VelritoCsCenterActivity.class);
		mIntent.putExtra("userinfo", user);
		mIntent.putExtra("serverinfo", server);
		mIntent.putExtra("rolename", roleName);
		mContext.startActivity(mIntent);
	}

	/**
	 * 检测版本更新
	 * 
	 * @param mContext
	 * @param versionListener
	 */
	public void velritoAdAndVersion(Context mContext,
			VelritoCheckVersionListener versionListener) {
		// Only stores the listener and opens the screen; the listener is then reachable through
		// getVersionListener.
		this.setVersionListener(versionListener);
		Intent mIntent = new Intent(mContext, VelritoAdAndVersionActivity.class);
		mContext.startActivity(mIntent);
	}

	/**
	 * 启动支付界面
	 * 
	 * @param mContext
	 *            上下文
	 * @param user
	 *            用户对象
	 * @param server
	 *            服务器对象
	 * @param roleName
	 *            角色名称
	 * @param rid
	 *            角色id
	 */
	public void obvaNia(Context mContext, VelritoUser user,
			VelritoServerInfo server, String roleName, String rid,
			VelritoBindListener bindListener, VelritoPageCloseListener pageCloseListener) {
		this.setBindListener(bindListener);
		this.setPageCloseListener(pageCloseListener);
		Intent mIntent = new Intent(mContext, ObvaNiaIndexActivty.class);
		mIntent.putExtra("userinfo", user);
		mIntent.putExtra("rid", rid);
		mIntent.putExtra("role", roleName);
		// The server goes under "server" here, not "serverinfo" as in the bind and CS calls, so
		// the receiving screen must read that key.
		mIntent.putExtra("server", server);
		mContext.startActivity(mIntent);
	}

	/**
	 * 账号切换
	 * 
	 * @param mContext
	 */
	public void velritoSwitchAccount(Context mContext) {
		// The stored logged-in flag is cleared first, so the next velritoLogin goes straight to
		// the login page instead of checking the session.
		this.setLoginState(mContext, false);
		// 清除facebook登录状态
		this.velritoClearFacebookSession();
		// The "switchaccount" type reaches the login screen as the "logintype" extra, and
		// go2LoginPage also clears LOGIN_TYPE_FLAG.
		go2LoginPage(mContext, "switchaccount");
	}

	/**
	 * 清除facebook登录状态
	 */
	public void velritoClearFacebookSession() {
		// Logging out through the Facebook SDK clears its current access token, so isFbLogined
		// reports false afterwards.
		LoginManager.getInstance().logOut();
	}

	/**
	 * 分享信息
	 * 
	 * @param content
	 *            分享内容
	 */
	public void velritoSmsShare(Context mContext, String content) {
		String imei = VelritoSDKUtil.getIMEI(mContext);
		// A null, empty or whitespace-only IMEI stops here with the velrito_not_phone toast and
		// sends no message.
		if (imei == null || "".equals(imei.trim())) {
			this.showToast(mContext, mContext.getString(mContext.getResources().getIdentifier("velrito_not_phone",
					"string", mContext.getPackageName())));
			return;
		}
		VelritoSDKUtil.sendMsg(mContext, content);
	}

	/**
	 * line 分享信息
	 * 
	 * @param content
	 *            文字
	 */
	public void velritoLineShare(Context mContext, String content) {
		// Passes the text straight to VelritoSDKUtil with no checks.
		VelritoSDKUtil.shareLine(mContext, content);
	}

	/**
	 * 微信 分享网页
	 * 
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 */
	public void velritoWxShare(Context mContext, String title, String description, String url, int resid) {
		// The app id comes from the string resource wx_app_id, looked up by name; if that resource
		// is absent getIdentifier gives 0 and getString throws.
		String appid = mContext.getString(mContext.getResources().getIdentifier("wx_app_id", "string",
				mContext.getPackageName()));
		WxShareUtil.registerApp(mContext, appid);
		// 0表示分享到会话，1表示分享到朋友圈，2表示分享到收藏
		boolean info = WxShareUtil.sendWebpage(mContext, url, title, description, resid, 1);
		// The boolean from sendWebpage is only logged; the caller receives no result.
		VelritoLog.e(TAG, "weixin share is " + info);
	}

	/**
	 * facebook 登录接口
	 * 
	 * @param context
	 *            调用的上下文对象
	 * 
	 */
	public void fbLogin(Context context, VelritoFBLoginListener fbLoginListener) {
		// 设置登录监听对象
		this.setfBLoginListener(fbLoginListener);
		// The result reaches the caller only through the listener stored above, available via
		// getfBLoginListener.
		Intent intent = new Intent(context, VelritoFacebookLoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * facebook 分享网页
	 * 
	 * @param activity
	 * @param title
	 * @param description
	 * @param link
	 * @param pictureUrl
	 */
	public void velritoFbShare(final Activity activity, final String title, final String description, final String link,
			final String pictureUrl, final VelritoFBShareListener fbShareListener) {
		// 设置分享监听对象
		this.setFbShareListener(fbShareListener);

		// A non-null current access token counts as logged in; otherwise Facebook login runs first
		// and, on success, this method is called again with the same arguments and now takes the
		// share branch.
		if (this.isFbLogined()) {
			Intent shareIntent = new Intent(activity, VelritoFacebookLinkShareActivity.class);
			// title is always put, even when null; the other three are put only when non-null, so
			// the share screen finds them absent rather than null.
			shareIntent.putExtra("title", title);
			if (description != null) {
				shareIntent.putExtra("description", description);
			}
			if (link != null) {
				shareIntent.putExtra("link", link);
			}
			if (pictureUrl != null) {
				shareIntent.putExtra("picture", pictureUrl);
			}
			activity.startActivity(shareIntent);
		} else {
			fbLogin(activity, new VelritoFBLoginListener() {
				@Override
				public void onFbLoginResult(boolean isLogin, String returntype) {
					if (isLogin) {
						// The retry stores the same share listener again before sharing.
						velritoFbShare(activity, title, description, link, pictureUrl, fbShareListener);
					} else {
						// On a failed login the share listener stored at this moment gets false,
						// which is a different object if a later call has replaced it.
						VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(false);
					}
				}
			});
		}
	}

	/**
	 * facebook 分享图片
	 * 
	 * 
	 */
	public void velritoShareFacebookPhoto(Context context, Bitmap bitmap,
			VelritoFBShareListener fbShareListener) {
		// 设置监听对象
		this.setFbShareListener(fbShareListener);
		// The bitmap is handed over through the BitmapHelper singleton rather than the Intent;
		// this path opens the share screen without checking Facebook login.
		BitmapHelper.getInstance().setBitmap(bitmap);
		Intent intent = new Intent(context, VelritoFacebookSharePhotoActivity.class);
		context.startActivity(intent);
	}

	/**
	 * facebook 分享图片
	 * 
	 * @param context
	 *            前一个上下文对象
	 * @param sharedPhoto
	 *            要分享的图片
	 * 
	 */
	public void velritoFBPhotoShare(final Context context, final Bitmap sharedPhoto, final int isSilence,
			final VelritoFBShareListener fbShareListener) {
		this.setFbShareListener(fbShareListener);
		// The bitmap is stored before the login check, so it is already in place when the retry
		// after login opens the share screen.
		BitmapHelper.getInstance().setBitmap(sharedPhoto);
		if (this.isFbLogined()) {
			Intent intent = new Intent(context, VelritoFacebookSharePhotoActivity.class);
			context.startActivity(intent);
		} else {
			this.fbLogin(context, new VelritoFBLoginListener() {

				@Override
				public void onFbLoginResult(boolean isLogin, String returntype) {
					if (isLogin) {
						velritoFBPhotoShare(context, sharedPhoto, isSilence, fbShareListener);
					} else {
						// Same failure path as velritoFbShare: the share listener stored now gets
						// false.
						VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(false);
					}
				}
			});
		}
	}

	/**
	 * 是否登录 true 已经登录 false 尚未登录
	 * 
	 * @return
	 */
	public boolean isFbLogined() {
		// Only checks that a current token exists; its permissions are not examined, unlike in
		// velritoFBGetInvitableFriendList.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}

	/**
	 * 向队列中添加activity元素
	 * 
	 * @param activity
	 *            要添加的activity元素
	 */
	public void addActivity(Activity activity) {
		// Activities added here stay referenced until velritoExit clears the list.
		this.mList.add(activity);
	}

	/**
	 * 退出游戏关闭所有activity
	 */
	public void velritoExit() {
		try {
			// Finishes in insertion order and skips null entries; if finish throws, the exception
			// is printed and the list is not cleared, since clear comes after the loop.
			for (Activity activity : mList) {
				if (activity != null) {
					activity.finish();
				}
			}
			mList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Commits the four login fields synchronously; this.user takes the given user only after a
	 * successful commit. Synchronized on the instance like saveServerInfo, so the two never write
	 * at the same time.
	 */
	private synchronized void saveUserInfo(Context mContext, VelritoUser user) {
		SharedPreferences sp = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LOGIN_ID, user.getLoginId());
		editor.putString(LOGIN_STATE, user.getState());
		editor.putString(LOGIN_TYPE, user.getUserType());
		editor.putString(LOGIN_SESSIONID, user.getSessionid());
		boolean state = editor.commit();
		if (state) {
			this.user = user;
		} else {
			this.showToast(mContext, "保存用戶信息失敗！");
		}
	}

	/**
	 * 保存用户信息
	 * 
	 * @param mContext
	 * @param user
	 *            用户对象
	 */
	public void saveLoginInfo(Context mContext, VelritoUser user,
			boolean isCount, String loginType) {
		// user, currentContext and currentLoginType change before any check, so even the
		// machine-code failure path leaves them updated.
		this.setUser(user);
		this.currentContext = mContext;
		this.currentLoginType = loginType;
		// When isCount is false, a machine code is required before the count request is sent. An
		// empty or null code sends the user back to the login page, finishes an Activity context
		// and sends no request.
		if (!isCount) {
			String machineCode = VelritoSDKUtil.getMachineCode(mContext);

			if (machineCode == null || "".equals(machineCode)) {
				showToast(mContext, mContext.getString(mContext.getResources().getIdentifier("velrito_get_mac_fail",
						"string", mContext.getPackageName())));
				go2LoginPage(mContext, loginType);
				if (mContext instanceof Activity) {
					Activity activity = (Activity) mContext;
					activity.finish();
				}
				return;
			}
			// The count reply returns to update's request type 9 branch; on code "1000" that
			// branch calls this method again with isCount true and "normallogin".
			VelritoBackgroundCountAction countAction = new VelritoBackgroundCountAction(mContext);
			countAction.addObserver(this);
			countAction.startCount(user, machineCode);
		} else {
			// With isCount true the login is treated as counted: the in-memory flag is set and the
			// four fields stored, while the stored logged-in flag is left unchanged.
			islogin = true;
			this.saveUserInfo(mContext, user);
		}
		// Reached on both the request path and the counted path, so a login started with isCount
		// false logs the event twice: once here when the request goes out, once when the "1000"
		// reply calls back with isCount true.
		AppsFlyerLib.getInstance().trackEvent(mContext, "login", null);
	}

	/**
	 * 获得用户对象
	 * 
	 * @param mContext
	 * @return
	 */
	private VelritoUser getUserInfo(Context mContext) {
		// This always returns a non-null user; fields that were never saved come back as "".
		// velritoLogin calls it only after the stored logged-in flag is true.
		VelritoUser user = new VelritoUser();
		SharedPreferences sp = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		user.setLoginId(sp.getString(LOGIN_ID, ""));
		user.setState(sp.getString(LOGIN_STATE, ""));
		user.setUserType(sp.getString(LOGIN_TYPE, ""));
		user.setSessionid(sp.getString(LOGIN_SESSIONID, ""));
		return user;
	}

	/**
	 * The Toast is created with the first context passed; later calls only change its text, so it
	 * stays tied to that first context.
	 */
	public void showToast(Context mContext, CharSequence messageStr) {
		if (toast == null) {
			toast = Toast.makeText(mContext, messageStr, Toast.LENGTH_SHORT);
		} else {
			toast.setText(messageStr);
		}
		toast.show();
	}

	/**
	 * Always clears LOGIN_TYPE_FLAG, so result handlers that test it afterwards finish currentContext.
	 */
	private void go2LoginPage(Context mContext, String loginType) {
		LOGIN_TYPE_FLAG = false;
		Intent intent = new Intent(mContext, VelritoLoginActivity.class);
		// The login screen reads the type from the "logintype" extra; callers pass "normallogin",
		// "switchaccount", a caller-given type or currentLoginType.
		intent.putExtra("logintype", loginType);
		mContext.startActivity(intent);
	}

	/**
	 * 获得登录状态
	 * 
	 * @param mContext
	 * @return
	 */
	private boolean getLoginState(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		// Refreshes the islogin cache as a side effect; a missing key reads as false, so with
		// nothing stored velritoLogin opens the login page.
		islogin = sp.getBoolean(IS_LOGINED, false);
		return islogin;
	}

	/**
	 * 保存 登陆状态
	 * 
	 * @param mContext
	 * @param flag
	 * @return boolean
	 */
	private boolean setLoginState(Context mContext, boolean flag) {
		SharedPreferences share = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_LOGINED, flag);
		// commit writes synchronously and returns whether it succeeded; the two callers in this
		// class do not use that result.
		return editor.commit();
	}

	/**
	 * 获取绑定状态
	 * 
	 * @param mContext
	 * @return
	 */
	public boolean isBind(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		// A missing key reads as false; the cached field is refreshed on each call.
		isBind = sp.getBoolean(IS_BIND, false);
		return isBind;
	}

	/**
	 * 设置 是否绑定状态
	 * 
	 * @param mContext
	 * @param flag
	 *            boolean
	 */
	public boolean setIsBindState(Context mContext, boolean flag) {
		SharedPreferences share = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_BIND, flag);
		// True only if the write reached storage.
		return editor.commit();
	}

	/**
	 * 获取绑定账号名
	 * 
	 * @param mContext
	 * @return
	 */
	public String getBindAccount(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		// An empty string, not null, when no account was saved.
		return sp.getString(BIND_ACCOUNT, "");
	}

	/**
	 * 设置绑定账号名
	 * 
	 * @param mContext
	 * @param account
	 * @return boolean
	 */
	public boolean setBindAccount(Context mContext, String account) {
		SharedPreferences share = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(BIND_ACCOUNT, account);
		return editor.commit();
	}

	/**
	 * 结束当前activity
	 */
	private void finishActivity(Context mContext) {
		// Non-Activity contexts are ignored, and an Activity already finishing is not finished
		// again.
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Every observed action must pass a Form, or the cast throws. The branches below call
		// toString on entries such as "code", so each entry they read must be present.
		Form mForm = (Form) data;
		Map<String, Object> formData;
		// 后台统计请求
		if (mForm.getRequestType() == 9) {

			// Code "1000" keeps the key, stores "ck" as the user's value and completes the login
			// as counted; "404" shows a network toast and returns to the login page with the
			// latest type; any other code returns with "normallogin". This branch uses mContext
			// from initPlatform.
			formData = mForm.getData();
			String code = formData.get("code").toString();
			if ("1000".equals(code)) {
				mPlatform.setKey(formData.get("key").toString());
				user.setValue(formData.get("ck").toString());
				mPlatform.saveLoginInfo(mContext, user, true, "normallogin");
			} else if ("404".equals(code)) {
				showToast(mContext, mContext.getString(mContext.getResources().getIdentifier("velrito_network_fail",
						"string", mContext.getPackageName())));
				go2LoginPage(mContext, currentLoginType);
			} else {
				go2LoginPage(mContext, "normallogin");
			}
		} else if (mForm.getRequestType() == 14) {// 检测session请求

			String code = mForm.getData().get("code").toString();

			// The user is saved and the logged-in flag is set before resolving the server, so a
			// later velritoLogin can check the session again.
			if ("1000".equals(code)) {// session未过期

				this.saveUserInfo(currentContext, user);
				this.setLoginState(currentContext, true);
				// 通过userid获取具体的服务器列表中的一个服务器信息
				getUserService(currentContext, user.getLoginId());
			} else {// session已经过期
				boolean storedSession = LOGIN_TYPE_FLAG;
				// The 404 case differs only by its network toast; both cases reopen the login page
				// with the latest login type.
				if ("404".equals(code)) {
					this.showToast(currentContext, currentContext.getString(currentContext.getResources().getIdentifier("velrito_network_fail",
							"string", currentContext.getPackageName())));
					go2LoginPage(currentContext, currentLoginType);
				} else {
					go2LoginPage(currentContext, currentLoginType);
				}
				// The flag is read before go2LoginPage clears it: a stored-session login keeps the
				// game's own activity open, a login from the login page closes that page.
				if (!storedSession) {
					this.finishActivity(currentContext);
				}
			}
		} else if (mForm.getRequestType() == 25) {// 通过userid获取具体的服务器信息请求

			formData = mForm.getData();
			String code = formData.get("code").toString();

			// Code "9001" carries the service object under "userService"; its user id is set from
			// the current user before it is saved.
			if ("9001".equals(code)) {
				VelritoUserService userService = (VelritoUserService) formData.get("userService");
				userService.setUserId(user.getLoginId());
				// The service is stored in local storage first and then written to a file. A failed
				// file write is only printed; the login listener still gets the received server.
				serviceHelp.saveUserServer(currentContext, userService);
				try {
					// 将用户服务器信息写入文件中
					serviceHelp.saveUserServer(userService);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mPlatform.getLoginListener().onLoginResult(user, userService.getServerInfo());
				if (!LOGIN_TYPE_FLAG) {
					this.finishActivity(currentContext);
				}
				// Returns so the null-server call below does not run as well.
				return;
			}
			// Any code other than 9001 still calls the login listener, with a null server info.
			mPlatform.getLoginListener().onLoginResult(user, null);
			if (!LOGIN_TYPE_FLAG) {
				this.finishActivity(currentContext);
			}
		} else if (mForm.getRequestType() == 24) {// 通过userid和区服id获取用户服务器信息的请求

			formData = mForm.getData();
			String code = formData.get("code").toString();
			// Code "9001" reports the server's status as an int, so status must be a decimal
			// number string for Integer.valueOf; the listener is called before the server is saved
			// locally, and "noticeAlt" must be present.
			if ("9001".equals(code)) {
				VelritoServerInfo serverInfo = (VelritoServerInfo) formData.get("serverinfo");
				this.getUserServiceListener().onUserServiceResult(Integer.valueOf(serverInfo.getStatus()),
						formData.get("noticeAlt").toString(), serverInfo);
				this.saveServerInfo(currentContext, serverInfo);
			} else if ("404".equals(code)) {
				// -1 marks a failed lookup in both error cases, always with a null server.
				this.getUserServiceListener().onUserServiceResult(-1,
						currentContext.getString(currentContext.getResources().getIdentifier("velrito_network_fail", "string",
								currentContext.getPackageName())),
						null);
			} else {
			    // The message joins the server-fail text, the error-code text and the raw code, so
			    // a code "500" ends the message with "500".
			    this.getUserServiceListener().onUserServiceResult(-1,
			             currentContext.getString(currentContext.getResources().getIdentifier("velrito_server_fail",
			             "string",
			             currentContext.getPackageName()))+
			             currentContext.getString(currentContext.getResources().getIdentifier("velrito_error_code",
					     "string", currentContext.getPackageName()))+code, 
					     null);
			}
		}
	}

	/**
	 * One helper serves both stores: calls with a Context use local storage, calls without one use
	 * the file.
	 */
	VelritoUserServiceHelp serviceHelp = new VelritoUserServiceHelp();

	/**
	 * Looks up the user's server in three steps: the local copy, then the file copy, then a
	 * network request whose reply returns to update's request type 25 branch. A local hit also
	 * writes the file when it is missing, and a file hit copies it back to local storage, so both
	 * stores end up holding it.
	 */
	private void getUserService(Context mContext, String userid) {
		VelritoUserService userService = null;
		try {
			// 若本地已保存则直接登录
			if ((userService = serviceHelp.getUserServer(mContext, userid)) != null) {
				mPlatform.getLoginListener().onLoginResult(user, userService.getServerInfo());
				if (!serviceHelp.fileIsExist(userid)) {
					serviceHelp.saveUserServer(userService);
				}
				if (!LOGIN_TYPE_FLAG) {
					this.finishActivity(mContext);
				}
			} else if ((userService = serviceHelp.getUserServerByFile(userid)) != null) {
				// 从文件读取成功，将用户服务器信息保存到本地
				serviceHelp.saveUserServer(mContext, userService);
				mPlatform.getLoginListener().onLoginResult(user, userService.getServerInfo());
				if (!LOGIN_TYPE_FLAG) {
					this.finishActivity(mContext);
				}
			} else {
				VelritoUserServerAction userAction;
				// 执行根据网络请求获取用户服务器信息
				userAction = new VelritoUserServerAction(mContext);
				userAction.addObserver(this);
				userAction.getServerByNewUser(userid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public VelritoLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(VelritoLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public VelritoUser getUser() {
		return user;
	}

	public void setUser(VelritoUser user) {
		this.user = user;
	}

	public VelritoBindListener getBindListener() {
		return bindListener;
	}

	public void setBindListener(VelritoBindListener bindListener) {
		this.bindListener = bindListener;
	}

	public VelritoCSUser getCsuser() {
		return csuser;
	}

	public void setCsuser(VelritoCSUser csuser) {
		this.csuser = csuser;
	}

	public VelritoCheckVersionListener getVersionListener() {
		return versionListener;
	}

	public void setVersionListener(
			VelritoCheckVersionListener versionListener) {
		this.versionListener = versionListener;
	}

	public VelritoChangeServiceListener getServiceListener() {
		return serviceListener;
	}

	public void setServiceListener(VelritoChangeServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}

	/**
	 * 切换及选择区服
	 * 
	 * @param mContext
	 * @param userinfo
	 *            当前登陆用户对象
	 * @param serviceListener
	 */
	public void velritoChangeService(Context mContext, VelritoUser userinfo,
			VelritoChangeServiceListener serviceListener) {
		// Stores the listener and opens the server screen with the user under "userinfo"; nothing
		// is checked.
		this.setServiceListener(serviceListener);
		Intent intent = new Intent(mContext, VelritoChangeServiceActivity.class);
		intent.putExtra("userinfo", userinfo);
		mContext.startActivity(intent);
	}

	/**
	 * 解析并保存服务器信息
	 * 
	 * @param mContext
	 * @param serverInfo
	 * @return void
	 */
	public synchronized void saveServerInfo(Context mContext, VelritoServerInfo serverInfo) {
		SharedPreferences sp = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null server writes nothing and shows a toast; the editor obtained above is simply
		// dropped.
		if (serverInfo == null) {
			showToast(mContext, mContext.getString(mContext.getResources().getIdentifier("eff_service_list_null",
					"string", mContext.getPackageName())));
		} else {
			editor.putString(SERVER_ID, serverInfo.getServerid());
			editor.putString(SERVER_NAME, serverInfo.getName());
			editor.putString(SERVER_ADDRESS, serverInfo.getAddress());
			editor.putString(SERVER_GAME, serverInfo.getGame());
			editor.putString(SERVER_TYPE, serverInfo.getType());
			editor.putString(SERVER_IS_WALLED, serverInfo.getIswalled());
			editor.putString(SERVER_VERS, serverInfo.getVers());
			editor.putString(SERVER_MD5, serverInfo.getMd5());
			editor.putString(SERVER_STATUS, serverInfo.getStatus());
			editor.putString(SERVER_INFO, serverInfo.getInfo());
			editor.putString(SERVER_PORT, serverInfo.getPort());
			// The eleven fields are committed together, so the stored server is replaced as a
			// whole or, on failure, a toast is shown.
			boolean state = editor.commit();
			if (!state) {
				this.showToast(mContext, mContext.getString(mContext.getResources().getIdentifier("eff_save_service_info_error",
						"string", mContext.getPackageName())));
			}
		}
	}

	/**
	 * 获取本地服务器信息
	 * 
	 * @param mContext
	 * @return VelritoServerInfo
	 */
	public VelritoServerInfo getLocalServerInfo(Context mContext) {
		VelritoServerInfo info = new VelritoServerInfo();
		SharedPreferences sp = mContext.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		info.setServerid(sp.getString(SERVER_ID, ""));
		// An empty or missing server id means no server was saved, and null is returned rather
		// than a half-filled object.
		if ("".equals(info.getServerid())) {
			info = null;
		} else {
			info.setName(sp.getString(SERVER_NAME, ""));
			info.setAddress(sp.getString(SERVER_ADDRESS, ""));
			info.setGame(sp.getString(SERVER_GAME, ""));
			info.setType(sp.getString(SERVER_TYPE, ""));
			info.setIswalled(sp.getString(SERVER_IS_WALLED, ""));
			info.setVers(sp.getString(SERVER_VERS, ""));
			info.setMd5(sp.getString(SERVER_MD5, ""));
			info.setStatus(sp.getString(SERVER_STATUS, ""));
			info.setInfo(sp.getString(SERVER_INFO, ""));
			info.setPort(sp.getString(SERVER_PORT, ""));
			// setHistory is the only field set here that saveServerInfo does not store.
			info.setHistory(true);
		}
		return info;
	}

	public void velritoFBGetInvitableFriendList(final Activity activity,
			final VelritoFBGetInvitableFriListener velritoFBGetInvitableFriListener) {
		this.setVelritoFBGetInvitableFriListener(velritoFBGetInvitableFriListener);
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Both a token and its "user_friends" permission are needed; without them Facebook login
		// runs and this method retries on success, or the stored listener gets code 201 and a null
		// list on failure.
		boolean isFbInvite = accessToken != null && accessToken.getPermissions().contains("user_friends");
		if (isFbInvite) {
			// Only the Facebook user id is handed on; on this path the listener is not called
			// here.
			String fbUserId = AccessToken.getCurrentAccessToken().getUserId();
			VelritoFacebookUtil.requestFri(fbUserId);
		} else {
			fbLogin(activity, new VelritoFBLoginListener() {
				@Override
				public void onFbLoginResult(boolean isLogin, String returntype) {
					if (isLogin) {
						velritoFBGetInvitableFriendList(activity, velritoFBGetInvitableFriListener);
					} else {
						VelritoBasePlatform.getInstance().getVelritoFBGetInvitableFriListener()
								.onResult(201, null);
					}
				}
			});
		}
	}

	public void velritoFBInviteFriends(Activity activity, VelritoUser user, VelritoServerInfo serverInfo,
			List<VelritoFBFriend> friends, String title, String message, CallbackManager callbackManager,
			VelritoFBInviteFriListener velritoFBInviteFriListener) {
		this.setVelritoFBInviteFriListener(velritoFBInviteFriListener);
		// A null user, server or list, or an empty list, gives the listener code 203 and 0 without
		// opening the dialog.
		if (user == null || serverInfo == null || friends == null || friends.size() == 0) {
			VelritoLog.e(TAG, "PARAM_NULL");
			// getInstance returns this object, so this calls the listener set just above.
			getInstance().velritoFBInviteFriListener.onResult(203, 0);
			return;
		}
		VelritoFacebookUtil.showDialogForDirectedRequests(activity, user, serverInfo, friends, title, message,
				callbackManager);
	}

	/**
	 * Private pair: only velritoUserServiceLogin sets this listener and only the request type 24
	 * branch of update reads it.
	 */
	private VelritoUserServiceListener getUserServiceListener() {
		return userServiceListener;
	}

	private void setUserServiceListener(
			VelritoUserServiceListener userServiceListener) {
		this.userServiceListener = userServiceListener;
	}

	public VelritoPageCloseListener getPageCloseListener() {
		return pageCloseListener;
	}

	public void setPageCloseListener(
			VelritoPageCloseListener pageCloseListener) {
		this.pageCloseListener = pageCloseListener;
	}

	public VelritoFBShareListener getFbShareListener() {
		return fbShareListener;
	}

	public void setFbShareListener(VelritoFBShareListener fbShareListener) {
		this.fbShareListener = fbShareListener;
	}

	public VelritoFBLoginListener getfBLoginListener() {
		return fBLoginListener;
	}

	public void setfBLoginListener(VelritoFBLoginListener fBLoginListener) {
		this.fBLoginListener = fBLoginListener;
	}

	public VelritoFBGetInvitableFriListener getVelritoFBGetInvitableFriListener() {
		return velritoFBGetInvitableFriListener;
	}

	public void setVelritoFBGetInvitableFriListener(
			VelritoFBGetInvitableFriListener velritoFBGetInvitableFriListener) {
		this.velritoFBGetInvitableFriListener = velritoFBGetInvitableFriListener;
	}

	public VelritoFBInviteFriListener getVelritoFBInviteFriListener() {
		return velritoFBInviteFriListener;
	}

	public void setVelritoFBInviteFriListener(VelritoFBInviteFriListener velritoFBInviteFriListener) {
		this.velritoFBInviteFriListener = velritoFBInviteFriListener;
	}
}
