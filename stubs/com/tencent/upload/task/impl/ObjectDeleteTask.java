package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent file cloud SDK's delete of a stored file (the SDK cannot be had here).
 * version is the version of the cloud's API the request goes to.
 */
public class ObjectDeleteTask extends ITask {
	public interface IListener {
		void onSuccess(CmdTaskRsp result);

		void onFailure(int ret, String msg);
	}

	/** The cloud's message. */
	public static class CmdTaskRsp {
		public final String msg;

		public CmdTaskRsp(String msg) {
			this.msg = msg;
		}
	}

	private final int version;
	private final IListener listener;

	public ObjectDeleteTask(Const.FileType fileType, String bucket, String fileId, int version, IListener listener) {
		super(bucket, fileId);
		this.version = version;
		this.listener = listener;
	}

	@Override
	public JSONObject run(String host) throws Exception {
		return send(url(host, version, "delete"), new byte[0]);
	}

	@Override
	public void report(JSONObject answer) {
		int code = answer.optInt("code", -1);
		if (code == 0) {
			listener.onSuccess(new CmdTaskRsp(answer.optString("message")));
		} else {
			listener.onFailure(code, answer.optString("message"));
		}
	}
}
