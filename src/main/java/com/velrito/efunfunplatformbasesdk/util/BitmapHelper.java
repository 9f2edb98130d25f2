package com.velrito.efunfunplatformbasesdk.util;

import android.graphics.Bitmap;

/**
 * Hands a picture from the facade to the photo share screen, which reads it when it starts.
 */
public class BitmapHelper {
	private static BitmapHelper instance;
	private Bitmap bitmap;

	public static BitmapHelper getInstance() {
		if (instance == null) {
			instance = new BitmapHelper();
		}
		return instance;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
