package com.tencent.upload.task.data;

/** Stand-in for the Tencent file cloud SDK's uploaded file (the SDK cannot be had here): where it is served. */
public class FileInfo {
	public final String url;

	public FileInfo(String url) {
		this.url = url;
	}
}
