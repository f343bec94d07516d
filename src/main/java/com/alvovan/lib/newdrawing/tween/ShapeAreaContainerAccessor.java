/*
 * Lets the tween engine tween a ShapeAreaContainer's x and y together, as two values.
 */
package com.alvovan.lib.newdrawing.tween;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Type 1: position (x, y).
 */
public class ShapeAreaContainerAccessor implements TweenAccessor<ShapeAreaContainer> {

	public static final int POSITION_XY = 1;

	@Override
	public int getValues(ShapeAreaContainer target, int tweenType, float[] returnValues) {
		// The tween type is not checked, so every type moves the position.
		returnValues[0] = target.getX();
		returnValues[1] = target.getY();
		return 2;
	}

	@Override
	public void setValues(ShapeAreaContainer target, int tweenType, float[] newValues) {
		target.setXY(newValues[0], newValues[1]);
	}
}
