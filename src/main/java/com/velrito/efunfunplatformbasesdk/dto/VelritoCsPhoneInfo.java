/*
 * Holds one customer-service phone line, filled by `VelritoCsPhoneAction.parse` and shown by
 * `VelritoCsPhoneAdapter`. As a Parcelable it can be passed in an Intent or Bundle.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/** One customer-service phone line: its area and number. */
public class VelritoCsPhoneInfo implements Parcelable {
	private String area;
	private String phoneNumber;

	public VelritoCsPhoneInfo() {
	}

	/**
	 * Reads area, then number, the order `writeToParcel` writes them; changing one side alone
	 * swaps or shifts the values.
	 */
	protected VelritoCsPhoneInfo(Parcel in) {
		area = in.readString();
		phoneNumber = in.readString();
	}

	/**
	 * The creator Android uses to rebuild the object from a parcel.
	 */
	public static final Creator<VelritoCsPhoneInfo> CREATOR = new Creator<VelritoCsPhoneInfo>() {
		@Override
		public VelritoCsPhoneInfo createFromParcel(Parcel in) {
			return new VelritoCsPhoneInfo(in);
		}

		@Override
		public VelritoCsPhoneInfo[] newArray(int size) {
			return new VelritoCsPhoneInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(area);
		dest.writeString(phoneNumber);
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
