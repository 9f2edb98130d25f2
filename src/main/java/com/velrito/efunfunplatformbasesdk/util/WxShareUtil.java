package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sharing to WeChat through its SDK: registerApp first, then sendWebpage.
 */
public class WxShareUtil {
	/** WeChat takes thumbnails of at most 32 KB; this side keeps them well under. */
	private static final int THUMB_SIZE = 120;
	private static IWXAPI api;

	public static void registerApp(Context context, String appid) {
		api = WXAPIFactory.createWXAPI(context, appid, true);
		api.registerApp(appid);
	}

	/**
	 * Sends a web page to WeChat; scene 0 a chat, 1 the timeline, 2 the favourites. The drawable
	 * resid is the thumbnail. Returns whether WeChat took the request.
	 */
	public static boolean sendWebpage(Context context, String url, String title, String description, int resid,
			int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap picture = BitmapFactory.decodeResource(context.getResources(), resid);
		msg.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return api.sendReq(req);
	}
}
