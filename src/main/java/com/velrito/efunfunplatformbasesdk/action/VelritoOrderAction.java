package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

/** Hands a paid product to the SDK server (type 6): data code ("1000" when booked), orderId or message. */
public class VelritoOrderAction extends VelritoBaseAction {

	public VelritoOrderAction(Context context) {
		super(context);
	}

	public void order(String productId, String loginId, String serverid, String rid) {
		request(6, "/pay/order", params("productId", productId, "loginId", loginId, "serverid", serverid,
				"rid", rid));
	}
}
