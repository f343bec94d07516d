package com.alvovan.lib.utils.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Pair;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.utils.Polygon;
import com.alvovan.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Outlines and the images cut along them. Points are unscaled; pathScale turns them into view px.
 * Every image is the size of the scaled bounding box (topLeft to bottomRight), the outline drawn
 * relative to topLeft.
 */
public class GraphicsHelper {

	/**
	 * Each quadratic segment becomes 8 straight edges in hit tests and bounding boxes.
	 */
	private static final int QUAD_STEPS = 8;
	private static final int SPOT_COLOR = 0xB0202020;
	private static final int SHADOW_COLOR = 0x80000000;

	/** The scaled outline as closed rings of vertices, quads flattened. */
	private static List<float[]> rings(List<Point> points, float scale) {
		List<float[]> rings = new ArrayList<float[]>();
		List<Float> ring = new ArrayList<Float>();
		// A quad before any other point starts from (0, 0).
		float lastX = 0, lastY = 0;
		for (Point p : points) {
			// MOVE_TO and CLOSE both end the current ring. CLOSE adds no vertex, since rings close
			// on themselves.
			if (p.getType() == Point.POINT_MOVE_TO || p.getType() == Point.POINT_CLOSE) {
				addRing(rings, ring);
				ring = new ArrayList<Float>();
				if (p.getType() == Point.POINT_CLOSE) {
					continue;
				}
			}
			// For QUAD_TO, (x, y) is the control point and CP1 the end point, as in
			// generatePathFrom's quadTo.
			if (p.getType() == Point.POINT_QUAD_TO) {
				// t starts at 1/8, since t = 0 is the previous vertex already in the ring, and
				// ends exactly on the end point. At t = 0.5 the point is 0.25·last + 0.5·control +
				// 0.25·end.
				for (int i = 1; i <= QUAD_STEPS; i++) {
					float t = (float) i / QUAD_STEPS, u = 1 - t;
					ring.add(u * u * lastX + 2 * u * t * p.getX() + t * t * p.getCP1X());
					ring.add(u * u * lastY + 2 * u * t * p.getY() + t * t * p.getCP1Y());
				}
				// The next segment starts from this quad's end point.
				lastX = p.getCP1X();
				lastY = p.getCP1Y();
			} else {
				ring.add(p.getX());
				ring.add(p.getY());
				lastX = p.getX();
				lastY = p.getY();
			}
		}
		addRing(rings, ring);
		// Scaling after flattening gives the same vertices as flattening scaled points, since the
		// curve formula is affine.
		for (float[] r : rings) {
			for (int i = 0; i < r.length; i++) {
				r[i] *= scale;
			}
		}
		return rings;
	}

	private static void addRing(List<float[]> rings, List<Float> ring) {
		// Back-to-back MOVE_TO or CLOSE points would give empty rings, so those are dropped.
		if (ring.isEmpty()) {
			return;
		}
		float[] r = new float[ring.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = ring.get(i);
		}
		rings.add(r);
	}

	private static void boundingBox(List<float[]> rings, Point topLeft, Point bottomRight) {
		// -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (float[] r : rings) {
			for (int i = 0; i < r.length; i += 2) {
				minX = Math.min(minX, r[i]);
				maxX = Math.max(maxX, r[i]);
				minY = Math.min(minY, r[i + 1]);
				maxY = Math.max(maxY, r[i + 1]);
			}
		}
		// An outline without points gives a zero box at the origin instead of the MAX/-MAX
		// sentinels.
		if (rings.isEmpty()) {
			minX = minY = maxX = maxY = 0;
		}
		topLeft.set(minX, minY);
		bottomRight.set(maxX, maxY);
	}

	/** Fills topLeft and bottomRight with the scaled bounding box of the outline. */
	public static void calculatePointsFrom(List<Point> points, Point topLeft, Point bottomRight, float pathScale) {
		boundingBox(rings(points, pathScale), topLeft, bottomRight);
	}

	/** The scaled outline for hit testing; fills topLeft and bottomRight with its bounding box. */
	public static Polygon createPolygonFrom(List<Point> points, Point topLeft, Point bottomRight, float scale) {
		List<float[]> rings = rings(points, scale);
		boundingBox(rings, topLeft, bottomRight);
		return new Polygon(rings);
	}

	/** The outline as a Path, scaled and then moved by the offset. */
	public static Path generatePathFrom(List<Point> points, float offsetX, float offsetY, float scale) {
		// Each point is scaled before the offset is added. Callers pass -topLeft, which is already
		// scaled, e.g. x 100 at scale 2 with topLeft 150 lands at 50.
		Path path = new Path();
		for (Point p : points) {
			float x = p.getX() * scale + offsetX, y = p.getY() * scale + offsetY;
			if (p.getType() == Point.POINT_MOVE_TO) {
				path.moveTo(x, y);
			} else if (p.getType() == Point.POINT_LINE_TO) {
				path.lineTo(x, y);
			} else if (p.getType() == Point.POINT_QUAD_TO) {
				path.quadTo(x, y, p.getCP1X() * scale + offsetX, p.getCP1Y() * scale + offsetY);
			} else if (p.getType() == Point.POINT_CLOSE) {
				path.close();
			}
		}
		return path;
	}

	private static Bitmap boxBitmap(Point topLeft, Point bottomRight, int extra) {
		// ceil keeps a fractional edge from being cut off, e.g. 10.2 becomes 11. The minimum of 1
		// px avoids createBitmap throwing on 0. extra is added afterwards to make room for a
		// shadow offset.
		int width = Math.max(1, (int) Math.ceil(bottomRight.getX() - topLeft.getX())) + extra;
		int height = Math.max(1, (int) Math.ceil(bottomRight.getY() - topLeft.getY())) + extra;
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	private static Paint fill(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		return paint;
	}

	private static Paint stroke(int color, float width) {
		Paint paint = fill(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		return paint;
	}

	/**
	 * Draws on the canvas the source, scaled by sourceScale, inside the outline; the canvas is at
	 * the box's origin.
	 */
	private static void cut(Canvas canvas, Bitmap source, Path path, Point topLeft, float sourceScale) {
		// The outline is filled opaque first. SRC_IN then keeps source pixels only where the
		// bitmap already has alpha, so drawing the source first would fill the whole box.
		canvas.drawPath(path, fill(Color.BLACK));
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// save/restore leaves the canvas untransformed for the caller.
		canvas.save();
		// Translate then scale puts source x at x·sourceScale − topLeft.x. E.g. scale 0.5 with
		// topLeft.x 40 puts source x 200 at 60.
		canvas.translate(-topLeft.getX(), -topLeft.getY());
		canvas.scale(sourceScale, sourceScale);
		canvas.drawBitmap(source, 0, 0, paint);
		canvas.restore();
	}

	/**
	 * The question's answer: first the background inside the outline, second the same with a
	 * highlighted edge; null when the page has no question outline.
	 */
	public static Pair<Bitmap, Bitmap> createAnswerImageFrom(Context context, Bitmap background, List<Point> path,
			float pathScale, Point topLeft, Point bottomRight) {
		// Callers must handle null.
		if (path == null || path.isEmpty()) {
			return null;
		}
		Path outline = generatePathFrom(path, -topLeft.getX(), -topLeft.getY(), pathScale);
		Bitmap answer = boxBitmap(topLeft, bottomRight, 0);
		// Scale 1 assumes the background is already in the view px that pathScale produces.
		cut(new Canvas(answer), background, outline, topLeft, 1);
		// Copied before stroking, so the first image keeps no edge. The stroke is centred on the
		// outline, so its outer half can fall past the box edge.
		Bitmap highlighted = answer.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(highlighted).drawPath(outline, stroke(Color.WHITE, Utils.convertDpToPixel(3, context)));
		return new Pair<Bitmap, Bitmap>(answer, highlighted);
	}

	/** A flat soundboard shape: the outline filled in translucent white with a white edge. */
	public static Bitmap createAnswerImageFromState(ShapeState state, float pathScale) {
		Point topLeft = state.getTopLeftPoint();
		Bitmap bitmap = boxBitmap(topLeft, state.getBottomRightPoint(), 0);
		Canvas canvas = new Canvas(bitmap);
		Path outline = generatePathFrom(state.getPoints(), -topLeft.getX(), -topLeft.getY(), pathScale);
		canvas.drawPath(outline, fill(0x80FFFFFF));
		// The edge scales with pathScale, unlike the dp widths used by the creator images.
		canvas.drawPath(outline, stroke(Color.WHITE, 2 * pathScale));
		return bitmap;
	}

	/** An embossed soundboard shape: the background inside the outline over its shadow. */
	public static Bitmap createEmbossAnswerImageFromState(ShapeState state, float pathScale, int pxOffset,
			Bitmap background) {
		Point topLeft = state.getTopLeftPoint();
		// pxOffset extra pixels leave room for the shadow, which sits pxOffset right of and below
		// the outline.
		Bitmap bitmap = boxBitmap(topLeft, state.getBottomRightPoint(), pxOffset);
		Canvas canvas = new Canvas(bitmap);
		Path outline = generatePathFrom(state.getPoints(), -topLeft.getX(), -topLeft.getY(), pathScale);
		Path shadow = generatePathFrom(state.getPoints(), pxOffset - topLeft.getX(), pxOffset - topLeft.getY(),
				pathScale);
		// The shadow goes down first and the cut image over it at the origin, so the shadow shows
		// only right of and below the shape.
		canvas.drawPath(shadow, fill(SHADOW_COLOR));
		Bitmap top = boxBitmap(topLeft, state.getBottomRightPoint(), 0);
		cut(new Canvas(top), background, outline, topLeft, 1);
		canvas.drawBitmap(top, 0, 0, null);
		return bitmap;
	}

	/** first: the spot, the outline filled dark; second: the piece, the page inside the outline. */
	public static Pair<Bitmap, Bitmap> puzzleImagesFrom(Bitmap original, List<Point> points, Point topLeft,
			Point bottomRight, float pathScale, float imageScale) {
		Path outline = generatePathFrom(points, -topLeft.getX(), -topLeft.getY(), pathScale);
		Bitmap spot = boxBitmap(topLeft, bottomRight, 0);
		new Canvas(spot).drawPath(outline, fill(SPOT_COLOR));
		Bitmap piece = boxBitmap(topLeft, bottomRight, 0);
		// imageScale maps the original's pixels into the box's view px.
		cut(new Canvas(piece), original, outline, topLeft, imageScale);
		return new Pair<Bitmap, Bitmap>(spot, piece);
	}

	/** As puzzleImagesFrom, with a shaded edge on the piece and a light edge on the spot. */
	public static Pair<Bitmap, Bitmap> puzzle3DImagesFrom(Bitmap original, List<Point> points, Point topLeft,
			Point bottomRight, float pathScale, float imageScale) {
		Pair<Bitmap, Bitmap> images = puzzleImagesFrom(original, points, topLeft, bottomRight, pathScale, imageScale);
		Path outline = generatePathFrom(points, -topLeft.getX(), -topLeft.getY(), pathScale);
		// first is the spot and gets the light edge; second is the piece and gets the shaded edge.
		new Canvas(images.first).drawPath(outline, stroke(0x80FFFFFF, 2 * pathScale));
		new Canvas(images.second).drawPath(outline, stroke(SHADOW_COLOR, 2 * pathScale));
		return images;
	}

	/** The page inside the outline, the size of its bounding box. */
	public static Bitmap thumbImageFrom(Bitmap background, List<Point> points, Point topLeft, Point bottomRight,
			float pathScale, float imageScale) {
		// The spot image is built as well and dropped.
		return puzzleImagesFrom(background, points, topLeft, bottomRight, pathScale, imageScale).second;
	}

	/** As puzzleImagesFrom, with a white edge on the piece so the creator sees it. */
	public static Pair<Bitmap, Bitmap> puzzleCreatorImagesFrom(Bitmap background, List<Point> points, Point topLeft,
			Point bottomRight, float pathScale, float imageScale, Context context) {
		Pair<Bitmap, Bitmap> images = puzzleImagesFrom(background, points, topLeft, bottomRight, pathScale, imageScale);
		Path outline = generatePathFrom(points, -topLeft.getX(), -topLeft.getY(), pathScale);
		new Canvas(images.second).drawPath(outline, stroke(Color.WHITE, Utils.convertDpToPixel(2, context)));
		return images;
	}

	/** A soundboard shape in the creator: the page inside the outline, lightened, with a white edge. */
	public static Bitmap soundboardCreatorImagesFrom(Bitmap background, List<Point> points, Point topLeft,
			Point bottomRight, float pathScale, float imageScale, Context context) {
		// The piece is a fresh mutable bitmap, so it can be drawn on here.
		Bitmap image = thumbImageFrom(background, points, topLeft, bottomRight, pathScale, imageScale);
		Path outline = generatePathFrom(points, -topLeft.getX(), -topLeft.getY(), pathScale);
		Canvas canvas = new Canvas(image);
		canvas.drawPath(outline, fill(0x40FFFFFF));
		canvas.drawPath(outline, stroke(Color.WHITE, Utils.convertDpToPixel(2, context)));
		return image;
	}
}
