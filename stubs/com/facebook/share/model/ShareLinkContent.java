/*
 * Stand-in for the Facebook SDK (not on Maven Central): a link to share; extras "link", "title",
 * "description", "picture" (those set).
 */
package com.facebook.share.model;

import android.content.Intent;

/**
 * Takes the link and picture as Strings, where the Facebook SDK's builder takes Uri values for
 * them.
 */
public class ShareLinkContent extends ShareContent {
	private final Builder values;

	private ShareLinkContent(Builder values) {
		this.values = values;
	}

	@Override
	public void putExtras(Intent intent) {
		intent.putExtra("link", values.link);
		intent.putExtra("title", values.title);
		intent.putExtra("description", values.description);
		intent.putExtra("picture", values.picture);
	}

	public static class Builder {
		private String link;
		private String title;
		private String description;
		private String picture;

		public Builder setContentUrl(String link) {
			this.link = link;
			return this;
		}

		public Builder setContentTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setImageUrl(String picture) {
			this.picture = picture;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
