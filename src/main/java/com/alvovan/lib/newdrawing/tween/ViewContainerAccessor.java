/*
 * Lets the tween engine tween a ViewContainer's alpha as a single value.
 */
package com.alvovan.lib.newdrawing.tween;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Type 1: alpha.
 */
public class ViewContainerAccessor implements TweenAccessor<ViewContainer> {

	public static final int ALPHA = 1;

	@Override
	public int getValues(ViewContainer target, int tweenType, float[] returnValues) {
		// Any tween type reads and sets alpha.
		returnValues[0] = target.getAlpha();
		return 1;
	}

	@Override
	public void setValues(ViewContainer target, int tweenType, float[] newValues) {
		target.setAlpha(newValues[0]);
	}
}
