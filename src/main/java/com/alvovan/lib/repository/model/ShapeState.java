package com.alvovan.lib.repository.model;

import android.graphics.Bitmap;

import com.alvovan.lib.utils.Polygon;

import java.util.List;

/**
 * A shape while it is played: its scaled bounding box (filled by GraphicsHelper.createPolygonFrom),
 * its outline polygon in view px, its bitmaps, whether it is answered, and its current unscaled
 * offset from the spot (starting at the shape's original translate).
 */
public class ShapeState {

	protected Shape shape;
	protected List<Point> points;
	/**
	 * Type -1 placeholders at (0, 0) until the bounds are filled.
	 */
	protected Point topLeftPoint = new Point(-1, 0, 0);
	protected Point bottomRightPoint = new Point(-1, 0, 0);
	protected Polygon polygon;
	protected Bitmap shapeBitmap;
	protected Bitmap shapeSpotBitmap;
	protected float[] translate = new float[2];
	protected boolean answered;

	public ShapeState(Shape shape) {
		this.shape = shape;
		// Shares the shape's list rather than copying it.
		this.points = shape.getPoints();
		// The offset is copied into this state's array. setTransform never changes the shape's own
		// translate, so the original can be restored.
		translate[0] = shape.getTranslate().first;
		translate[1] = shape.getTranslate().second;
	}

	public Shape getShape() {
		return shape;
	}

	public List<Point> getPoints() {
		return points;
	}

	public Point getTopLeftPoint() {
		return topLeftPoint;
	}

	public Point getBottomRightPoint() {
		return bottomRightPoint;
	}

	public Point getTopRightPoint() {
		// Built from the two stored corners; a new Point on each call.
		return new Point(-1, bottomRightPoint.getX(), topLeftPoint.getY());
	}

	public void setPolygon(Polygon polygon) {
		this.polygon = polygon;
	}

	public Bitmap getShapeBitmap() {
		return shapeBitmap;
	}

	public void setShapeBitmap(Bitmap bitmap) {
		shapeBitmap = bitmap;
	}

	public Bitmap getShapeSpotBitmap() {
		return shapeSpotBitmap;
	}

	public void setShapeSpotBitmap(Bitmap bitmap) {
		shapeSpotBitmap = bitmap;
	}

	/** Stores the current offset from the spot, in unscaled units. */
	public void setTransform(float dx, float dy) {
		translate[0] = dx;
		translate[1] = dy;
	}

	public float[] getTranslate() {
		// The live array: writing into it moves the piece.
		return translate;
	}

	/** Hit test in view px against the outline moved by the current offset times scale. */
	public boolean containsPoint(int x, int y, float scale) {
		// Example: at scale 2 with translate (10, -5), a touch at (100, 100) is tested at (80,
		// 110). It is false until a polygon is set.
		return polygon != null && polygon.contains(x - translate[0] * scale, y - translate[1] * scale);
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	/** A flat soundboard shape is drawn as a plain fill, otherwise embossed from the page. */
	public boolean isFlat() {
		return shape.flat;
	}
}
