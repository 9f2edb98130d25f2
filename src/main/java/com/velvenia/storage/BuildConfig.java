package com.velvenia.storage;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
