/* Stand-in for the Facebook SDK (not on Maven Central): the token of the Facebook user logged in. */
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** The current token lives in memory, from a login's answer until LoginManager.logOut(). */
public class AccessToken {
	private static AccessToken current;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String userId, Collection<String> permissions) {
		this.userId = userId;
		this.permissions = new HashSet<String>(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
