package com.alvovan.lib.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.alvovan.lib.newdrawing.shapes.drawers.PuzzleItem;

import java.util.List;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

	public static Bitmap decodeResource(Resources resources, int resId) {
		return BitmapFactory.decodeResource(resources, resId);
	}

	/**
	 * A page as it first shows: the background with each puzzle item's spot and piece (the piece
	 * on its spot in easy mode) drawn on it; items may be null.
	 */
	public static Bitmap loadBitmapFrom(Bitmap background, List items, boolean easyMode) {
		// Draws on a mutable copy, so the caller's background is never changed.
		Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
		if (items != null) {
			Canvas canvas = new Canvas(bitmap);
			// Every spot is drawn before any piece, so no spot covers a piece. Each element must
			// be a PuzzleItem, or the cast throws.
			for (Object item : items) {
				((PuzzleItem) item).drawSpotOnCanvas(canvas);
			}
			for (Object item : items) {
				((PuzzleItem) item).drawTopOnCanvas(canvas, easyMode);
			}
		}
		return bitmap;
	}
}
