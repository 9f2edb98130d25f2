package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent file cloud SDK's upload task (the SDK cannot be had here): stores the
 * file at filePath under fileId, with the given attribute.
 */
public class FileUploadTask extends ITask {
	private final String filePath;
	private final String attribute;
	private final IUploadTaskListener listener;

	public FileUploadTask(String bucket, String filePath, String fileId, String attribute,
			IUploadTaskListener listener) {
		super(bucket, fileId);
		this.filePath = filePath;
		this.attribute = attribute;
		this.listener = listener;
	}

	@Override
	public JSONObject run(String host) throws Exception {
		byte[] bytes = Files.readAllBytes(new File(filePath).toPath());
		listener.onUploadStateChange(TaskState.SENDING);
		return send(url(host, 1, "upload") + "&attribute=" + encode(attribute), bytes);
	}

	@Override
	protected void onSent(long sent, long total) {
		listener.onUploadProgress(total, sent);
	}

	@Override
	public void report(JSONObject answer) {
		int code = answer.optInt("code", -1);
		if (code == 0) {
			listener.onUploadStateChange(TaskState.SUCCEED);
			listener.onUploadSucceed(new FileInfo(answer.optJSONObject("data").optString("access_url")));
		} else {
			listener.onUploadStateChange(TaskState.FAILED);
			listener.onUploadFailed(code, answer.optString("message"));
		}
	}
}
