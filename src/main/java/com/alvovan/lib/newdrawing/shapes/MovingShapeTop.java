package com.alvovan.lib.newdrawing.shapes;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.lib.repository.model.ShapeState;

/**
 * A puzzle piece the finger drags; dropped near its spot it counts as placed.
 */
public class MovingShapeTop extends ShapeTop {

	/** How far from its spot, in dp, a dropped piece still counts as placed. */
	private static final float DROP_TOLERANCE_DP = 40;

	public interface MovingShapeTopDelegate {
		void topStartMoving(MovingShapeTop top);

		void topEndMoving(MovingShapeTop top, boolean isValidPuzzle);
	}

	private MovingShapeTopDelegate movingDelegate;

	public MovingShapeTop(Context context, ShapeState state, float scale) {
		super(context, state, scale);
	}

	public void setMovingDelegate(MovingShapeTopDelegate delegate) {
		this.movingDelegate = delegate;
	}

	/**
	 * Called from ShapeTop's constructor, so the listener keeps its own drag state.
	 */
	@Override
	protected OnTouchListener getOnTouchListener() {
		return new OnTouchListener() {
			private boolean dragging;
			private float dx, dy;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disabled pieces, such as one in its help flight, and placed pieces ignore
				// touches.
				if (!isEnabled() || state.isAnswered()) {
					return false;
				}
				float x = event.getX(), y = event.getY();
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// A down outside the piece is left for other views.
					if (!isPointInView(x, y)) {
						return false;
					}
					dragging = true;
					// The grab offset keeps the same point of the piece under the finger.
					dx = x - getXPosition();
					dy = y - getYPosition();
					if (movingDelegate != null) {
						movingDelegate.topStartMoving(MovingShapeTop.this);
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					if (dragging) {
						setXYPosition(x - dx, y - dy);
					}
					// Moves are taken only during this piece's own drag.
					return dragging;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (!dragging) {
						return false;
					}
					dragging = false;
					// A cancel counts as a drop too. The distance is checked only here, on
					// release.
					boolean valid = isOnSpot();
					// Marked before reporting, since the board counts answered pieces at once.
					state.setAnswered(valid);
					if (movingDelegate != null) {
						movingDelegate.topEndMoving(MovingShapeTop.this, valid);
					}
					return true;
				default:
					return dragging;
				}
			}
		};
	}

	private boolean isOnSpot() {
		float tolerance = DROP_TOLERANCE_DP * getResources().getDisplayMetrics().density;
		// The distance is measured in x plus y. At density 2 the tolerance is 80 px, so a drop 50
		// px right and 20 px down (70) counts as placed.
		return Math.abs(getXPosition() - topLeft.getIntX())
				+ Math.abs(getYPosition() - topLeft.getIntY()) <= tolerance;
	}
}
