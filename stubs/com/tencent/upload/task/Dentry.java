package com.tencent.upload.task;

/** Stand-in for the Tencent file cloud SDK's entry of a stored file (the SDK cannot be had here). */
public class Dentry {
	public String name;
	public String sha;
	public String path;
	public String type;
	public String accessUrl;
	public String attribute;
	/** Bytes of the file, and bytes stored so far. */
	public long fileSize;
	public long fileLength;
	/** Seconds since 1970. */
	public long createTime;
	public long modifyTime;
}
