package com.alvovan.lib.newdrawing.tween;

import android.view.View;

/**
 * Tween target for a plain view's alpha.
 */
public class ViewContainer {

	private View view;

	public ViewContainer(View view) {
		this.view = view;
	}

	public float getAlpha() {
		return view.getAlpha();
	}

	public void setAlpha(float alpha) {
		// 0 is clear, 1 is opaque.
		view.setAlpha(alpha);
	}
}
