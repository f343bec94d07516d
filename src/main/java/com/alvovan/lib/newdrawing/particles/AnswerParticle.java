package com.alvovan.lib.newdrawing.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * A sprite emitted at a touch point: it drifts away in a random direction, shrinking and fading
 * out over its life.
 */
public class AnswerParticle {

	private static final float LIFE = 0.8f; // seconds
	private static final Random RANDOM = new Random();

	private final Bitmap image;
	private float x, y;
	private final float vx, vy;
	private float age;

	public AnswerParticle(Bitmap image, Context context, int x, int y) {
		this.image = image;
		this.x = x;
		this.y = y;
		// 40 to 119 dp a second, turned into pixels by the screen density.
		float speed = (40 + RANDOM.nextInt(80)) * context.getResources().getDisplayMetrics().density;
		double angle = RANDOM.nextDouble() * 2 * Math.PI;
		vx = (float) (Math.cos(angle) * speed);
		vy = (float) (Math.sin(angle) * speed);
	}

	/**
	 * Moves the particle on by the given seconds; false once it has died.
	 */
	public boolean update(float seconds) {
		age += seconds;
		x += vx * seconds;
		y += vy * seconds;
		// Dies 0.8 s after it was made, counting only the time it was updated.
		return age < LIFE;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (image == null) {
			return;
		}
		// left runs from 1 to 0. At age 0.4 s, left is 0.5, the scale 0.75 and the alpha 127.
		float left = 1 - Math.min(age / LIFE, 1);
		canvas.save();
		canvas.translate(x, y);
		canvas.scale(0.5f + left / 2, 0.5f + left / 2);
		paint.setAlpha((int) (255 * left));
		// Centred on x, y.
		canvas.drawBitmap(image, -image.getWidth() / 2f, -image.getHeight() / 2f, paint);
		canvas.restore();
	}
}
