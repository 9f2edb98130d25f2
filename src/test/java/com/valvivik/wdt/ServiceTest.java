/*
 * Robolectric tests for guest account binding, server choice, the payment screen and the customer
 * service centre, each starting from a freshly created MainActivity. Views in the SDK screens are
 * found by resource name through getIdentifier, clicked or filled in, and followed by
 * TestSupport.settle() so that requests finish. Results are checked in three places:
 * UnityPlayer.messages, the latest toast or dialog, and the server's users, orders, cases and
 * request log. login() clears the messages after logging in, so later checks see only what the
 * action under test sent.
 */
package com.valvivik.wdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import store.StoreBilling;

/** Guest binding, server choice, the payment screen and the customer service centre. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private StandInServer server;
	private MainActivity main;

	/**
	 * Starts MainActivity and creates whatever screen start-up launched, so each test begins with
	 * start-up done and no pending screen.
	 */
	@Before
	public void start() throws Exception {
		UnityPlayer.messages.clear();
		server = TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		TestSupport.startStarted();
		TestSupport.settle();
	}

	/** Logs in through the login screen: as a guest when account is null. */
	private void login(String account, String password) throws Exception {
		main.login();
		Activity screen = TestSupport.startStarted();
		if (account == null) {
			click(screen, "velrito_login_guest");
		} else {
			type(screen, "velrito_login_account", account);
			type(screen, "velrito_login_password", password);
			click(screen, "velrito_login_btn");
		}
		TestSupport.settle();
		UnityPlayer.messages.clear();
	}

	/**
	 * getIdentifier returns 0 for an unknown name. findViewById then finds nothing, and click() or
	 * type() fails.
	 */
	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private static void click(Activity a, String name) {
		a.findViewById(id(a, name)).performClick();
		TestSupport.settle();
	}

	private static void type(Activity a, String name, String text) {
		((TextView) a.findViewById(id(a, name))).setText(text);
	}

	/**
	 * Builds the row's view from the adapter and passes row as both position and id, as a real tap
	 * on that row would.
	 */
	private static void tapRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		TestSupport.settle();
	}

	/**
	 * Matches funcName anywhere in the joined list text, so a name inside any message counts.
	 */
	private boolean unityGot(String funcName) {
		return UnityPlayer.messages.toString().contains(funcName);
	}

	private String lastToast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/**
	 * Fills the account, uses a fixed password and submits. It returns the same screen so callers
	 * can check whether it finished.
	 */
	private Activity bind(Activity bind, String account) {
		type(bind, "eff_bind_account", account);
		type(bind, "eff_bind_password", "pw123456");
		click(bind, "eff_bind_button");
		return bind;
	}

	@Test
	public void guestBindsAccountThenIsNoGuest() throws Exception {
		login(null, null);
		main.ShowBindAccount();
		// The nanoTime suffix keeps the account new on every run, so the server does not report it
		// as taken.
		String account = "bind" + System.nanoTime();
		String loginId = VelritoBasePlatform.getInstance().getUser().getLoginId();
		assertTrue(bind(TestSupport.startStarted(), account).isFinishing());
		assertTrue(unityGot("platformBindVisitor"));
		assertFalse(main.IsVisitor());
		// After binding, the server's user keeps the same loginId and has state "0". Locally the
		// bind account is stored and isBind is true.
		assertEquals("0", server.users.get(loginId).getString("state"));
		assertEquals(loginId, VelritoBasePlatform.getInstance().getUser().getLoginId());
		assertEquals(account, VelritoBasePlatform.getInstance().getBindAccount(main));
		assertTrue(VelritoBasePlatform.getInstance().isBind(main));

		// A bound user is no longer a guest, so the bind screen is refused with a toast and no
		// activity starts.
		main.ShowBindAccount();
		assertEquals(main.getString(R.string.eff_bind_player_no_guest), lastToast());
		assertEquals(null, TestSupport.startStarted());
	}

	@Test
	public void takenAccountShowsServerMessage() throws Exception {
		login(null, null);
		main.ShowBindAccount();
		// "starlight" already exists, so binding fails: the screen stays open, the toast names the
		// account and Unity gets no bind message.
		Activity bind = bind(TestSupport.startStarted(), "starlight");
		assertFalse(bind.isFinishing());
		assertTrue(lastToast().contains("starlight"));
		assertFalse(unityGot("platformBindVisitor"));
		assertTrue(main.IsVisitor());
	}

	@Test
	public void chosenServerIsResumedByNextLogin() throws Exception {
		login(null, null);
		main.ShowSelectPlatformServer();
		Activity choose = TestSupport.startStarted();
		TestSupport.settle();
		ListView list = choose.findViewById(id(choose, "eff_service_list"));
		// The list shows two servers. Tapping the second finishes the screen and sends serverid
		// "2" to Unity.
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, 1);
		assertTrue(choose.isFinishing());
		assertTrue(UnityPlayer.messages.toString().contains("\"serverid\":\"2\""));

		UnityPlayer.messages.clear();
		// The next login opens no screen and resumes server "2".
		main.login();
		TestSupport.settle();
		assertEquals(null, TestSupport.startStarted());
		assertTrue(UnityPlayer.messages.toString().contains("\"serverid\":\"2\""));
	}

	@Test
	public void payUnpaidBuysNothingPaidBooksOrder() throws Exception {
		// The account login with loginId 20001 is used, so the pay screen does not send the user
		// to binding.
		login("starlight", "dance2026");
		main.submitExtendData("{\"roleId\":\"r7\",\"roleName\":\"Mika\"}");
		main.ShowPlatformPayPanel();
		Activity pay = TestSupport.startStarted();
		ListView list = pay.findViewById(id(pay, "eff_pay_list"));
		JSONArray orders = server.data.getJSONArray("orders");
		int before = orders.length();

		tapRow(list, 0);
		// The store screen was started for a result. Delivering RESULT_OK without a paid purchase
		// gives the unpaid toast and books no order.
		Intent store = shadowOf(pay).getNextStartedActivityForResult().intent;
		shadowOf(pay).receiveResult(store, Activity.RESULT_OK, null);
		assertEquals(pay.getString(R.string.eff_pay_unpaid), lastToast());
		assertEquals(before, orders.length());

		// The next purchase counts as paid, so tapping row 1 appends an order with the product,
		// login, submitted role and the user's server.
		StoreBilling.setNextPaid(true);
		tapRow(list, 1);
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		TestSupport.settle();
		JSONObject order = orders.getJSONObject(before);
		assertEquals("wdt.coin.300", order.getString("productId"));
		assertEquals("20001", order.getString("loginId"));
		assertEquals("r7", order.getString("rid"));
		assertEquals(server.userServers.get("20001"), order.getString("serverid"));

		final boolean[] closed = new boolean[1];
		// Pressing back on the pay screen calls the page close listener.
		VelritoBasePlatform.getInstance().setPageCloseListener(i -> closed[0] = true);
		pay.onBackPressed();
		assertTrue(closed[0]);
	}

	@Test
	public void guestPayGoesToBindWithRole() throws Exception {
		login(null, null);
		main.submitExtendData("{\"roleId\":\"r9\",\"roleName\":\"Yuki\"}");
		main.ShowPlatformPayPanel();
		Activity pay = TestSupport.startStarted();
		// A guest tapping a product is sent to the bind screen. Binding there stores the submitted
		// role and role id on the server's user.
		tapRow(pay.findViewById(id(pay, "eff_pay_list")), 0);
		Activity bind = TestSupport.startStarted();
		assertTrue(bind instanceof VelritoBindActivity);
		String loginId = VelritoBasePlatform.getInstance().getUser().getLoginId();
		bind(bind, "pay" + System.nanoTime());
		assertTrue(unityGot("platformBindVisitor"));
		JSONObject user = server.users.get(loginId);
		assertEquals("r9", user.getString("rid"));
		assertEquals("Yuki", user.getString("role"));
	}

	@Test
	public void guestCentreBindsRoleOnceAndStays() throws Exception {
		login(null, null);
		int asked = server.log.size();
		main.ShowPlatformGMPanel();
		Activity centre = null;
		// Creates each started screen and settles until none is left, because the first pop-up
		// bind reopens the centre and starts more screens. centre ends as the last screen created.
		for (Activity next; (next = TestSupport.startStarted()) != null; TestSupport.settle()) {
			centre = next;
		}
		assertTrue(centre instanceof VelritoCsCenterActivity);
		assertFalse(centre.isFinishing());
		// the first pop-up bind bound the role and reopened the centre; the second found it bound
		assertEquals(2, Collections.frequency(server.log.subList(asked, server.log.size()), "sdkapi.example/cs/popbind"));
	}

	/**
	 * Logs in with the bound account and returns the centre screen it opens.
	 */
	private Activity centre() throws Exception {
		login("starlight", "dance2026");
		main.ShowPlatformGMPanel();
		return TestSupport.startStarted();
	}

	@Test
	public void phoneNumbersAsTextWithoutImeiAsListWithIt() throws Exception {
		Activity centre = centre();
		// Without the phone-state permission, the numbers appear as text in one dialog.
		click(centre, "eff_cs_phone");
		AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(text).getMessage().toString().contains("台灣:0800123456\n香港:85230012345"));

		// With the permission and a device id, the numbers appear as a three-row list. Tapping row
		// 2 closes the dialog.
		shadowOf(centre.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) centre.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		click(centre, "eff_cs_phone");
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(id(centre, "eff_cs_phone_list"));
		assertEquals(3, list.getAdapter().getCount());
		tapRow(list, 2);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void onlinePageAndCaseReachServer() throws Exception {
		Activity centre = centre();
		click(centre, "eff_cs_online");
		WebView web = TestSupport.startStarted().findViewById(id(centre, "eff_cs_online_web"));
		String url = shadowOf(web).getLastLoadedUrl();
		// The online page's URL carries the user's loginId.
		assertTrue(url.startsWith("http://sdkapi.example/cs/online?loginId=20001"));

		click(centre, "eff_cs_case");
		Activity ask = TestSupport.startStarted();
		JSONArray cases = server.data.getJSONArray("cases");
		int before = cases.length();
		// Sending an empty question shows a toast and keeps the screen. A filled question finishes
		// it and appends a case with the question and loginId.
		click(ask, "eff_cs_case_send");
		assertEquals(ask.getString(R.string.eff_cs_case_empty), lastToast());
		type(ask, "eff_cs_case_question", "儲值未到帳");
		click(ask, "eff_cs_case_send");
		assertTrue(ask.isFinishing());
		assertEquals(before + 1, cases.length());
		assertEquals("儲值未到帳", cases.getJSONObject(before).getString("question"));
		assertEquals("20001", cases.getJSONObject(before).getString("loginId"));
	}

	@Test
	public void centreAnswerBranches() throws Exception {
		VelritoCsCenterActivity centre = (VelritoCsCenterActivity) centre();
		Dialog shown = ShadowDialog.getLatestDialog();
		// A successful request 20 opens no new dialog, and a successful request 26 with status 2
		// starts no screen.
		centre.requestSuccess(new Form(20, true, new HashMap<String, Object>()));
		assertEquals(shown, ShadowDialog.getLatestDialog());
		centre.requestSuccess(new Form(26, true, new HashMap<String, Object>(Collections.singletonMap("status", 2))));
		assertEquals(null, TestSupport.startStarted());
		// A failed request 20 only shows the network toast. A failed request 26 closes the centre.
		centre.requestFail(new Form(20, false, new HashMap<String, Object>()));
		assertEquals(centre.getString(R.string.velrito_network_fail), lastToast());
		assertFalse(centre.isFinishing());
		centre.requestFail(new Form(26, false, new HashMap<String, Object>()));
		assertTrue(centre.isFinishing());
	}
}
