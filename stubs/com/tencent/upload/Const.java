package com.tencent.upload;

/** Stand-in for the Tencent file cloud SDK's constants (the SDK cannot be had here). */
public class Const {
	/** The kind of space a manager or command works on. */
	public enum FileType {
		File
	}
}
