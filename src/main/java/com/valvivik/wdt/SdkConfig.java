/*
 * Constants for MainActivity: the SDK endpoint, publisher and platform id given to Common and
 * login results, and the funcName and platform tags exchanged with Unity.
 */
package com.valvivik.wdt;

public class SdkConfig {
	// SDK服务器地址
	public static final String URL = "http://sdkapi.example";
	public static final String publisher = "xnhd";
	public final static String platformID = "52";
	// 分享字段
	public static final String Tag_Facebook = "facebook";
	public static final String Share = "share";
	public static final String GetFbFriends = "getFaceBookFriends";
	public static final String InviteFbFriends = "inviteFaceBookFriend";
}
