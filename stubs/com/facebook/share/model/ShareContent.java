/* Stand-in for the Facebook SDK (not on Maven Central): what a ShareDialog can share. */
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
	/** Puts the content into the Intent that carries it to the Facebook app. */
	public abstract void putExtras(Intent intent);
}
