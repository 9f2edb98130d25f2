/*
 * Shows the customer-service phone lines as list rows. Each row is inflated once and then refilled
 * on reuse, and layout, ids and text size are all worked out at run time.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;

import java.util.ArrayList;

/**
 * Rows of the customer-service phone list: the area and the number (layout velrito_cs_phone_item).
 * Text is sized from the shorter screen side.
 */
public class VelritoCsPhoneAdapter extends BaseAdapter {
	private Context context;
	private int screenH;
	private int screenW;
	private ArrayList<VelritoCsPhoneInfo> list;

	public VelritoCsPhoneAdapter(Context context, int screenH, int screenW, ArrayList<VelritoCsPhoneInfo> list) {
		this.context = context;
		this.screenH = screenH;
		this.screenW = screenW;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list offers none to reuse; a reused row has its size and
		// text set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resId("velrito_cs_phone_item", "layout"), parent,
					false);
		}
		// Ids and the layout are looked up by name in the app's package, so they are found only if
		// resources with these names exist.
		TextView area = convertView.findViewById(resId("eff_cs_phone_area", "id"));
		TextView number = convertView.findViewById(resId("eff_cs_phone_number", "id"));
		// Text is 4.5% of the shorter screen side, in pixels: a 1080 by 1920 screen gives 48.6 px
		// for both texts.
		float text = Math.min(screenW, screenH) * 0.045f;
		area.setTextSize(TypedValue.COMPLEX_UNIT_PX, text);
		number.setTextSize(TypedValue.COMPLEX_UNIT_PX, text);
		area.setText(list.get(position).getArea());
		number.setText(list.get(position).getPhoneNumber());
		return convertView;
	}

	/**
	 * Returns 0 when no resource has this name and type.
	 */
	private int resId(String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
}
