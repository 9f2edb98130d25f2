package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.os.AsyncTask;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.trade.util.AndroidHttpAccess;
import com.velvenia.sdo.utils.Common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the SDK server (the address set with Common.SetSDKURL). It is posted off the main
 * thread; its answer reaches the observers on the main thread as a Form whose data holds the
 * answer's fields. No answer, or one that is no JSON, is reported as code "404" and not success.
 */
public abstract class VelritoBaseAction extends Observable {
	protected Context context;

	public VelritoBaseAction(Context context) {
		this.context = context;
	}

	protected void request(final int requestType, final String path, final Map<String, String> params) {
		new AsyncTask<Void, Void, Form>() {
			@Override
			protected Form doInBackground(Void... voids) {
				String answer = AndroidHttpAccess.httpPost(Common.GetSDKURL() + path, null, params);
				Map<String, Object> data = new HashMap<String, Object>();
				try {
					if (answer != null) {
						JSONObject json = new JSONObject(answer);
						Iterator<String> keys = json.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							data.put(key, json.get(key));
						}
						parse(json, data);
						return new Form(requestType, true, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.put("code", "404");
				return new Form(requestType, false, data);
			}

			@Override
			protected void onPostExecute(Form form) {
				setChanged();
				notifyObservers(form);
			}
		}.execute();
	}

	/** Turns the parts of an answer that observers read as objects into them. */
	protected void parse(JSONObject json, Map<String, Object> data) throws JSONException {
	}

	protected static Map<String, String> params(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		return map;
	}

	/** Reads a server as the SDK server writes it (the same field names). */
	public static VelritoServerInfo server(JSONObject json) {
		VelritoServerInfo info = new VelritoServerInfo();
		info.setServerid(json.optString("serverid"));
		info.setName(json.optString("name"));
		info.setAddress(json.optString("address"));
		info.setPort(json.optString("port"));
		info.setGame(json.optString("game"));
		info.setType(json.optString("type"));
		info.setIswalled(json.optString("iswalled"));
		info.setVers(json.optString("vers"));
		info.setMd5(json.optString("md5"));
		info.setStatus(json.optString("status"));
		info.setInfo(json.optString("info"));
		return info;
	}
}
