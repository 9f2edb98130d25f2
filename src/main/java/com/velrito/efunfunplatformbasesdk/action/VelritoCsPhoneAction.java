/*
 * Asks the server for the customer-service phone lines and turns the answer's csPhones array into
 * a list of VelritoCsPhoneInfo for the observers.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Asks for the customer-service phone lines (type 20): data cslist (ArrayList of VelritoCsPhoneInfo). */
public class VelritoCsPhoneAction extends VelritoBaseAction {

	public VelritoCsPhoneAction(Context context) {
		super(context);
	}

	public void getCsPhone() {
		request(20, "/cs/phone", params());
	}

	@Override
	protected void parse(JSONObject json, Map<String, Object> data) throws JSONException {
		// Without a csPhones array no cslist is added. Missing area or phone fields become empty
		// strings. An element that is not an object throws, and the base class then reports the
		// answer as code "404".
		JSONArray phones = json.optJSONArray("csPhones");
		if (phones != null) {
			ArrayList<VelritoCsPhoneInfo> list = new ArrayList<VelritoCsPhoneInfo>();
			for (int i = 0; i < phones.length(); i++) {
				VelritoCsPhoneInfo info = new VelritoCsPhoneInfo();
				info.setArea(phones.getJSONObject(i).optString("area"));
				info.setPhoneNumber(phones.getJSONObject(i).optString("phone"));
				list.add(info);
			}
			data.put("cslist", list);
		}
	}
}
