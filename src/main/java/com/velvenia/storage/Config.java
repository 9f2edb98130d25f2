/*
 * Mutable static settings shared by the storage code: space ids, bucket names and signing-server
 * base URLs, plus the three file type codes that GetDestPath maps to photo, video and audio
 * folders.
 */
package com.velvenia.storage;

public class Config {
	/* 项目ID和Bucket*/
	public static int appid 	= 0;  //TODO:替换为自己的appid
	public static String bucket 	= "sdophoto01";  //TODO:替换为自己的bucket
	
	/* 签名url地址*/
	public static String signUrl		= "http://openapi.game-host.example/image/app/";  //TODO:替换为自己的签名服务器url地址
	
	/* File 空间*/
	public static  int fileAppid 	= 0;  //TODO:替换为自己的fileappid
	public static  String fileBucket 	= "sdofile01";  //TODO:替换为自己的bucket
	
	public static String filesignUrl		= "http://openapi.game-host.example/file/app/";  //TODO:替换为自己的签名服务器url地址
	//file type
	public static final int file_photo = 0;
	public static final int file_video = 1;
	public static final int file_audio = 2;
}
