package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/** Sizes the SDK's views as fractions of the screen, or in pixels worked out from it. */
public class VelritoScreenUtil {
	private final Context context;

	public VelritoScreenUtil(Context context) {
		this.context = context;
	}

	public int getScreenWidth() {
		return getScreenWidth(context);
	}

	public int getScreenHeight() {
		return getScreenHeight(context);
	}

	public int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** Width and height as fractions of the screen's width and height. */
	public void setViewLayoutParams(View view, float width, float height) {
		setViewLayoutParams(view, (int) (getScreenWidth() * width), (int) (getScreenHeight() * height));
	}

	public void setViewLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	/** Side 1 is the top margin, as a fraction of the screen's height. */
	public void setViewLayoutMargin(View view, float margin, int side) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		if (side == 1) {
			params.topMargin = (int) (getScreenHeight() * margin);
		}
		view.setLayoutParams(params);
	}
}
