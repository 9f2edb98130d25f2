/*
 * Asks the server for its game servers and turns the answer's servers array into a list of
 * VelritoServerInfo, each read by `server`.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Asks for the game's servers (type 5): data code and serverlist (ArrayList of VelritoServerInfo). */
public class VelritoServerListAction extends VelritoBaseAction {

	public VelritoServerListAction(Context context) {
		super(context);
	}

	public void getServers() {
		request(5, "/server/list", params());
	}

	@Override
	protected void parse(JSONObject json, Map<String, Object> data) throws JSONException {
		// Without a servers array no serverlist is added; an element that is not an object throws,
		// and the base class reports "404".
		JSONArray servers = json.optJSONArray("servers");
		if (servers != null) {
			ArrayList<VelritoServerInfo> list = new ArrayList<VelritoServerInfo>();
			for (int i = 0; i < servers.length(); i++) {
				list.add(server(servers.getJSONObject(i)));
			}
			data.put("serverlist", list);
		}
	}
}
