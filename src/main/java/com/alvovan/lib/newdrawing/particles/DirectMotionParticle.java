package com.alvovan.lib.newdrawing.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * A balloon: rises straight from below the bottom edge to above the top edge in a set time,
 * swinging between two angles on its way.
 */
public class DirectMotionParticle {

	private final Bitmap image;
	private Integer xPos;
	private float xFraction;
	private float fromDeg, toDeg;
	private float time = 5; // seconds to cross the view
	private float progress;

	public DirectMotionParticle(Bitmap image, Context context) {
		this.image = image;
	}

	/**
	 * Starts below the bottom edge at xPos, or at a random x when it is null.
	 */
	public void appearFromBottom(Integer xPos) {
		this.xPos = xPos;
		// A fraction is drawn even when xPos is given; it is used only while xPos is null.
		this.xFraction = new Random().nextFloat();
		progress = 0;
	}

	public void rotate(float fromDeg, float toDeg) {
		this.fromDeg = fromDeg;
		this.toDeg = toDeg;
	}

	public void setTime(float seconds) {
		this.time = seconds;
	}

	/**
	 * Moves the balloon on by the given seconds; false once it has left the view.
	 */
	public boolean update(float seconds) {
		// A time of 0 or less ends the balloon on its next update.
		progress += time > 0 ? seconds / time : 1;
		return progress < 1;
	}

	public void draw(Canvas canvas, Paint paint, int width, int height) {
		if (image == null) {
			return;
		}
		// A random x keeps the whole image within the width.
		float x = xPos != null ? xPos : xFraction * (width - image.getWidth());
		// Progress 0 puts the top edge at the bottom of the view; progress 1 puts it one image
		// height above the top.
		float y = height - progress * (height + image.getHeight());
		// One full swing from fromDeg to toDeg and back per crossing.
		float swing = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * progress));
		canvas.save();
		// Swings about the image's top centre.
		canvas.rotate(fromDeg + (toDeg - fromDeg) * swing, x + image.getWidth() / 2f, y);
		// Full alpha again, since the same paint is left faded by the answer particles.
		paint.setAlpha(255);
		canvas.drawBitmap(image, x, y, paint);
		canvas.restore();
	}
}
