/*
 * Lists the products, starts a store purchase for the tapped row, and books a paid purchase on the
 * SDK server through the injected order action. onCreate reads the user, server, rid and role
 * extras and fills the list. onItemClick stores the chosen product id in a field, and
 * onActivityResult later sends that field, so the tap must come before the store result. The
 * answer to the order comes back through requestSuccess or requestFail.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvania.efunfunpaysdk.ObvaNiaAdapter_new;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoOrderAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import store.StoreBilling;

/**
 * 支付界面
 * 
 * Shows the products (string arrays velrito_pay_coin, velrito_pay_money, velrito_pay_product). A
 * guest who taps one is sent to the bind screen; others buy it in the app store, and a paid
 * purchase is booked on the SDK server. Leaving with back calls the page-close listener.
 */
@ContentViewInject(name = "velrito_pay_index", defType = "layout")
public class ObvaNiaIndexActivty extends VelritoBaseView implements AdapterView.OnItemClickListener {
	/**
	 * Request code given to billing.purchase; onActivityResult ignores any result that carries a
	 * different code.
	 */
	private static final int PURCHASE = 1001;

	@ActionInject
	private VelritoOrderAction action;

	@ViewInject(name = "eff_pay_list")
	private ListView payList;

	private VelritoUser user;
	private VelritoServerInfo server;
	private String rid;
	private String role;
	private String[] products;
	// 正在购买的商品
	private String product;
	private StoreBilling billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		user = intent.getParcelableExtra("userinfo");
		server = intent.getParcelableExtra("server");
		rid = intent.getStringExtra("rid");
		role = intent.getStringExtra("role");
		// Product ids are indexed by row position, so this array must match the coin and money
		// arrays in length and order; a shorter array throws when a later row is tapped.
		products = getResources().getStringArray(getVelritoResId("velrito_pay_product", "array"));
		payList.setAdapter(new ObvaNiaAdapter_new(this,
				getResources().getStringArray(getVelritoResId("velrito_pay_coin", "array")),
				getResources().getStringArray(getVelritoResId("velrito_pay_money", "array")),
				su.getScreenHeight(), su.getScreenWidth()));
		payList.setOnItemClickListener(this);
		billing = new StoreBilling(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
		// 游客须先绑定账号
		if ("1".equals(user.getState())) {
			// A guest returns here without setting product, so the store is never opened for a
			// guest.
			platform.velritoBindGuestUser(this, role, rid, platform.getBindListener(), user, server, "pay");
			return;
		}
		// Kept in a field because onActivityResult needs it once the store result comes back.
		product = products[position];
		billing.purchase(product, PURCHASE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PURCHASE) {
			return;
		}
		// A result that the billing object does not count as paid only shows a toast, and nothing
		// is ordered.
		if (!billing.isPaid(resultCode)) {
			showToast(getResString("eff_pay_unpaid"));
			return;
		}
		showLoading();
		// The answer reaches requestSuccess or requestFail through the observer that the base view
		// registered on the action.
		action.order(product, user.getLoginId(), server.getServerid(), rid);
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// The code is compared as text, so an Integer 1000 and the string "1000" both match; any
		// other code shows the server's message instead.
		if ("1000".equals(String.valueOf(form.getData().get("code")))) {
			showToast(getResString("eff_pay_success"));
		} else {
			showToast(String.valueOf(form.getData().get("message")));
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	@Override
	public void onBackPressed() {
		// The listener is told before the screen finishes.
		VelritoBasePlatform.getInstance().getPageCloseListener().onPageClosed(0);
		super.onBackPressed();
	}
}
