/*
 * Lets the tween engine read and set an ImageViewContainer's position, its scale together with its
 * position, or its alpha, chosen by the tween type.
 */
package com.alvovan.lib.newdrawing.tween;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Type 3: position (x, y); type 4: scale about the image centre and position (scale, x, y);
 * type 5: alpha.
 */
public class ImageViewContainerAccessor implements TweenAccessor<ImageViewContainer> {

	public static final int POSITION_XY = 3;
	public static final int SCALE_XY = 4;
	public static final int ALPHA = 5;

	@Override
	public int getValues(ImageViewContainer target, int tweenType, float[] returnValues) {
		// The returned count tells the engine how many values the type uses: 2, 3 or 1.
		switch (tweenType) {
		case POSITION_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case SCALE_XY:
			// Only scaleX is read as the scale.
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getX();
			returnValues[2] = target.getY();
			return 3;
		// Any type other than 3 or 4 is taken as alpha.
		default:
			returnValues[0] = target.getAlpha();
			return 1;
		}
	}

	@Override
	public void setValues(ImageViewContainer target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case POSITION_XY:
			target.setXY(newValues[0], newValues[1]);
			break;
		case SCALE_XY:
			target.setScaleAndPosition(newValues[0], newValues[1], newValues[2]);
			break;
		default:
			target.setAlpha(newValues[0]);
			break;
		}
	}
}
