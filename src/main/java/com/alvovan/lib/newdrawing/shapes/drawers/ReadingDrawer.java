package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A clear cover over the whole game view that takes every touch: a tap tells the delegate; with
 * no delegate it only blocks the view.
 */
public class ReadingDrawer extends ViewDrawer {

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
		// Only the finger's lift counts as a tap, so one touch calls the delegate at most once.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && delegate != null) {
			delegate.readingDrawerClicked();
		}
		// True even with no delegate, so no touch ever reaches the views below.
		return true;
	}
}
