// Stand-in for the app store's in-app billing: the store's purchase screen and the answer it hands back.
package store;

import android.app.Activity;
import android.content.Intent;

/**
 * A purchase opens the store's purchase screen (an outside app) for a result; the screen that
 * started it passes the result code back here. The answer is UNPAID unless a test's own call to
 * setNextPaid made the next answer paid.
 */
public class StoreBilling {
	/** The store's purchase screen. */
	public static final String ACTION_PURCHASE = "store.action.PURCHASE";
	public static final String EXTRA_PRODUCT = "productId";
	private static boolean nextPaid;
	private final Activity activity;

	public StoreBilling(Activity activity) {
		this.activity = activity;
	}

	/** For tests only: the next purchase answered with RESULT_OK counts as paid. */
	public static void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	public void purchase(String productId, int requestCode) {
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT, productId), requestCode);
	}

	/** Reads the store screen's answer; a paid answer is used up by this call. */
	public boolean isPaid(int resultCode) {
		boolean paid = nextPaid && resultCode == Activity.RESULT_OK;
		nextPaid = false;
		return paid;
	}
}
