package com.tencent.download.core;

/**
 * Stand-in for the Tencent file cloud SDK's download result (the SDK cannot be had here): the local
 * file, or the error (an HTTP status, or -1 when no answer came or the file could not be kept).
 */
public class DownloadResult {
	private final String path;
	private final int errorCode;

	public DownloadResult(String path, int errorCode) {
		this.path = path;
		this.errorCode = errorCode;
	}

	public String getPath() {
		return path;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
