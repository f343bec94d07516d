package com.alvovan.lib.newdrawing.shapes;

import android.content.Context;

import com.alvovan.lib.repository.model.ShapeState;

/**
 * The hole a puzzle piece leaves in the page: shown at the shape's place, it never moves.
 */
public class ShapeSpot extends ShapeStateArea {

	public ShapeSpot(Context context, ShapeState state, float scale) {
		super(context, state, state.getTopLeftPoint(), scale);
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(state.getShapeSpotBitmap());
	}

	@Override
	protected int getAreaWidth() {
		// A null bitmap gives a zero-sized area that only its exact corner point can hit.
		return state.getShapeSpotBitmap() == null ? 0 : state.getShapeSpotBitmap().getWidth();
	}

	@Override
	protected int getAreaHeight() {
		return state.getShapeSpotBitmap() == null ? 0 : state.getShapeSpotBitmap().getHeight();
	}

	@Override
	public float getXPosition() {
		// The state's offset is ignored, so the spot stays put when setXYPosition moves the state.
		return topLeft.getIntX();
	}

	@Override
	public float getYPosition() {
		return topLeft.getIntY();
	}
}
