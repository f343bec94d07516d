/*
 * Draws the score as a number on a rounded badge. The badge starts hidden: fadeIn and fadeOut
 * tween its alpha through the container, and setResult redraws it with the new number.
 */
package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.alvovan.lib.newdrawing.tween.ViewContainer;
import com.alvovan.lib.newdrawing.tween.ViewContainerAccessor;

/**
 * The score, white on a dark badge in the top right corner, sized to the view's height; it is
 * hidden until faded in.
 */
public class ResultDrawer extends ViewDrawer {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ViewContainer container = new ViewContainer(this);
	private int result;

	public ResultDrawer(Context context, int viewHeight) {
		super(context);
		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(true);
		// The text size is a twelfth of the view's height, but at least 12 px: a height of 480
		// gives 40, and a height of 100 gives 12.
		textPaint.setTextSize(Math.max(viewHeight / 12f, 12));
		badgePaint.setColor(0xAA000000);
		setAlpha(0);
	}

	public void setResult(int result, TweenManager tweenManager) {
		this.result = result;
		invalidate();
	}

	public void fadeIn(TweenManager tweenManager) {
		fadeTo(1, tweenManager);
	}

	public void fadeOut(TweenManager tweenManager) {
		fadeTo(0, tweenManager);
	}

	private void fadeTo(float alpha, TweenManager tweenManager) {
		// Stops a fade that is still running, so the new fade starts from the current alpha.
		tweenManager.killTarget(container);
		Tween.to(container, ViewContainerAccessor.ALPHA, 0.3f).target(alpha).start(tweenManager);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = String.valueOf(result);
		float size = textPaint.getTextSize();
		float width = textPaint.measureText(text) + size;
		// The badge is as wide as the text plus one text size, sits half a size in from the top
		// and right edges and reaches down to two sizes: size 40, text 22 wide and a view 800 wide
		// give left 718, top 20, right 780, bottom 80.
		RectF badge = new RectF(getWidth() - width - size / 2, size / 2, getWidth() - size / 2, size * 2);
		canvas.drawRoundRect(badge, size / 2, size / 2, badgePaint);
		canvas.drawText(text, badge.left + size / 2, badge.bottom - size * 0.45f, textPaint);
	}
}
