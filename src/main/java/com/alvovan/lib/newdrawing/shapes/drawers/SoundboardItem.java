/*
 * Holds one soundboard shape as an image view that covers the whole parent; the soundboard
 * hit-tests this view and highlights it. Highlighting tweens the alpha of a container that holds
 * this image view.
 */
package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.alvovan.lib.newdrawing.shapes.ShapeTop;
import com.alvovan.lib.newdrawing.shapes.SoundboardShapeTop;
import com.alvovan.lib.newdrawing.tween.ImageViewContainer;
import com.alvovan.lib.newdrawing.tween.ImageViewContainerAccessor;
import com.alvovan.lib.repository.model.ShapeState;

/**
 * One soundboard shape: its image lies unseen over the page and lights up when highlighted.
 */
public class SoundboardItem extends ShapeDrawer {

	protected ShapeTop top;
	private final ImageViewContainer container = new ImageViewContainer();

	public SoundboardItem(Context context, ShapeState shapeState, float scale) {
		super(shapeState);
		top = new SoundboardShapeTop(context, shapeState, scale);
		// The container gets top as its image view before any highlight tweens it.
		container.setImageView(top);
	}

	public ShapeTop getTop() {
		return top;
	}

	/**
	 * Shows the shape for a moment: lit, then unlit again. A running highlight of the shape is
	 * stopped first.
	 */
	public void highlight(TweenManager tweenManager) {
		tweenManager.killTarget(container);
		// Fades in over 0.3 s, holds for 0.3 s (the delay on the second tween), then fades out
		// over 0.3 s: 0.9 s in all.
		Timeline.createSequence().push(Tween.to(container, ImageViewContainerAccessor.ALPHA, 0.3f).target(1))
				.push(Tween.to(container, ImageViewContainerAccessor.ALPHA, 0.3f).target(0).delay(0.3f))
				.start(tweenManager);
	}

	@Override
	public void removeAllViews() {
		// Does nothing when top is not in a ViewGroup, as is the case before addAllViews.
		if (top.getParent() instanceof ViewGroup) {
			((ViewGroup) top.getParent()).removeView(top);
		}
	}

	@Override
	public void addAllViews(ViewGroup parent) {
		parent.addView(top, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Called after adding, once top has its parent.
		top.updatePosition();
	}

	@Override
	public void bringSpotToFront() {
	}

	@Override
	public void bringTopToFront() {
		top.bringToFront();
	}

	@Override
	public void bringAdditionToFront() {
	}

	@Override
	public void finilize() {
	}
}
