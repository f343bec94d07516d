package com.alvovan.lib.newdrawing.creator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.alvovan.lib.utils.Utils;

/**
 * The paints of a traced outline: the page is dimmed by shadowColor, paintBM clears the dim
 * inside the outline, and the outline is a white dashed line over a dark shadow line.
 */
class DashPaintContainer {

	/**
	 * The alpha byte 0x99 dims the page to about 60%.
	 */
	int shadowColor = 0x99000000;
	Paint paintBM = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint fgShadowPaintSel = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint fgPaintSel = new Paint(Paint.ANTI_ALIAS_FLAG);

	DashPaintContainer(Context context) {
		float width = Utils.convertDpToPixel(3, context);
		// CLEAR wipes the dim back to transparent where the outline's inside is drawn.
		paintBM.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		fgShadowPaintSel.setStyle(Paint.Style.STROKE);
		// At twice the width, the shadow shows as a dark edge on each side of the white line.
		fgShadowPaintSel.setStrokeWidth(width * 2);
		fgShadowPaintSel.setColor(0x80000000);
		fgPaintSel.setStyle(Paint.Style.STROKE);
		fgPaintSel.setStrokeWidth(width);
		fgPaintSel.setColor(Color.WHITE);
		// With a 3 dp width this gives 9 dp dashes and 6 dp gaps.
		fgPaintSel.setPathEffect(new DashPathEffect(new float[] { width * 3, width * 2 }, 0));
	}
}
