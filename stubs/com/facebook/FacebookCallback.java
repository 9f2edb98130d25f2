/* Stand-in for the Facebook SDK (not on Maven Central): the callback of login, share and request dialogs. */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
