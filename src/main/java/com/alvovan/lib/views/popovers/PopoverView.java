package com.alvovan.lib.views.popovers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A popover: covers its parent view, holds the given content layout next to a rect (below it, or
 * above when there is no room below) and, while dismiss-on-touch is on, closes on a touch outside
 * the content. The delegate hears before and after it shows and closes.
 */
@SuppressLint("ViewConstructor")
public class PopoverView extends RelativeLayout {

	public interface PopoverViewDelegate {
		void popoverViewWillShow(PopoverView view);

		void popoverViewDidShow(PopoverView view);

		void popoverViewWillDismiss(PopoverView view);

		void popoverViewDidDismiss(PopoverView view);
	}

	protected View popoverView;
	private PopoverViewDelegate delegate;
	private Point contentSize;
	/**
	 * On by default.
	 */
	private boolean dissmissOnTouch = true;

	public PopoverView(Context context, int layoutId) {
		super(context);
		// Inflated against this view only to get its layout params; it is not attached, so it is
		// added on the next line.
		popoverView = LayoutInflater.from(context).inflate(layoutId, this, false);
		addView(popoverView);
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		this.delegate = delegate;
	}

	public void setDissmissOnTouch(boolean dissmissOnTouch) {
		this.dissmissOnTouch = dissmissOnTouch;
	}

	public void setContentSizeForViewInPopover(Point contentSize) {
		this.contentSize = contentSize;
	}

	/**
	 * Shows the content beside originRect (in the parent's coordinates). The arrow directions, the
	 * animation flag and the last two values (callers pass -1 for the defaults) are not used.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup parent, Rect originRect, int arrowDirections, boolean animated,
			int unusedX, int unusedY) {
		if (delegate != null) {
			delegate.popoverViewWillShow(this);
		}
		// contentSize must have been set beforehand, or this throws.
		int width = contentSize.x, height = contentSize.y;
		LayoutParams params = new LayoutParams(width, height);
		// Centred on the rect, then kept inside the parent: with a 120 px content, a rect centred
		// at x=50 gives -10, which becomes 0. If the content is wider than the parent, it starts
		// at 0.
		params.leftMargin = Math.max(0, Math.min(originRect.centerX() - width / 2, parent.getWidth() - width));
		// Below the rect when it fits, or when there is no room above either; otherwise above.
		// Parent 600 high, content 300, rect 350..400: 400+300 > 600 and 350 >= 300, so the top
		// margin is 50.
		params.topMargin = originRect.bottom + height <= parent.getHeight() || originRect.top < height
				? originRect.bottom : originRect.top - height;
		popoverView.setLayoutParams(params);
		// Full size over the parent, so this view gets every touch that misses the content.
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (delegate != null) {
			delegate.popoverViewDidShow(this);
		}
	}

	public void dissmissPopover(boolean animated) {
		// Already removed: a second close does nothing and the delegate is not told twice.
		if (getParent() == null) {
			return;
		}
		if (delegate != null) {
			delegate.popoverViewWillDismiss(this);
		}
		((ViewGroup) getParent()).removeView(this);
		if (delegate != null) {
			delegate.popoverViewDidDismiss(this);
		}
	}

	/** Touches outside the content never reach the views below. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect content = new Rect();
		// The hit rect is in this view's coordinates, the same frame as the event's x and y.
		popoverView.getHitRect(content);
		if (event.getAction() == MotionEvent.ACTION_DOWN && dissmissOnTouch
				&& !content.contains((int) event.getX(), (int) event.getY())) {
			dissmissPopover(true);
		}
		// True after a dismissal as well, so the rest of that gesture stays here.
		return true;
	}
}
