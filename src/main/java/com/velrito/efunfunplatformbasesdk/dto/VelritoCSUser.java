/*
 * Holds who asks the customer service and carries it between components as a Parcelable. Its seven
 * strings are written and read in one fixed order.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/** Who asks the customer service: the user, the role and the server it plays on. */
public class VelritoCSUser implements Parcelable {
	private String loginId;
	private String sessionid;
	private String serverName;
	private String roleName;
	private String gameName;
	private String gameCode;
	private String serverid;

	public VelritoCSUser(String loginId, String sessionid, String serverName, String roleName, String gameName, String gameCode, String serverid) {
		this.loginId = loginId;
		this.sessionid = sessionid;
		this.serverName = serverName;
		this.roleName = roleName;
		this.gameName = gameName;
		this.gameCode = gameCode;
		this.serverid = serverid;
	}

	/**
	 * Reads the seven strings in the same order `writeToParcel` writes them. Adding, removing or
	 * reordering a field must change both, or the values land in the wrong fields.
	 */
	protected VelritoCSUser(Parcel in) {
		loginId = in.readString();
		sessionid = in.readString();
		serverName = in.readString();
		roleName = in.readString();
		gameName = in.readString();
		gameCode = in.readString();
		serverid = in.readString();
	}

	/**
	 * The creator Android uses to rebuild the object from a parcel.
	 */
	public static final Creator<VelritoCSUser> CREATOR = new Creator<VelritoCSUser>() {
		@Override
		public VelritoCSUser createFromParcel(Parcel in) {
			return new VelritoCSUser(in);
		}

		@Override
		public VelritoCSUser[] newArray(int size) {
			return new VelritoCSUser[size];
		}
	};

	/**
	 * No file descriptors are carried, so the flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginId);
		dest.writeString(sessionid);
		dest.writeString(serverName);
		dest.writeString(roleName);
		dest.writeString(gameName);
		dest.writeString(gameCode);
		dest.writeString(serverid);
	}

	public String getLoginId() {
		return loginId;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getServerid() {
		return serverid;
	}
}
