package com.velvenia.storage;

import android.os.AsyncTask;

import com.velrito.trade.util.AndroidHttpAccess;

import java.util.HashMap;

/**
 * Posts to url (its parameters are in the url) off the main thread; the listener hears the answer
 * on the main thread, null when there is none.
 */
public class HttpPost extends AsyncTask<Void, Void, String> {
	public interface OnHttpPostListener {
		void onResult(String result);
	}

	private final String url;
	private final OnHttpPostListener listener;

	public HttpPost(String url, OnHttpPostListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... voids) {
		return AndroidHttpAccess.httpPost(url, null, new HashMap<String, String>());
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onResult(result);
	}
}
