/*
 * Draws a rim ring, a bar arc starting at the top, and a centred text. In progress mode the bar
 * sweeps mProgress degrees clockwise from 12 o'clock. While spinning, each draw moves a 60° bar on
 * by 10° and asks for another draw about 16 ms later, so it turns until stopSpinning or
 * setProgress clears the flag.
 */
package com.alvovan.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a bar: the bar covers the progress (0 to 360 degrees), or, while spinning, a short
 * bar goes round. A status text is drawn in the middle.
 */
public class ProgressWheel extends View {

	private static final int BAR_LENGTH = 60;
	private static final int SPIN_STEP = 10;
	private static final long FRAME_MILLIS = 16;

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private int mProgress;
	private int mSpinAngle;
	private boolean mSpinning;
	private String mText = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(8 * density);
		mRimPaint.setColor(Color.DKGRAY);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(8 * density);
		mBarPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(14 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void spin() {
		mSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		mSpinning = false;
		invalidate();
	}

	/** The bar's length in degrees, 0 to 360. */
	public void setProgress(int degrees) {
		// Setting progress ends spinning, so the next draw shows the fixed bar.
		mSpinning = false;
		mProgress = degrees;
		invalidate();
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the arc, so the oval is inset by the stroke width to keep it
		// from being clipped at the view's edges.
		float inset = mRimPaint.getStrokeWidth();
		mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		if (mSpinning) {
			// At 10° a frame of about 16 ms, a full turn takes 36 frames, about 0.6 s; the −90
			// moves the start from 3 o'clock to 12.
			mSpinAngle = (mSpinAngle + SPIN_STEP) % 360;
			canvas.drawArc(mBounds, mSpinAngle - 90, BAR_LENGTH, false, mBarPaint);
			// Each spinning draw asks for the next one, so the loop stops on the first draw after
			// mSpinning is cleared.
			postInvalidateDelayed(FRAME_MILLIS);
		} else {
			canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
		}
		// The ascent is negative, so this baseline centres the text; e.g. height 200, ascent −30
		// and descent 8 give (200 + 30 − 8) / 2 = 111.
		canvas.drawText(mText, getWidth() / 2f, (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2f,
				mTextPaint);
	}
}
