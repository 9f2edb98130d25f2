/*
 * Stand-in for the Facebook SDK (not on Maven Central): a request (invite) to send to friends;
 * extras "to" (comma-separated ids), "title", "message", "data".
 */
package com.facebook.share.model;

import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

public class GameRequestContent {
	private final Builder values;

	private GameRequestContent(Builder values) {
		this.values = values;
	}

	public List<String> getRecipients() {
		return values.recipients;
	}

	public void putExtras(Intent intent) {
		intent.putExtra("to", TextUtils.join(",", values.recipients));
		intent.putExtra("title", values.title);
		intent.putExtra("message", values.message);
		intent.putExtra("data", values.data);
	}

	public static class Builder {
		private List<String> recipients;
		private String title;
		private String message;
		private String data;

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** Data the game reads back when a friend answers the request. */
		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
