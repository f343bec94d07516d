package com.alvovan.lib.newdrawing.shapes.drawers;

import android.view.ViewGroup;

/**
 * Something drawn on a game view through views of its own: added to and removed from the host,
 * layered in three passes (spots, then tops, then additions) and released when done.
 */
public interface Drawer {

	void removeAllViews();

	void addAllViews(ViewGroup parent);

	void bringSpotToFront();

	void bringTopToFront();

	void bringAdditionToFront();

	/**
	 * Called by GameBaseView after removeAllViews.
	 */
	void finilize();
}
