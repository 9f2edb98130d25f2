/*
 * Holds one game server, filled field by field from the server's JSON by
 * `VelritoBaseAction.server`, and passed between components as a Parcelable. The eleven strings
 * map one to one onto the JSON fields. The history flag is never set by that parsing, so servers
 * from a fresh list always have it false.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/** One game server as the SDK server lists it; history marks one restored from the local store. */
public class VelritoServerInfo implements Parcelable {
	private String serverid;
	private String name;
	private String address;
	private String port;
	private String game;
	private String type;
	private String iswalled;
	private String vers;
	private String md5;
	private String status;
	private String info;
	private boolean history;

	public VelritoServerInfo() {
	}

	/**
	 * Reads the eleven strings, then the flag as one byte, in exactly the order `writeToParcel`
	 * writes them. A new field has to go in the same place on both sides, or every later value
	 * shifts.
	 */
	protected VelritoServerInfo(Parcel in) {
		serverid = in.readString();
		name = in.readString();
		address = in.readString();
		port = in.readString();
		game = in.readString();
		type = in.readString();
		iswalled = in.readString();
		vers = in.readString();
		md5 = in.readString();
		status = in.readString();
		info = in.readString();
		// The flag travels as a byte because it is written that way below: any non-zero byte reads
		// as true.
		history = in.readByte() != 0;
	}

	/**
	 * The creator Android uses to rebuild servers from a parcel.
	 */
	public static final Creator<VelritoServerInfo> CREATOR = new Creator<VelritoServerInfo>() {
		@Override
		public VelritoServerInfo createFromParcel(Parcel in) {
			return new VelritoServerInfo(in);
		}

		@Override
		public VelritoServerInfo[] newArray(int size) {
			return new VelritoServerInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverid);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(port);
		dest.writeString(game);
		dest.writeString(type);
		dest.writeString(iswalled);
		dest.writeString(vers);
		dest.writeString(md5);
		dest.writeString(status);
		dest.writeString(info);
		// Writes 1 for true and 0 for false, matching the read above.
		dest.writeByte((byte) (history ? 1 : 0));
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIswalled() {
		return iswalled;
	}

	public void setIswalled(String iswalled) {
		this.iswalled = iswalled;
	}

	public String getVers() {
		return vers;
	}

	public void setVers(String vers) {
		this.vers = vers;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isHistory() {
		return history;
	}

	/**
	 * `server()` leaves this false, so a server is marked history only where code sets it here.
	 */
	public void setHistory(boolean history) {
		this.history = history;
	}
}
