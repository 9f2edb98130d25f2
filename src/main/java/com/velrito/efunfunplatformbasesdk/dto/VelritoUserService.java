package com.velrito.efunfunplatformbasesdk.dto;

/** The server a user plays on, as the SDK server assigns it and the local stores keep it. */
public class VelritoUserService {
	private String userId;
	private VelritoServerInfo serverInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public VelritoServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(VelritoServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
}
