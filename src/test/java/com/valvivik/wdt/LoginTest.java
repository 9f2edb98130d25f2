/*
 * Robolectric tests that drive MainActivity through start-up, guest login, relogin from a stored
 * session, account switching, service login and login counting. Each test checks the strings
 * collected in UnityPlayer.messages and the data and request log of the server from
 * TestSupport.server(). The helpers must run in order: start() builds MainActivity and opens the
 * screen it launched, and then guestLogin() or main.login() opens the login screen through
 * loginScreen(). TestSupport.settle() runs after each step so that background requests and their
 * UI results finish before an assertion reads them.
 */
package com.valvivik.wdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velvenia.sdo.utils.Common;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Start-up, login (guest, stored session, switch account), server lookup. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Tests read the server's data, log, sessions and userServers. Some tests change its data and
	 * put the old values back in a finally block.
	 */
	private StandInServer server;
	private MainActivity main;

	/**
	 * Clearing UnityPlayer.messages lets loginResult() and serverResult() see only this test's
	 * messages. The fixed ANDROID_ID is the machine code that the ad report is later checked
	 * against.
	 */
	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		UnityPlayer.messages.clear();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-7");
	}

	/**
	 * The first settle lets start-up work queue its next screen. startStarted() then creates that
	 * screen, and the second settle finishes that screen's requests.
	 */
	private void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		TestSupport.startStarted();
		TestSupport.settle();
	}

	/**
	 * Settling after the click lets the request it starts, and that request's result on the UI
	 * thread, complete before the caller asserts.
	 */
	private void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		TestSupport.settle();
	}

	/**
	 * Settles first so that screens started when background work ends are queued. Returns null
	 * when no activity was started, which is how a silent stored-session login is detected.
	 */
	private VelritoLoginActivity loginScreen() throws Exception {
		TestSupport.settle();
		return (VelritoLoginActivity) TestSupport.startStarted();
	}

	/** Logs in with the guest button; returns the login id Unity got. */
	private String guestLogin() throws Exception {
		main.login();
		VelritoLoginActivity screen = loginScreen();
		tap(screen, R.id.velrito_login_guest);
		assertTrue(screen.isFinishing());
		return loginResult().getString("loginId");
	}

	/**
	 * Messages have the form "Target.Method json", so the JSON starts after the first space. This
	 * returns the first match, so tests clear the messages before a second login they want to
	 * inspect, and it returns null when there is none.
	 */
	private JSONObject loginResult() throws Exception {
		for (String m : UnityPlayer.messages) {
			if (m.contains(".OnLoginResult ")) {
				return new JSONObject(m.substring(m.indexOf(' ') + 1));
			}
		}
		return null;
	}

	/**
	 * Reads only the last message, so the server result must be the latest thing sent to Unity.
	 * Its payload sits under funcParams.
	 */
	private JSONObject serverResult() throws Exception {
		String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		return new JSONObject(last.substring(last.indexOf(' ') + 1)).getJSONObject("funcParams");
	}

	private void typeAndLogin(VelritoLoginActivity screen, String account, String password) {
		((EditText) screen.findViewById(R.id.velrito_login_account)).setText(account);
		((EditText) screen.findViewById(R.id.velrito_login_password)).setText(password);
		tap(screen, R.id.velrito_login_btn);
	}

	/**
	 * Removal warnings are suppressed because the test installs a SecurityManager.
	 */
	@Test
	@SuppressWarnings("removal")
	public void startUpWithoutNetworkOffersSettingsAndExitAndANewerVersion() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes start-up take the no-network path.
		shadowOf(cm).setActiveNetworkInfo(null);
		JSONObject version = server.data.getJSONObject("version");
		// Raising the server's version to code 2, name "1.1", makes the version check offer an
		// update. The finally block puts back 1 and "1.0" even when an assertion fails.
		version.put("versionCode", 2).put("versionName", "1.1");
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The no-network dialog is captured now, before the update dialog becomes the latest
			// one.
			AlertDialog noNet = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(Common.IsInited());
			TestSupport.settle();
			VelritoAdAndVersionActivity check = (VelritoAdAndVersionActivity) TestSupport.startStarted();
			TestSupport.settle();
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(update).getMessage().toString().contains("1.1"));
			// Accepting the update starts an activity whose data is the download URL, and the
			// check screen finishes.
			update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("http://sdkapi.example/download/wdt.apk", download.getDataString());
			assertTrue(check.isFinishing());

			// The no-network dialog's positive button opens the system settings.
			noNet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(Settings.ACTION_SETTINGS,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
			// This manager turns System.exit into a SecurityException so the exit button can be
			// tested without ending the JVM. The empty checkPermission allows everything else,
			// including removing the manager again.
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit");
				}
			});
			try {
				noNet.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				ShadowLooper.idleMainLooper();
				// Reached only if the negative button did not try to exit.
				fail("no exit");
			} catch (SecurityException exited) {
			} finally {
				System.setSecurityManager(null);
			}
			// The exit path deinitialises Common before calling exit.
			assertFalse(Common.IsInited());
		} finally {
			version.put("versionCode", 1).put("versionName", "1.0");
		}
		// The latest ad report carries the ANDROID_ID set in setUp and the package name.
		JSONObject ad = server.data.getJSONArray("adReports").getJSONObject(server.data.getJSONArray("adReports").length() - 1);
		assertEquals("device-7", ad.getString("machineCode"));
		assertEquals("com.valvivik.wdt", ad.getString("packageName"));
	}

	@Test
	public void firstLoginAsGuestSendsTokenAndServerToUnity() throws Exception {
		start();
		String loginId = guestLogin();
		JSONObject login = loginResult();
		assertEquals(0, login.getInt("code"));
		assertFalse(login.getString("token").isEmpty());
		assertEquals("52", login.getString("platformId"));
		// A first login gets server "1" assigned on the server side, keyed by loginId.
		assertEquals("1", server.userServers.get(loginId));
		JSONObject zone = serverResult();
		assertEquals("s1.game-host.example", zone.getJSONArray("zonearr").getJSONObject(0).getString("address"));
		assertTrue(main.IsLogined(false));
		assertTrue(main.IsVisitor());
		assertFalse(main.isFinishing());
	}

	/**
	 * Clearing the static mPlatform by reflection makes the next start() build a new platform
	 * object, as a process restart would, so only persisted state carries the session over.
	 */
	@Test
	public void storedSessionLogsInWithoutScreenAfterARestart() throws Exception {
		start();
		String loginId = guestLogin();
		String token = loginResult().getString("token");
		main.finish();
		Field platform = VelritoBasePlatform.class.getDeclaredField("mPlatform");
		platform.setAccessible(true);
		platform.set(null, null);
		start();
		UnityPlayer.messages.clear();
		// Recording the log size lets the later assertion look only at requests made by this
		// login.
		int lookups = server.log.size();
		main.login();
		assertNull(loginScreen());
		assertEquals(loginId, loginResult().getString("loginId"));
		// The same user gets a new token.
		assertFalse(token.equals(loginResult().getString("token")));
		assertEquals("1", serverResult().getString("serverid"));
		// The server was restored locally, with no request for a new server.
		assertFalse(server.log.subList(lookups, server.log.size()).toString().contains("/user/newserver"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void storedSessionUsesTheFileWhenTheLocalStoreIsEmpty() throws Exception {
		start();
		guestLogin();
		// Clears the preferences that hold the user's server. After one request the login still
		// reports server "1" and writes the preferences again.
		main.getSharedPreferences("velrito_user_server", Context.MODE_PRIVATE).edit().clear().commit();
		UnityPlayer.messages.clear();
		int lookups = server.log.size();
		main.login();
		TestSupport.settle();
		assertEquals("1", serverResult().getString("serverid"));
		assertEquals(1, server.log.size() - lookups);
		assertFalse(main.getSharedPreferences("velrito_user_server", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void serverReachesUnityWhenItsFileCannotBeWritten() throws Exception {
		// An empty regular file at .velrito in external storage occupies the path the SDK writes
		// to. The login must still deliver server "1" to Unity.
		File store = new File(Environment.getExternalStorageDirectory(), ".velrito");
		store.getParentFile().mkdirs();
		assertTrue(store.createNewFile());
		start();
		guestLogin();
		assertEquals("1", serverResult().getString("serverid"));
	}

	@Test
	public void expiredOrUnansweredSessionOpensLoginAndKeepsTheGame() throws Exception {
		start();
		String loginId = guestLogin();
		UnityPlayer.messages.clear();
		// Changing the server's session for this loginId makes the stored session invalid. Login
		// then opens the normal login screen, sends nothing to Unity and leaves the game running.
		server.sessions.put(loginId, "replaced-by-another-login");
		main.login();
		VelritoLoginActivity screen = loginScreen();
		assertEquals("normallogin", screen.getIntent().getStringExtra("logintype"));
		assertFalse(main.isFinishing());
		assertTrue(UnityPlayer.messages.isEmpty());
		tap(screen, R.id.velrito_login_guest);
		assertTrue(screen.isFinishing());
		assertNotNull(loginResult());

		// Nothing listens on port 1, so the session check fails. The login screen opens with a
		// network-failure toast.
		Common.SetSDKURL("http://localhost:1");
		main.login();
		assertNotNull(loginScreen());
		assertEquals(main.getString(R.string.velrito_network_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void switchAccountLogsInWithAnAccountAfterRefusals() throws Exception {
		start();
		guestLogin();
		UnityPlayer.messages.clear();
		main.switchAccount();
		VelritoLoginActivity screen = loginScreen();
		assertEquals("switchaccount", screen.getIntent().getStringExtra("logintype"));
		// An empty password is refused on the device with the login_empty toast. A wrong password
		// shows the server's message. Neither sends anything to Unity.
		typeAndLogin(screen, "starlight", "");
		assertEquals(main.getString(R.string.velrito_login_empty), ShadowToast.getTextOfLatestToast());
		typeAndLogin(screen, "starlight", "wrong");
		assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());
		assertTrue(UnityPlayer.messages.isEmpty());
		typeAndLogin(screen, "starlight", "dance2026");
		assertEquals("20001", loginResult().getString("loginId"));
		assertTrue(screen.isFinishing());
		assertFalse(main.IsVisitor());
	}

	@Test
	public void serviceLoginUpdatesTheServerOrReportsMinusOne() throws Exception {
		start();
		guestLogin();
		JSONObject first = server.data.getJSONArray("servers").getJSONObject(0);
		// The finally block restores the info text, but the saved server info still carries the
		// changed text, as the pay intent assertion below shows.
		first.put("info", "維護完成");
		try {
			main.serviceLogin();
			TestSupport.settle();
		} finally {
			first.put("info", "新服");
		}
		assertTrue(ShadowLog.getLogsForTag("VelritoSDK---").toString().contains(server.data.getString("notice")));
		VelritoServerInfo saved = VelritoBasePlatform.getInstance().getLocalServerInfo(main);
		assertEquals(first.getString("md5"), saved.getMd5());
		assertEquals(first.getString("vers"), saved.getVers());
		// The role submitted here becomes the rid and role extras of the pay screen's intent.
		main.submitExtendData("{\"roleId\":\"r9\",\"roleName\":\"星星\"}");
		main.ShowPlatformPayPanel();
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("r9", pay.getStringExtra("rid"));
		assertEquals("星星", pay.getStringExtra("role"));
		assertEquals("維護完成", ((VelritoServerInfo) pay.getParcelableExtra("server")).getInfo());

		// With an unreachable URL, service login logs resultCode -1 instead of updating the
		// server.
		Common.SetSDKURL("http://localhost:1");
		main.serviceLogin();
		TestSupport.settle();
		assertTrue(ShadowLog.getLogsForTag("VelritoSDK---").toString().contains("resultCode:-1"));
	}

	@Test
	public void countedLoginIsSavedOnce() throws Exception {
		start();
		VelritoUser user = new VelritoUser();
		user.setLoginId("20001");
		user.setSessionid("s");
		int before = server.log.size();
		// With a valid ANDROID_ID, saving the login makes exactly one request and sets both the
		// user's value and the platform key.
		VelritoBasePlatform.getInstance().saveLoginInfo(main, user, false, "normallogin");
		TestSupport.settle();
		assertEquals(1, server.log.subList(before, server.log.size()).size());
		assertNotNull(user.getValue());
		assertNotNull(VelritoBasePlatform.getInstance().getKey());

		// Without a machine code the login page opens and nothing is counted.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		// With an empty ANDROID_ID, saving shows the get_mac_fail toast, opens the login screen
		// and makes no request.
		before = server.log.size();
		VelritoBasePlatform.getInstance().saveLoginInfo(main, user, false, "normallogin");
		TestSupport.settle();
		assertEquals(main.getString(R.string.velrito_get_mac_fail), ShadowToast.getTextOfLatestToast());
		assertNotNull(loginScreen());
		assertEquals(before, server.log.size());
	}
}
