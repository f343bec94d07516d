package com.alvovan.lib.repository.model.mutable;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.utils.graphics.GraphicsHelper;

import java.io.File;
import java.util.List;

/**
 * A shape while the creator shows it: the area of its outline on the page (its spot) in view px,
 * for hit tests and overlaps. The linked page and the tooltip live on the shape.
 */
public class MutableShapeState extends ShapeState {

	protected Region region = new Region();

	public MutableShapeState(Shape shape) {
		super(shape);
	}

	/** Builds the outline's area at this scale. */
	public void generateRegionsWithScale(float scale) {
		// Built at offset (0, 0), so the area is the spot on the page, not the moved piece.
		Path path = GraphicsHelper.generatePathFrom(points, 0, 0, scale);
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		// Replaced on each call. Until the first call the region is empty and contains nothing.
		region = new Region();
		// The clip is rounded outward so edge pixels stay in. Example: left 10.4 becomes 10 and
		// right 50.2 becomes 51.
		region.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
				(int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
	}

	public boolean backgroundContainsPoint(int x, int y) {
		return region.contains(x, y);
	}

	public boolean intersectsWithShape(ShapeState other) {
		// A copy, so this region is unchanged. op returns true when the intersection is not empty.
		// other must be a MutableShapeState, or the cast throws ClassCastException.
		return new Region(region).op(((MutableShapeState) other).region, Region.Op.INTERSECT);
	}

	public void setPoints(List<Point> points) {
		// Changes only this state's points, not the shape's. The region stays as it was until
		// generateRegionsWithScale runs again.
		this.points = points;
	}

	public boolean hasAudio() {
		String path = shape.getFilePathFirstRecording();
		// False when there is no path or the file is missing.
		return path != null && new File(path).isFile();
	}

	/** Puts the piece back at the shape's own offset from its spot. */
	public void resetTransform() {
		setTransform(shape.getTranslate().first, shape.getTranslate().second);
	}

	public void setTooltipText(String tooltipText) {
		((MutableShape) shape).setTooltipText(tooltipText);
	}

	public int getLinkedPhoto() {
		return shape.getLinkedPhoto();
	}
}
