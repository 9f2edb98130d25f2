package com.velvenia.storage;

import android.os.AsyncTask;

import com.velrito.trade.util.AndroidHttpAccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the file-sign server for a sign and the date the file goes under, off the main thread. The
 * server answers {"errno":0,"sign":"...","date":"yyyyMMdd"}; the listener hears on the main thread,
 * with a null sign when the server refuses (errno other than 0) or does not answer.
 */
public class GetSignTask extends AsyncTask<Void, Void, JSONObject> {
	public interface OnGetSignListener {
		void onSign(String sign, String date);
	}

	private final String url;
	private final OnGetSignListener listener;

	public GetSignTask(String url, OnGetSignListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(Void... voids) {
		return ask(url);
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		if (answer == null) {
			listener.onSign(null, null);
		} else {
			listener.onSign(answer.optString("sign"), answer.optString("date"));
		}
	}

	/** The sign server's answer to url when it gives a sign (errno 0), else null. */
	static JSONObject ask(String url) {
		String result = AndroidHttpAccess.httpGet(url);
		if (result == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			return json.optInt("errno", -1) == 0 ? json : null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
