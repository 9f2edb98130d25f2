/*
 * Holds one platform user as five strings and passes it between screens as a Parcelable, so the
 * pay and bind screens can read it back from an Intent extra. The constructor that takes a Parcel
 * and writeToParcel must handle the fields in the same order.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/** A platform user; state "1" is a guest, value is the token the session answer hands out. */
public class VelritoUser implements Parcelable {
	private String loginId;
	private String state;
	private String userType;
	private String sessionid;
	private String value;

	public VelritoUser() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: loginId, state, userType,
	 * sessionid, value. Changing the order on only one side would shift every later field into the
	 * wrong member.
	 */
	protected VelritoUser(Parcel in) {
		loginId = in.readString();
		state = in.readString();
		userType = in.readString();
		sessionid = in.readString();
		value = in.readString();
	}

	/**
	 * Android uses this factory to rebuild the user when getParcelableExtra reads it from an
	 * Intent.
	 */
	public static final Creator<VelritoUser> CREATOR = new Creator<VelritoUser>() {
		@Override
		public VelritoUser createFromParcel(Parcel in) {
			return new VelritoUser(in);
		}

		@Override
		public VelritoUser[] newArray(int size) {
			return new VelritoUser[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the fields are all strings and include no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginId);
		dest.writeString(state);
		dest.writeString(userType);
		dest.writeString(sessionid);
		dest.writeString(value);
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
