/* Stand-in for the Facebook SDK (not on Maven Central): pictures to share; extra "photos" (Bitmaps). */
package com.facebook.share.model;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Only each photo's Bitmap reaches the Facebook app, as the parcelable list extra "photos".
 */
public class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(List<SharePhoto> photos) {
		this.photos = photos;
	}

	@Override
	public void putExtras(Intent intent) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (SharePhoto photo : photos) {
			bitmaps.add(photo.getBitmap());
		}
		intent.putParcelableArrayListExtra("photos", bitmaps);
	}

	public static class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(photos);
		}
	}
}
