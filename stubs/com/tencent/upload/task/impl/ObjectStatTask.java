package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent file cloud SDK's query of a stored file (the SDK cannot be had here).
 * version is the version of the cloud's API the request goes to.
 */
public class ObjectStatTask extends ITask {
	public interface IListener {
		void onSuccess(CmdTaskRsp result);

		void onFailure(int ret, String msg);
	}

	/** The cloud's message and the file's entry. */
	public static class CmdTaskRsp {
		public final String msg;
		public final Dentry inode;

		public CmdTaskRsp(String msg, Dentry inode) {
			this.msg = msg;
			this.inode = inode;
		}
	}

	private final int version;
	private final IListener listener;

	public ObjectStatTask(Const.FileType fileType, String bucket, String fileId, int version, IListener listener) {
		super(bucket, fileId);
		this.version = version;
		this.listener = listener;
	}

	@Override
	public JSONObject run(String host) throws Exception {
		return send(url(host, version, "stat"), null);
	}

	@Override
	public void report(JSONObject answer) {
		int code = answer.optInt("code", -1);
		if (code != 0) {
			listener.onFailure(code, answer.optString("message"));
			return;
		}
		JSONObject data = answer.optJSONObject("data");
		Dentry dentry = new Dentry();
		dentry.name = data.optString("name");
		dentry.sha = data.optString("sha");
		dentry.path = data.optString("path");
		dentry.type = data.optString("type");
		dentry.accessUrl = data.optString("access_url");
		dentry.attribute = data.optString("attribute");
		dentry.fileSize = data.optLong("filesize");
		dentry.fileLength = data.optLong("filelen");
		dentry.createTime = data.optLong("ctime");
		dentry.modifyTime = data.optLong("mtime");
		listener.onSuccess(new CmdTaskRsp(answer.optString("message"), dentry));
	}
}
