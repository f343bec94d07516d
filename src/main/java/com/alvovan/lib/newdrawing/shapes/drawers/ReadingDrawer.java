package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A clear cover over the whole game view that takes every touch: a tap tells the delegate; with
 * no delegate it only blocks the view.
 */
public class ReadingDrawer extends View implements Drawer {

	public interface ReadingDrawerDelegate {
		void readingDrawerClicked();
	}

	private final ReadingDrawerDelegate delegate;

	public ReadingDrawer(Context context, ReadingDrawerDelegate delegate) {
		super(context);
		this.delegate = delegate;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && delegate != null) {
			delegate.readingDrawerClicked();
		}
		return true;
	}

	@Override
	public void removeAllViews() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void addAllViews(ViewGroup parent) {
		parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void bringSpotToFront() {
	}

	@Override
	public void bringTopToFront() {
	}

	@Override
	public void bringAdditionToFront() {
		bringToFront();
	}

	@Override
	public void finilize() {
	}
}
