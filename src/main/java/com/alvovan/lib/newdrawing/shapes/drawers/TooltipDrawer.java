/*
 * Shows a shape's tooltip text in a view sized to the text and placed near the tap point. show
 * runs its whole life as one sequence: it fades in over 0.2 s, holds for SHOWN_SECONDS, fades out
 * over 0.3 s, then removes the view from its parent.
 */
package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.alvovan.lib.newdrawing.tween.ViewContainer;
import com.alvovan.lib.newdrawing.tween.ViewContainerAccessor;

/**
 * A shape's tooltip: white text on a dark bubble just above the tapped point; it fades in, stays
 * for a while and goes.
 */
public class TooltipDrawer extends ViewDrawer {

	private static final float SHOWN_SECONDS = 2.5f;

	private final ViewContainer container = new ViewContainer(this);
	private final float x, y;

	public TooltipDrawer(Context context, String text, float x, float y) {
		super(context);
		this.x = x;
		this.y = y;
		float density = context.getResources().getDisplayMetrics().density;
		// Padding is converted from dp to px: at density 2 it is 16 on the sides and 8 on top and
		// bottom, and the corner radius is 16.
		int padding = (int) (8 * density);
		setText(text);
		setTextColor(Color.WHITE);
		setTextSize(18);
		setPadding(padding, padding / 2, padding, padding / 2);
		GradientDrawable bubble = new GradientDrawable();
		bubble.setColor(0xDD333333);
		bubble.setCornerRadius(padding);
		setBackground(bubble);
		setAlpha(0);
	}

	public void show(TweenManager tweenManager) {
		Timeline.createSequence()
				.push(Tween.to(container, ViewContainerAccessor.ALPHA, 0.2f).target(1))
				.pushPause(SHOWN_SECONDS)
				.push(Tween.to(container, ViewContainerAccessor.ALPHA, 0.3f).target(0))
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						removeAllViews();
					}
				}).start(tweenManager);
	}

	@Override
	public void addAllViews(ViewGroup parent) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		float size = getTextSize();
		// Margins come from the text size in px and are clamped at 0: size 36 and a tap at (100,
		// 200) give left 64 and top 92.
		params.leftMargin = (int) Math.max(0, x - size);
		params.topMargin = (int) Math.max(0, y - 3 * size);
		parent.addView(this, params);
	}
}
