/*
 * Takes taps on a page's soundboard shapes. A tap plays the shape's recording, lights the shape,
 * shows its tooltip and reports the shape to the delegate, which also supplies the tween manager
 * and places the tooltips. Only one recording plays at a time, because each tap first stops the
 * last one. The soundboard itself fills the parent, and the items' images are added over it in
 * list order.
 */
package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import aurelienribon.tweenengine.TweenManager;

import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.repository.model.ShapeState;

import java.util.List;

/**
 * A container for all {@link SoundboardItem}s: a tap on a shape plays its recording, lights it
 * up and shows its tooltip.
 */
public class Soundboard extends View implements Drawer {

	public interface SoundboardDelegate {
		/**
		 * Gets the recording's length in seconds, or 0 when none was played.
		 */
		void shapeTapped(ShapeState shape, float lastDuration);

		TweenManager getTweenManager();

		void addTooltip(TooltipDrawer drawer);
	}

	private final List<SoundboardItem> items;
	private SoundboardDelegate delegate;
	private MediaPlayer currentPlayer;
	private TooltipDrawer tooltip;

	public Soundboard(Context context, Action action, List<SoundboardItem> items) {
		super(context);
		this.items = items;
	}

	public void setDelegate(SoundboardDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press is handled; returning false leaves the rest of the gesture to other views.
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN || delegate == null) {
			return false;
		}
		// Searched from the end, so where shapes overlap, the item added last wins, since its
		// image lies over the others.
		for (int i = items.size() - 1; i >= 0; i--) {
			SoundboardItem item = items.get(i);
			if (item.getTop().isPointInView(event.getX(), event.getY())) {
				shapeTapped(item, event.getX(), event.getY());
				return true;
			}
		}
		return false;
	}

	private void shapeTapped(SoundboardItem item, float x, float y) {
		Shape shape = item.getShapeState().getShape();
		stopAllSounds();
		float duration = 0;
		if (shape.getFilePathFirstRecording() != null) {
			currentPlayer = MediaPlayer.create(getContext(), Uri.parse(shape.getFilePathFirstRecording()));
		}
		// A recording that cannot be opened is skipped.
		if (currentPlayer != null) {
			// Converts milliseconds to seconds: 2500 gives 2.5.
			duration = currentPlayer.getDuration() / 1000f;
			currentPlayer.start();
		}
		item.highlight(delegate.getTweenManager());
		// A tooltip still showing from an earlier tap is removed before a new one is made.
		if (tooltip != null) {
			tooltip.removeAllViews();
			tooltip = null;
		}
		if (shape.getTooltipText() != null && shape.getTooltipText().length() > 0) {
			tooltip = new TooltipDrawer(getContext(), shape.getTooltipText(), x, y);
			delegate.addTooltip(tooltip);
			tooltip.show(delegate.getTweenManager());
		}
		delegate.shapeTapped(item.getShapeState(), duration);
	}

	public void highlightShapes() {
		if (delegate == null) {
			return;
		}
		for (SoundboardItem item : items) {
			item.highlight(delegate.getTweenManager());
		}
	}

	public void stopAllSounds() {
		if (currentPlayer != null) {
			// The player is released and dropped, so a second call does nothing.
			currentPlayer.reset();
			currentPlayer.release();
			currentPlayer = null;
		}
	}

	@Override
	public void removeAllViews() {
		for (SoundboardItem item : items) {
			item.removeAllViews();
		}
		if (tooltip != null) {
			tooltip.removeAllViews();
		}
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void addAllViews(ViewGroup parent) {
		// This view goes in first, so each item's image added afterwards lies above it.
		parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		for (SoundboardItem item : items) {
			item.addAllViews(parent);
		}
	}

	@Override
	public void bringSpotToFront() {
	}

	@Override
	public void bringTopToFront() {
		for (SoundboardItem item : items) {
			item.bringTopToFront();
		}
	}

	@Override
	public void bringAdditionToFront() {
	}

	@Override
	public void finilize() {
		// Stops any recording still playing.
		stopAllSounds();
	}
}
