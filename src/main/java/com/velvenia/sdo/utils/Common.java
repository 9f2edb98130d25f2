/*
 * Holds start-up settings for the whole process in static fields. Each setter overwrites the
 * previous value, and Uninit clears only the init flag. Of the stored values, only the init flag
 * and the SDK server address are read back in this class.
 */
package com.velvenia.sdo.utils;

/**
 * The settings the game hands the SDK at start-up. The SDK server's address set here is the one
 * the platform's requests go to.
 */
public class Common {
	private static boolean inited;
	private static boolean loginPanel;
	private static boolean zonePanel;
	private static boolean gm;
	private static boolean payPanel;
	/**
	 * Stays null until SetSDKURL is called, so GetSDKURL returns null before start-up sets it.
	 */
	private static String sdkUrl;
	private static String publisher;
	private static String platformId;
	private static String[] fatalMsg;
	private static boolean shareSDK;
	private static boolean xgPush;
	private static boolean talkingData;

	public static void Init() {
		inited = true;
	}

	public static void Uninit() {
		inited = false;
	}

	public static boolean IsInited() {
		return inited;
	}

	public static void SetLoginPanel(boolean show) {
		loginPanel = show;
	}

	public static void SetZonePanel(boolean show) {
		zonePanel = show;
	}

	public static void SetGM(boolean show) {
		gm = show;
	}

	public static void SetPayPanel(boolean show) {
		payPanel = show;
	}

	public static void SetSDKURL(String url) {
		sdkUrl = url;
	}

	public static String GetSDKURL() {
		return sdkUrl;
	}

	public static void SetPublisher(String value) {
		publisher = value;
	}

	public static void SetPlatformId(String value) {
		platformId = value;
	}

	public static void SetFatalMsg(String message, String button, String url) {
		// The array is ordered message, button, url, and each call replaces the whole array.
		fatalMsg = new String[] { message, button, url };
	}

	public static void SupportShareSDK(boolean support) {
		shareSDK = support;
	}

	public static void SupportXGPush(boolean support) {
		xgPush = support;
	}

	public static void SupportTalkingData(boolean support) {
		talkingData = support;
	}
}
