package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

/**
 * Stand-in for the Tencent file cloud SDK's upload listener (the SDK cannot be had here). State and
 * progress may come off the main thread; the result comes on the main thread.
 */
public interface IUploadTaskListener {
	void onUploadStateChange(ITask.TaskState state);

	void onUploadProgress(long totalSize, long sendSize);

	void onUploadSucceed(FileInfo result);

	void onUploadFailed(int errorCode, String errorMsg);
}
