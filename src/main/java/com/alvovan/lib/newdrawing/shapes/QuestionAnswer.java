package com.alvovan.lib.newdrawing.shapes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * The answer's image over the whole game view, placed at a position through the image matrix;
 * its centre is the pivot for scaling.
 */
public class QuestionAnswer extends ImageView {

	private float x, y;
	private float px, py;

	public QuestionAnswer(Context context, Bitmap image, float x, float y) {
		super(context);
		// Without MATRIX the image matrix would be ignored and the position would not show.
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(image);
		// With a null image the pivot stays at 0, 0.
		if (image != null) {
			px = image.getWidth() / 2f;
			py = image.getHeight() / 2f;
		}
		setXYPosition(x, y);
	}

	public float getPx() {
		return px;
	}

	public float getPy() {
		return py;
	}

	public float getXPosition() {
		return x;
	}

	public float getYPosition() {
		return y;
	}

	public void setXYPosition(float x, float y) {
		this.x = x;
		this.y = y;
		Matrix matrix = getImageMatrix();
		// setTranslate resets the whole matrix, so any scale that was set on it is dropped.
		matrix.setTranslate(x, y);
		setImageMatrix(matrix);
		invalidate();
	}
}
