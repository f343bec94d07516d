package com.alvovan.lib.newdrawing.tween;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Types: position (x, y), scale, alpha, and scale with alpha.
 */
public class QuestionAnswerContainerAccessor implements TweenAccessor<QuestionAnswerContainer> {

	public static final int POSITION_XY = 1;
	public static final int SCALE = 2;
	public static final int ALPHA = 3;
	public static final int SCALE_ALPHA = 4;

	@Override
	public int getValues(QuestionAnswerContainer target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case POSITION_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case SCALE:
			returnValues[0] = target.getScale();
			return 1;
		case SCALE_ALPHA:
			returnValues[0] = target.getScale();
			returnValues[1] = target.getAlpha();
			return 2;
		default:
			returnValues[0] = target.getAlpha();
			return 1;
		}
	}

	@Override
	public void setValues(QuestionAnswerContainer target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case POSITION_XY:
			target.setXY(newValues[0], newValues[1]);
			break;
		case SCALE:
			target.setScale(newValues[0]);
			break;
		case SCALE_ALPHA:
			target.setScaleAndAlpha(newValues[0], newValues[1]);
			break;
		default:
			target.setAlpha(newValues[0]);
			break;
		}
	}
}
