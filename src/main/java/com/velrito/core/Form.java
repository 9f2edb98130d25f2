package com.velrito.core;

import java.util.Map;

/**
 * One answer of the SDK server as the actions hand it to their observers: the request type that
 * asked, whether an answer came at all, and what it held.
 */
public class Form {
	private final int requestType;
	private final boolean success;
	private final Map<String, Object> data;

	public Form(int requestType, boolean success, Map<String, Object> data) {
		this.requestType = requestType;
		this.success = success;
		this.data = data;
	}

	public int getRequestType() {
		return requestType;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public boolean isSuccess() {
		return success;
	}
}
