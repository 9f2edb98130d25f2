/*
 * Callback for a closed SDK page; the pay screen sends 0 when back is pressed.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoPageCloseListener {
	void onPageClosed(int i);
}
