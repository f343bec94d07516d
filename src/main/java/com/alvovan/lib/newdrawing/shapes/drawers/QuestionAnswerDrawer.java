/*
 * Builds a full-size touch view for a question plus a QuestionAnswer image view under it, both
 * added to the host. A down inside the polygon starts the right-answer sequence on the delegate's
 * tween manager, and touches outside report wrong answers. The right-answer sequence is a pulse of
 * the answer image plus a series of star events, and after it every touch and help call is
 * ignored. The help animation blinks the highlighted image until finishHelpAnimation or a right
 * answer stops it. Tweens are killed on whichever manager last started them.
 */
package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.alvovan.lib.newdrawing.shapes.QuestionAnswer;
import com.alvovan.lib.newdrawing.tween.QuestionAnswerContainer;
import com.alvovan.lib.newdrawing.tween.QuestionAnswerContainerAccessor;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.utils.Polygon;

import java.util.Random;

/**
 * A question: a touch inside the outline is the right answer, which pulses the answer image
 * (first of the pair, placed at topLeft) with stars; a touch outside is a wrong answer. The help
 * animation blinks the highlighted image (second of the pair, if any).
 */
public class QuestionAnswerDrawer extends View implements Drawer {

	public interface QuestionAnswerDrawerDelegate {
		void wrongAnswer(int xPos, int yPos, boolean touchDown);

		void rightAnswerAnimationFinished();

		void rightAnswer(int xPos);

		TweenManager getTweenManager();

		boolean shouldInteractWithQuestion();

		void rightAnswerDuringAnimation(int xPos, int yPos);
	}

	private static final int STARS = 10;

	private final Pair<Bitmap, Bitmap> answerImages;
	private final Polygon polygon;
	private final QuestionAnswer answer;
	private final QuestionAnswerContainer container;
	private QuestionAnswerDrawerDelegate delegate;
	/**
	 * The manager the last tweens were started on, so stopAnimations kills them there even if the
	 * delegate later returns another manager.
	 */
	private TweenManager runningOn;
	private boolean answered;

	public QuestionAnswerDrawer(Context context, Pair<Bitmap, Bitmap> answerImages, Point topLeft,
			Polygon polygon) {
		super(context);
		this.answerImages = answerImages;
		this.polygon = polygon;
		answer = new QuestionAnswer(context, answerImages.first, topLeft.getX(), topLeft.getY());
		// The answer stays hidden until a right answer or a help animation shows it.
		answer.setAlpha(0f);
		container = new QuestionAnswerContainer(answer);
	}

	public void setDelegate(QuestionAnswerDrawerDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (answered || delegate == null || !delegate.shouldInteractWithQuestion()) {
			return false;
		}
		int x = (int) event.getX(), y = (int) event.getY();
		// With no polygon, every touch counts as wrong.
		boolean inside = polygon != null && polygon.contains(x, y);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (inside) {
				rightAnswer(x);
			} else {
				delegate.wrongAnswer(x, y, true);
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !inside) {
			delegate.wrongAnswer(x, y, false);
		}
		// Every event is consumed while the question is active, so the view keeps receiving the
		// rest of the gesture; a lift does nothing.
		return true;
	}

	/**
	 * Plays the right-answer animation: the answer pulses while stars come out of it, then the
	 * delegate hears that it finished.
	 */
	public void rightAnswer(int xPos) {
		// Set first so that touches and help calls arriving during the animation are ignored.
		answered = true;
		delegate.rightAnswer(xPos);
		// Stops a help blink that may be running before the pulse starts.
		stopAnimations();
		runningOn = delegate.getTweenManager();
		answer.setImageBitmap(answerImages.first);
		container.setScale(1);
		answer.setAlpha(1f);
		final Random random = new Random();
		final Bitmap image = answerImages.first;
		Tween.call(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// Falls back to 1 when there is no image, because nextInt needs a positive bound,
				// so each star then comes at the answer's position.
				int w = image == null ? 1 : image.getWidth(), h = image == null ? 1 : image.getHeight();
				delegate.rightAnswerDuringAnimation((int) (answer.getXPosition() + random.nextInt(w)),
						(int) (answer.getYPosition() + random.nextInt(h)));
			}
		}).repeat(STARS - 1, 0.1f).start(runningOn);
		Tween.to(container, QuestionAnswerContainerAccessor.SCALE, 0.25f).target(1.2f).ease(Quad.INOUT)
				.repeatYoyo(3, 0).setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						delegate.rightAnswerAnimationFinished();
					}
				}).start(runningOn);
	}

	public void startHelpAnimation() {
		if (answered || delegate == null) {
			return;
		}
		stopAnimations();
		runningOn = delegate.getTweenManager();
		answer.setImageBitmap(answerImages.second != null ? answerImages.second : answerImages.first);
		answer.setAlpha(0f);
		// The image fades in and out for 0.5 s each way, with a 0.1 s pause between runs, until
		// the tweens are killed.
		Tween.to(container, QuestionAnswerContainerAccessor.ALPHA, 0.5f).target(1)
				.repeatYoyo(Tween.INFINITY, 0.1f).start(runningOn);
	}

	public void finishHelpAnimation() {
		if (answered) {
			return;
		}
		stopAnimations();
		// Puts back the first image, hidden, so a later right answer shows the right picture.
		answer.setImageBitmap(answerImages.first);
		answer.setAlpha(0f);
	}

	private void stopAnimations() {
		if (runningOn != null) {
			runningOn.killTarget(container);
		}
	}

	@Override
	public void removeAllViews() {
		if (answer.getParent() instanceof ViewGroup) {
			((ViewGroup) answer.getParent()).removeView(answer);
		}
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void addAllViews(ViewGroup parent) {
		parent.addView(answer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Added after the answer so that this touch view sits above it and receives touches first.
		parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void bringSpotToFront() {
	}

	@Override
	public void bringTopToFront() {
		answer.bringToFront();
	}

	@Override
	public void bringAdditionToFront() {
		// Keeps the touch view above the answer image, which bringTopToFront has just raised.
		bringToFront();
	}

	@Override
	public void finilize() {
		// Only the tweens are stopped here; the views are removed through removeAllViews.
		stopAnimations();
	}
}
