/*
 * Screen measures and bitmap scaling: dp to px and px to sp from the display metrics, the
 * screen-size class from the configuration's screenLayout, and resizing a bitmap by a factor.
 */
package com.alvovan.lib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Screen and bitmap helpers.
 */
public class Utils {

	public static Bitmap resizedBitmapToScale(Bitmap bitmap, float scale) {
		// Each side is rounded and kept at least 1 px; e.g. 3×200 at scale 0.1 gives 0.3 and 20,
		// so 1×20.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static float convertDpToPixel(float dp, Context context) {
		// Example: at 480 dpi, 10 dp is 10 × 480 / 160 = 30 px.
		return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	private static int screenSize(Context context) {
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isLargeScreen(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isExtraLargeScreen(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isScreenLargerThanNormal(Context context) {
		// The size constants rise from small to xlarge, so this is true for large and xlarge
		// screens.
		return screenSize(context) > Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public static float pixelsToSp(Context context, float px) {
		// scaledDensity includes the user's font scale, so the result follows their text size
		// setting.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
