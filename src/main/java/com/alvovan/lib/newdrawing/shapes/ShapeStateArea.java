package com.alvovan.lib.newdrawing.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.ShapeState;

/**
 * A view over the whole game view that shows a shape's image at topLeft plus the state's offset
 * times scale; the image is placed through the image matrix.
 */
public abstract class ShapeStateArea extends ImageView {

	protected ShapeState state;
	protected float scale;
	protected Point topLeft;

	public ShapeStateArea(Context context, ShapeState state, Point topLeft, float scale) {
		super(context);
		this.state = state;
		this.topLeft = topLeft;
		this.scale = scale;
	}

	/**
	 * A shape view's alpha is the view's own: 0 hides it, 1 shows it (not ImageView's image alpha
	 * of 0 to 255).
	 */
	@Override
	public void setAlpha(int alpha) {
		// The int is used unchanged as the view's alpha.
		setAlpha((float) alpha);
	}

	protected abstract int getAreaWidth();

	protected abstract int getAreaHeight();

	/**
	 * Enlarges the hit box about its centre.
	 */
	protected float getAreaCoefficient() {
		return 1;
	}

	public boolean isPointInView(float x, float y) {
		float w = getAreaWidth(), h = getAreaHeight(), k = getAreaCoefficient();
		// The box grows evenly on all sides: with k 1.5 and w 100 it starts 25 px left of the
		// position and is 150 px wide.
		float left = getXPosition() - w * (k - 1) / 2, top = getYPosition() - h * (k - 1) / 2;
		return x >= left && x <= left + w * k && y >= top && y <= top + h * k;
	}

	public void updatePosition() {
		Matrix matrix = getImageMatrix();
		// Positions are cut to whole pixels in the matrix.
		matrix.setTranslate((int) getXPosition(), (int) getYPosition());
		setImageMatrix(matrix);
		invalidate();
	}

	public float getXPosition() {
		return topLeft.getIntX() + state.getTranslate()[0] * scale;
	}

	public float getYPosition() {
		return topLeft.getIntY() + state.getTranslate()[1] * scale;
	}

	public void setXYPosition(float x, float y) {
		// The inverse of getXPosition; the offset is kept in unscaled units. With topLeft x 100,
		// scale 2 and x 140, the offset is 20. Scale must not be 0.
		state.setTransform((x - topLeft.getIntX()) / scale, (y - topLeft.getIntY()) / scale);
		updatePosition();
	}

	public ShapeState getShapeState() {
		return state;
	}
}
