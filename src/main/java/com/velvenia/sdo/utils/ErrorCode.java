package com.velvenia.sdo.utils;

/** Result codes sent to Unity with every callback. */
public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_FAIL = -1;
	public static final int ERROR_FAIL_DETECT = -2;
	public static final int ERROR_CANCEL = -3;
}
