package com.velvenia.storage;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Asks the file-sign server for the sign that allows deleting one file, off the main thread. The
 * server answers {"errno":0,"sign":"..."}; the listener hears on the main thread, with a null sign
 * when the server refuses or does not answer.
 */
public class FileDelGetSignTask extends AsyncTask<Void, Void, JSONObject> {
	public interface OnGetSignListener {
		void onSign(String sign);
	}

	private final String url;
	private final OnGetSignListener listener;

	public FileDelGetSignTask(String url, OnGetSignListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(Void... voids) {
		return GetSignTask.ask(url);
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		listener.onSign(answer == null ? null : answer.optString("sign"));
	}
}
