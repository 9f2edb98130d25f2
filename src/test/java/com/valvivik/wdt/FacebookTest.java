/*
 * Robolectric tests that drive the platform through MainActivity.sendMessageToSDK and the
 * VelritoBasePlatform singleton. They stand in for the Facebook app by answering the intents that
 * screens start for a result. Each test starts with a new main activity, no Unity messages, no
 * Facebook session and a fake Facebook package installed. Results are checked through
 * UnityPlayer.messages, started intents, toasts and ShadowLog.
 */
package com.valvivik.wdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLinkShareActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookSharePhotoActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Facebook friends, invites and sharing; SMS, LINE and WeChat sharing; exit. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Rebuilt in setUp before every test.
	 */
	private MainActivity main;
	private final VelritoBasePlatform platform = VelritoBasePlatform.getInstance();

	@Before
	public void setUp() throws Exception {
		// The message list is static and outlives a test, so it is cleared to make indexes start
		// from zero in each test.
		UnityPlayer.messages.clear();
		TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		TestSupport.startStarted();
		// With no session, every Facebook call in a test has to go through the login screen first.
		platform.velritoClearFacebookSession();
		// The fake package lets screens start the Facebook app, and facebookScreen picks out those
		// intents by this package name.
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		facebookApp.versionName = "8.0";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
	}

	/** The next screen of the Facebook app that screen started, or null. */
	private static ShadowActivity.IntentForResult facebookScreen(Activity screen) {
		ShadowActivity.IntentForResult asked;
		// The empty loop skips started intents aimed at other packages. It returns null when the
		// queue runs out before a Facebook intent is found.
		while ((asked = shadowOf(screen).getNextStartedActivityForResult()) != null
				&& !"com.facebook.katana".equals(asked.intent.getPackage())) {
		}
		return asked;
	}

	/** Plays the Facebook app: answers the screen it was started from; returns what it was asked. */
	private static Intent answer(Activity screen, int resultCode, Intent data) {
		ShadowActivity.IntentForResult asked = facebookScreen(screen);
		// The result goes to the screen's onActivityResult as if the Facebook app had returned it.
		shadowOf(screen).receiveResult(asked.intent, resultCode, data);
		TestSupport.settle();
		return asked.intent;
	}

	private Activity getFriends(int resultCode, String fbUserId) throws Exception {
		// funcName and messageIndex are expected back unchanged in the Unity message.
		main.sendMessageToSDK(1, "{\"funcName\":\"getFaceBookFriends\",\"messageIndex\":\"7\"}");
		Activity login = TestSupport.startStarted();
		assertTrue(login instanceof VelritoFacebookLoginActivity);
		// RESULT_CANCELED with a null user id plays a failed login, and RESULT_OK with an id plays
		// a successful one.
		Intent asked = answer(login, resultCode, new Intent().putExtra("user_id", fbUserId));
		// A friends request must ask Facebook for the user_friends permission.
		assertTrue(asked.getStringExtra("permissions").contains("user_friends"));
		assertTrue(login.isFinishing());
		return login;
	}

	private boolean logged(String text) {
		// The SDK writes its messages under this tag.
		return ShadowLog.getLogsForTag("VelritoSDK---").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void friendsAfterFacebookLoginGoToUnity() throws Exception {
		// The test server gives user 1000001 friends, so exactly one Unity message with code 0 is
		// expected.
		getFriends(Activity.RESULT_OK, "1000001");
		assertEquals(1, UnityPlayer.messages.size());
		String message = UnityPlayer.messages.get(0);
		assertTrue(message, message.contains("\"funcName\":\"getFaceBookFriends\"")
				&& message.contains("\"messageIndex\":\"7\"") && message.contains("\"code\":0"));
		assertTrue(message.contains("\"id\":\"2000002\",\"name\":\"Ben Lin\""));
		// org.json writes "/" as "\/", so the picture URL is matched in escaped form.
		assertTrue(message.contains("graph.facebook.example\\/2000003\\/picture"));
	}

	@Test
	public void failedLoginGives201AndNoFriendsGive202() throws Exception {
		// A cancelled login only writes the error log (201). User 1000002 has no friends, which
		// only writes the empty-list log (202).
		getFriends(Activity.RESULT_CANCELED, null);
		assertTrue(logged("獲取fb好友列表異常"));
		getFriends(Activity.RESULT_OK, "1000002");
		assertTrue(logged("好友列表爲空"));
		// Neither failure sends anything to Unity.
		assertTrue(UnityPlayer.messages.isEmpty());

		// A session without the friends permission: the login screen makes no new login.
		AccessToken.setCurrentAccessToken(new AccessToken("1000001", Collections.singletonList("email")));
		ShadowLog.clear();
		main.sendMessageToSDK(1, "{\"funcName\":\"getFaceBookFriends\",\"messageIndex\":\"7\"}");
		// Because the current token lacks user_friends, the login screen finishes at once and the
		// error log follows.
		assertTrue(TestSupport.startStarted().isFinishing());
		assertTrue(logged("獲取fb好友列表異常"));
	}

	@Test
	public void inviteNeedsGameLoginThenGoesToUnity() throws Exception {
		String invite = "{\"funcName\":\"inviteFaceBookFriend\",\"id\":\"2000002\",\"messageIndex\":\"8\"}";
		// An invite sent before any friends were fetched must not block the later steps.
		main.sendMessageToSDK(2, invite);
		getFriends(Activity.RESULT_OK, "1000001");
		UnityPlayer.messages.clear();
		main.sendMessageToSDK(2, invite);
		// With friends known but no game login, no Facebook dialog opens and Unity hears nothing.
		assertNull(facebookScreen(main));
		assertTrue(UnityPlayer.messages.isEmpty());

		main.login();
		VelritoUser user = new VelritoUser();
		user.setLoginId("u42");
		user.setState("0");
		VelritoServerInfo server = new VelritoServerInfo();
		server.setServerid("3");
		// Fakes a game login by calling the login listener directly with user u42 on server 3.
		platform.getLoginListener().onLoginResult(user, server);
		UnityPlayer.messages.clear();
		main.sendMessageToSDK(2, invite);
		// The dialog's intent carries the recipient in "to" and the request data, including the
		// loginId, in "data".
		Intent asked = answer(main, Activity.RESULT_OK, null);
		assertEquals("2000002", asked.getStringExtra("to"));
		assertTrue(asked.getStringExtra("data").contains("u42"));
		assertEquals(1, UnityPlayer.messages.size());
		assertTrue(UnityPlayer.messages.get(0).contains("\"funcName\":\"inviteFaceBookFriend\""));
		assertTrue(UnityPlayer.messages.get(0).contains("\"id\":\"2000002\""));
	}

	@Test
	public void sharedPictureReportsSuccessOrFailure() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 4x4 PNG file is written so the photo share has a picture to load from
			// localPath.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String share = "{\"funcName\":\"share\",\"messageIndex\":\"9\",\"title\":\"t\",\"content\":\"c\",\"desc\":\"d\","
				+ "\"linkUrl\":\"http://game.example\",\"localPath\":\"" + picture + "\",\"platform\":\"facebook\"}";
		// Round 0 answers OK and expects code 0; round 1 cancels and expects -1. Message i belongs
		// to round i.
		int[] results = { Activity.RESULT_OK, Activity.RESULT_CANCELED };
		for (int i = 0; i < results.length; i++) {
			main.sendMessageToSDK(3, share);
			Activity screen = TestSupport.startStarted();
			assertTrue(screen instanceof VelritoFacebookSharePhotoActivity);
			Intent asked = answer(screen, results[i], null);
			assertEquals(1, asked.getParcelableArrayListExtra("photos").size());
			assertTrue(screen.isFinishing());
			assertTrue(UnityPlayer.messages.get(i).contains("\"funcName\":\"share\""));
			assertTrue(UnityPlayer.messages.get(i).contains(i == 0 ? "\"code\":0" : "\"code\":-1"));
		}
	}

	@Test
	public void linkShareLogsInFirst() throws Exception {
		final boolean[] shared = new boolean[1];
		// No session is set, so the share must pass through the login screen before the link share
		// screen.
		platform.velritoFbShare(main, "Title", null, "http://game.example", null, new VelritoFBShareListener() {
			@Override
			public void onShareCallBack(boolean isSuccess) {
				shared[0] = isSuccess;
			}
		});
		answer(TestSupport.startStarted(), Activity.RESULT_OK, new Intent().putExtra("user_id", "1000001"));
		Activity screen = TestSupport.startStarted();
		assertTrue(screen instanceof VelritoFacebookLinkShareActivity);
		Intent asked = answer(screen, Activity.RESULT_OK, null);
		assertEquals("http://game.example", asked.getStringExtra("link"));
		assertEquals("Title", asked.getStringExtra("title"));
		assertTrue(shared[0] && screen.isFinishing());

		platform.velritoClearFacebookSession();
		assertFalse(platform.isFbLogined());
		// After the session is cleared, a photo share also opens the login screen first.
		platform.velritoFBPhotoShare(main, null, 0, null);
		assertTrue(TestSupport.startStarted() instanceof VelritoFacebookLoginActivity);
	}

	@Test
	public void smsLineAndWeChatShares() throws Exception {
		platform.velritoSmsShare(main, "come play");
		// With no readable device id, the SMS share shows the not-a-phone toast instead of opening
		// SMS.
		assertEquals(main.getString(R.string.velrito_not_phone), ShadowToast.getTextOfLatestToast());
		// Granting READ_PHONE_STATE and setting an IMEI makes getIMEI return a value, so the
		// second call opens the SMS app.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(main.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("356938035643809");
		platform.velritoSmsShare(main, "come play");
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals("come play", sms.getStringExtra("sms_body"));

		platform.velritoLineShare(main, "come play");
		Intent line = shadowOf(main).getNextStartedActivity();
		assertEquals("jp.naver.line.android", line.getPackage());
		assertEquals("come play", line.getStringExtra(Intent.EXTRA_TEXT));

		// No WeChat here: the real WeChat SDK refuses the page, which is only logged.
		platform.velritoWxShare(main, "Title", "Text", "http://game.example", R.drawable.eff_logo);
		// A refused WeChat request is only written to the log, and no exception is raised.
		assertTrue(ShadowLog.getLogsForTag("VelritoBasePlatform").stream()
				.anyMatch(l -> l.msg.equals("weixin share is false")));
	}

	@Test
	public void exitFinishesRegisteredActivities() {
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// Both activities are registered, so velritoExit is expected to finish each of them.
		platform.addActivity(main);
		platform.addActivity(other);
		platform.velritoExit();
		assertTrue(main.isFinishing() && other.isFinishing());
	}
}
