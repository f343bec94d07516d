/*
 * Lets the tween engine tween a QuestionAnswerContainer's scale or alpha, as one value each.
 */
package com.alvovan.lib.newdrawing.tween;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Types: scale and alpha.
 */
public class QuestionAnswerContainerAccessor implements TweenAccessor<QuestionAnswerContainer> {

	public static final int SCALE = 2;
	public static final int ALPHA = 3;

	@Override
	public int getValues(QuestionAnswerContainer target, int tweenType, float[] returnValues) {
		// Any type other than SCALE, not only ALPHA, reads and sets alpha.
		returnValues[0] = tweenType == SCALE ? target.getScale() : target.getAlpha();
		return 1;
	}

	@Override
	public void setValues(QuestionAnswerContainer target, int tweenType, float[] newValues) {
		if (tweenType == SCALE) {
			target.setScale(newValues[0]);
		} else {
			target.setAlpha(newValues[0]);
		}
	}
}
