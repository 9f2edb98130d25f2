/*
 * Holds a friend's id, name and picture URL as a Parcelable, filled through setters. The three
 * strings travel in one fixed order.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/** A Facebook friend who can be invited. */
public class VelritoFBFriend implements Parcelable {
	private String id;
	private String name;
	private String pictureUrl;

	public VelritoFBFriend() {
	}

	/**
	 * Reads id, name and picture URL in the order `writeToParcel` writes them; both must change
	 * together.
	 */
	protected VelritoFBFriend(Parcel in) {
		id = in.readString();
		name = in.readString();
		pictureUrl = in.readString();
	}

	/**
	 * The creator Android uses to rebuild friends from a parcel, one at a time or as an array.
	 */
	public static final Creator<VelritoFBFriend> CREATOR = new Creator<VelritoFBFriend>() {
		@Override
		public VelritoFBFriend createFromParcel(Parcel in) {
			return new VelritoFBFriend(in);
		}

		@Override
		public VelritoFBFriend[] newArray(int size) {
			return new VelritoFBFriend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(pictureUrl);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
}
