package com.alvovan.lib.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours picked from a picture: the background is the commonest colour of its edges, the primary
 * the commonest colour of the picture that reads well on that background (black or white if
 * none does).
 */
public class ColorArt {

	private static final int SIZE = 16;
	private static final double MIN_CONTRAST = 4.5;

	private final int mBackgroundColor;
	private final int mPrimaryColor;

	public ColorArt(Bitmap bitmap) {
		// Counting a 16x16 copy means 256 pixels, 60 of them on the edges.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true);
		Map<Integer, Integer> edges = new HashMap<Integer, Integer>();
		Map<Integer, Integer> all = new HashMap<Integer, Integer>();
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				// Keeps each channel's top 4 bits, sets it to the middle of its bucket and forces
				// alpha opaque. 0x3A7FC2 becomes 0xFF3878C8, so close shades count as one colour.
				int color = small.getPixel(x, y) & 0xF0F0F0 | 0xFF080808;
				count(all, color);
				if (x == 0 || y == 0 || x == SIZE - 1 || y == SIZE - 1) {
					count(edges, color);
				}
			}
		}
		// A minContrast of 1 lets every edge colour compete.
		mBackgroundColor = commonest(edges, Color.WHITE, 1);
		// A light background falls back to black, a dark one to white.
		mPrimaryColor = commonest(all, luminance(mBackgroundColor) > 0.18 ? Color.BLACK : Color.WHITE,
				MIN_CONTRAST);
	}

	private static void count(Map<Integer, Integer> counts, int color) {
		Integer n = counts.get(color);
		counts.put(color, n == null ? 1 : n + 1);
	}

	/** The commonest colour with at least that contrast to the background, else the fallback. */
	private int commonest(Map<Integer, Integer> counts, int fallback, double minContrast) {
		int best = fallback;
		int bestCount = 0;
		for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
			if (entry.getValue() > bestCount
					&& (minContrast <= 1 || contrast(entry.getKey(), mBackgroundColor) >= minContrast)) {
				best = entry.getKey();
				bestCount = entry.getValue();
			}
		}
		return best;
	}

	private static double luminance(int color) {
		return 0.2126 * Math.pow(Color.red(color) / 255.0, 2.2) + 0.7152
				* Math.pow(Color.green(color) / 255.0, 2.2) + 0.0722 * Math.pow(Color.blue(color) / 255.0, 2.2);
	}

	private static double contrast(int a, int b) {
		double la = luminance(a), lb = luminance(b);
		// The ratio runs from 1 for equal colours to 21 for black against white.
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public int getPrimaryColor() {
		return mPrimaryColor;
	}
}
