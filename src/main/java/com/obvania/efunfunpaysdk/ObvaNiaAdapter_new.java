/*
 * Supplies list rows that each show a money amount, an equals sign and a coin amount, sized in
 * pixels from the screen dimensions passed in. getView inflates the row layout and finds its views
 * by resource name at runtime, sets child and text sizes once per new row, and caches the views in
 * a Holder tag so recycled rows skip the lookups. Each call then sizes the row root and fills the
 * texts from both arrays at the same position; a coin entry holding '#' puts its second part in an
 * extra text view.
 */
package com.obvania.efunfunpaysdk;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ObvaNiaAdapter_new extends BaseAdapter {
	private Context context;
	/**
	 * Row count comes from this array, so money_item needs at least as many entries or getView
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String[] coin_item;
	private String[] money_item;
	private int orientation;
	private int screenW;
	private int screenH;
	public int getScreenH() {
		return screenH;
	}

	/**
	 * New screen sizes reach child views only in rows inflated afterwards, because child sizes are
	 * set just when convertView is null; the row root is resized on every getView call.
	 */
	public void setScreenH(int screenH) {
		this.screenH = screenH;
	}

	public int getScreenW() {
		return screenW;
	}

	public void setScreenW(int screenW) {
		this.screenW = screenW;
	}
	

	public ObvaNiaAdapter_new(Context context, String[] coin_item,
			String[] money_item, int screenH, int screenW) {
		this.context = context;
		this.coin_item = coin_item;
		this.money_item = money_item;
		this.screenH = screenH;
		this.screenW = screenW;
	}

	@Override
	public int getCount() {
		return coin_item.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(context.getResources()
					.getIdentifier("velrito_googlepay_item", "layout", context.getPackageName()), parent, false);
			holder = new Holder();
			holder.rootLayout= convertView.findViewById(context.getResources()
					.getIdentifier("eff_google_item_root", "id", context.getPackageName()));
			holder.moneyText = convertView.findViewById(context.getResources()
					.getIdentifier("eff_google_item_money", "id", context.getPackageName()));
			holder.equalText = convertView.findViewById(context.getResources()
					.getIdentifier("eff_google_item_equal", "id", context.getPackageName()));
			holder.coinText = convertView.findViewById(context.getResources()
					.getIdentifier("eff_google_item_coin", "id", context.getPackageName()));
			holder.monCardText = convertView.findViewById(context.getResources()
					.getIdentifier("eff_mon_card_text", "id", context.getPackageName()));
			// Widths come from the longer side, and heights and text sizes from the shorter one.
			// With screenW=1080 and screenH=1920, moneyText is 768 by 108 px and equalText is 192
			// by 108 px. The text sizes are 86.4 px for '=' and 48.6 px for the amounts.
			if (screenW<screenH) {
				setViewLayoutParams(holder.moneyText, (screenH * 40 / 100),
						screenW * 1 / 10);
				setViewLayoutParams(holder.equalText, (screenH * 1 / 10),
						screenW * 1 / 10);
				setViewLayoutParams(holder.coinText, (screenH * 40 / 100),
						screenW * 1 / 10);
					holder.equalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW*0.08f);
					holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW*0.045f);
					holder.coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW*0.045f);
			}else{
				setViewLayoutParams(holder.moneyText, (screenW * 40 / 100),
						screenH * 1 / 10);
				setViewLayoutParams(holder.equalText, (screenW * 1 / 10),
						screenH * 1 / 10);
				setViewLayoutParams(holder.coinText, (screenW * 40 / 100),
						screenH * 1 / 10);
					holder.equalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH*0.08f);
					holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH*0.045f);
					holder.coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH*0.045f);
			}
			
			
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		// An entry such as '100#bonus' splits into '100' and 'bonus'. Parts after a second '#' are
		// ignored, and an entry without '#' yields one part.
		String[] msg = coin_item[position].split("#");
		if (msg.length > 1) {
			// 如果多余一
			setViewLayoutParams(holder.rootLayout, (screenW * 96 / 100),
					screenH * 1 / 6);
			holder.coinText.setText(msg[0]);
			SpannableString msp = new SpannableString(msg[1]);
			if (screenW< screenH) {
				// Span size is truncated to whole pixels: 1080 * 0.035 = 37.8 becomes 37.
				msp.setSpan(new AbsoluteSizeSpan((int) (screenW * 0.035f)), 0,
						msg[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				msp.setSpan(new AbsoluteSizeSpan((int) (screenH * 0.035f)), 0,
						msg[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.monCardText.setText(msp);
		} else  {
			// Plain rows use the same longer-side width and shorter-side height as the child
			// views: 96 percent and one tenth.
			if (screenW<screenH) {
				setViewLayoutParams(holder.rootLayout, (screenH * 96 / 100),
						screenW * 1 / 10);
			}else{
				setViewLayoutParams(holder.rootLayout, (screenW * 96 / 100),
						screenH * 1 / 10);
			}
			
			holder.coinText.setText(coin_item[position]);
		}
			holder.moneyText.setText(money_item[position]);
		holder.equalText.setText("=");
		return convertView;
	}

	protected void setViewLayoutParams(View view, int width, int height) {
		// Needs a view that already has LayoutParams, which inflating against the parent supplies.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		params.width = width;
		view.setLayoutParams(params);
	}

	/**
	 * Changes only the width and keeps the view's current height.
	 */
	protected void setViewLayoutParams(View view, int width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		view.setLayoutParams(params);
	}

	/**
	 * Stored in the row's tag so recycled rows reuse the views found at inflation.
	 */
	class Holder {
		public LinearLayout rootLayout;
		public TextView equalText;
		public TextView coinText;
		public TextView monCardText;
		public TextView moneyText;
	}

}
