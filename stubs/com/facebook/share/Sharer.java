/* Stand-in for the Facebook SDK (not on Maven Central): the kind of result a share dialog reports. */
package com.facebook.share;

public interface Sharer {
	/** A share that went out. */
	final class Result {
	}
}
