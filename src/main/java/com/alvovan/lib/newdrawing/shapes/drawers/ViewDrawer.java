package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A drawer that is one view of its own, over the whole game view unless it lays itself out
 * otherwise, above the shapes; a TextView, so that it can show text.
 */
public abstract class ViewDrawer extends TextView implements Drawer {

	public ViewDrawer(Context context) {
		super(context);
	}

	@Override
	public void removeAllViews() {
		// Does nothing when it has no parent, so a second call is harmless.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void addAllViews(ViewGroup parent) {
		parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void bringSpotToFront() {
	}

	@Override
	public void bringTopToFront() {
	}

	@Override
	public void bringAdditionToFront() {
		// Only the addition level moves this view; the spot and top levels leave it where it is.
		bringToFront();
	}

	@Override
	public void finilize() {
	}
}
