/*
 * A frame layout that hosts drawers' views over a background bitmap and drives animations from a
 * self-reposting frame runnable. While the view is attached, each frame advances the tween manager
 * and any live particles by the seconds elapsed, then redraws. Particles are drawn in
 * dispatchDraw, after the child views, so they appear above the drawers, and renderCurrentFrame
 * can leave them out when capturing a bitmap. The drawers are layered by resortViews in three
 * passes, and finilize tears down drawers, tweens and particles together.
 */
package com.alvovan.lib.newdrawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.alvovan.lib.newdrawing.particles.AnswerParticle;
import com.alvovan.lib.newdrawing.particles.DirectMotionParticle;
import com.alvovan.lib.newdrawing.shapes.ShapeTop;
import com.alvovan.lib.newdrawing.shapes.drawers.Drawer;
import com.alvovan.lib.newdrawing.shapes.drawers.PuzzleItem;
import com.alvovan.lib.newdrawing.tween.ImageViewContainer;
import com.alvovan.lib.newdrawing.tween.ImageViewContainerAccessor;
import com.alvovan.lib.newdrawing.tween.ShapeAreaContainer;
import com.alvovan.lib.newdrawing.tween.ShapeAreaContainerAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The game's drawing surface: a background image, drawers that add views of their own, tweens
 * run on a frame loop (deltas in seconds) while attached, and particles drawn above everything.
 */
public abstract class GameBaseView extends FrameLayout {

	private static final long FRAME_MS = 16;

	protected TweenManager tweenManager = new TweenManager();
	protected List<Drawer> mShapeDrawers = new ArrayList<Drawer>();

	private Bitmap backgroundImage;
	private final List<AnswerParticle> answerParticles = new ArrayList<AnswerParticle>();
	private final List<DirectMotionParticle> balloonParticles = new ArrayList<DirectMotionParticle>();
	private boolean particlesPaused;
	private boolean skipParticles;
	private final Paint particlePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private long lastFrameTime;

	/**
	 * Frame step: 16 ms after the last frame gives 0.016 seconds. The runnable posts itself again,
	 * so the loop runs until the frame callback is removed.
	 */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			float seconds = (now - lastFrameTime) / 1000f;
			lastFrameTime = now;
			tweenManager.update(seconds);
			// While particles are paused, tweens still advance; particles simply stay where they
			// are.
			if (!particlesPaused) {
				updateParticles(seconds);
			}
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	/**
	 * Touches on the view itself go to the subclass's listener.
	 */
	public static abstract class GameOnTouchListener implements View.OnTouchListener {
		public float pathScale = 1, imageScale = 1;
	}

	public GameBaseView(Context context) {
		super(context);
		setup();
	}

	public GameBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public GameBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	/**
	 * Registers the accessors of the tween targets that the drawers animate.
	 */
	protected void setup() {
		// FrameLayout skips onDraw by default, and the background is drawn there.
		setWillNotDraw(false);
		Tween.registerAccessor(ShapeAreaContainer.class, new ShapeAreaContainerAccessor());
		Tween.registerAccessor(ImageViewContainer.class, new ImageViewContainerAccessor());
	}

	protected abstract GameOnTouchListener getTocuhListener();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		GameOnTouchListener touchListener = getTocuhListener();
		// With no listener, the touch is not consumed and passes to views below.
		return touchListener != null && touchListener.onTouch(this, event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resetting the clock keeps the first delta after attaching from counting the time the
		// view was detached.
		lastFrameTime = SystemClock.uptimeMillis();
		// Removing first prevents two loops from running if the view is attached again while a
		// frame is still posted.
		removeCallbacks(frame);
		postDelayed(frame, FRAME_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	public void finilize() {
		// Only the frame loop stops here; attaching the view again starts it anew.
		removeCallbacks(frame);
		removeAllDrawers();
		tweenManager.killAll();
		answerParticles.clear();
		balloonParticles.clear();
	}

	public void addDrawer(Drawer drawer) {
		mShapeDrawers.add(drawer);
		drawer.addAllViews(this);
		// Relayers every drawer so that the new drawer's views join the three layering passes.
		resortViews();
	}

	public void removeDrawer(Drawer drawer) {
		mShapeDrawers.remove(drawer);
		drawer.removeAllViews();
		drawer.finilize();
	}

	public void removeAllDrawers() {
		// Iterates over a copy because removeDrawer removes entries from mShapeDrawers.
		for (Drawer drawer : new ArrayList<Drawer>(mShapeDrawers)) {
			removeDrawer(drawer);
		}
	}

	/**
	 * Layers the drawers' views: every spot, then every top, then every addition.
	 */
	protected void resortViews() {
		// Each bringToFront lifts a view above all views before it, so the later passes end on
		// top: additions over tops over spots.
		for (Drawer drawer : mShapeDrawers) {
			drawer.bringSpotToFront();
		}
		for (Drawer drawer : mShapeDrawers) {
			drawer.bringTopToFront();
		}
		for (Drawer drawer : mShapeDrawers) {
			drawer.bringAdditionToFront();
		}
	}

	public void setBackgroundImage(Bitmap bitmap) {
		backgroundImage = bitmap;
		invalidate();
	}

	public Bitmap getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * The view as it shows now (background and drawers), drawn into a new bitmap; particles are
	 * left out when withoutParticles is set.
	 */
	public Bitmap renderCurrentFrame(boolean withoutParticles) {
		// Uses at least 1×1 because createBitmap rejects a zero size before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		skipParticles = withoutParticles;
		try {
			draw(new Canvas(bitmap));
		} finally {
			// The flag is reset even if drawing throws, so later frames still draw particles.
			skipParticles = false;
		}
		return bitmap;
	}

	/**
	 * Shows where a piece belongs: after delay milliseconds it flies from its spot to its place.
	 */
	public void runPuzzleHelpAnimation(PuzzleItem puzzle, float delay) {
		final ShapeTop top = puzzle.getTop();
		// The piece ignores touches while it flies and is enabled again by the tween's completion
		// callback.
		top.setEnabled(false);
		// The delay is converted to the tween engine's seconds: 500 ms becomes 0.5 s.
		Tween.to(new ShapeAreaContainer(top), ShapeAreaContainerAccessor.POSITION_XY, 0.8f)
				.target(top.getOriginalXPosition(), top.getOriginalYPosition())
				.delay(delay / 1000f).ease(Quad.INOUT)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						top.setEnabled(true);
					}
				}).start(tweenManager);
	}

	/**
	 * A piece just added in the creator flies from its spot to its place beside it.
	 */
	public void runPuzzleInitAnimation(PuzzleItem puzzle) {
		runPuzzleHelpAnimation(puzzle, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (backgroundImage != null) {
			// Drawn after super.onDraw, which means over any background drawable but under the
			// child views.
			canvas.drawBitmap(backgroundImage, 0, 0, null);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (skipParticles) {
			return;
		}
		// Balloons are drawn first, so answer particles appear above them.
		for (DirectMotionParticle particle : balloonParticles) {
			particle.draw(canvas, particlePaint, getWidth(), getHeight());
		}
		for (AnswerParticle particle : answerParticles) {
			particle.draw(canvas, particlePaint);
		}
	}

	private void updateParticles(float seconds) {
		for (Iterator<AnswerParticle> it = answerParticles.iterator(); it.hasNext();) {
			// A particle whose update returns false has finished and is removed.
			if (!it.next().update(seconds)) {
				it.remove();
			}
		}
		for (Iterator<DirectMotionParticle> it = balloonParticles.iterator(); it.hasNext();) {
			if (!it.next().update(seconds)) {
				it.remove();
			}
		}
	}

	protected void addAnswerParticle(AnswerParticle particle) {
		answerParticles.add(particle);
	}

	protected void addBaloonParticle(DirectMotionParticle particle) {
		balloonParticles.add(particle);
	}

	protected boolean isParticlesPaused() {
		return particlesPaused;
	}

	protected void pauseParticles() {
		particlesPaused = true;
	}

	protected void resumeParticles() {
		particlesPaused = false;
	}
}
