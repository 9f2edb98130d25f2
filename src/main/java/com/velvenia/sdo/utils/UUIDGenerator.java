package com.velvenia.sdo.utils;

import java.util.UUID;

public class UUIDGenerator {

	/** A random UUID as 32 hex digits, without the dashes. */
	public static String getUUID32() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
