package com.tencent.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.tencent.upload.task.ITask;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent file cloud SDK's upload manager (the SDK cannot be had here). It runs
 * tasks off the main thread against the cloud at http://BUCKET-APPID.file.myqcloud.com and hands
 * each answer back to its task on the main thread. It keeps no state between runs, so the context,
 * file type and persistence id are only taken.
 */
public class UploadManager {
	private final String appid;

	public UploadManager(Context context, String appid, Const.FileType fileType, String persistenceId) {
		this.appid = appid;
	}

	/** Starts an upload; false when the task carries no sign. */
	public boolean upload(ITask task) {
		return start(task);
	}

	/** Starts a query or delete; false when the task carries no sign. */
	public boolean sendCommand(ITask task) {
		return start(task);
	}

	private boolean start(final ITask task) {
		if (task.getAuth() == null || task.getAuth().isEmpty()) {
			return false;
		}
		final String host = "http://" + task.getBucket() + "-" + appid + ".file.myqcloud.com";
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... voids) {
				try {
					return task.run(host);
				} catch (Exception e) {
					return ITask.answer(-1, String.valueOf(e));
				}
			}

			@Override
			protected void onPostExecute(JSONObject answer) {
				task.report(answer);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}
}
