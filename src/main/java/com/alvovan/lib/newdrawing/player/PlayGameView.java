/*
 * Shows a game's questions one after another in an Android view, driven by a GamePlayer that it
 * observes. On PRE_SETUP it starts preparing the next GameGraphicsState in the background. On
 * SETUP a waiting thread polls until that state is ready, then on the UI thread swaps it into
 * graphicsState and runs a TransitionDrawer, and transitionFinished restores the background, shows
 * puzzles and fades in the result. The question, puzzle and sound boards report user actions
 * through delegates that forward them to the PlayGameViewListener. A Handler adds a balloon
 * particle every second, and the balloon bitmaps are resized once in the background to suit the
 * view height.
 */
package com.alvovan.lib.newdrawing.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.alvovan.lib.R;
import com.alvovan.lib.newdrawing.GameBaseView;
import com.alvovan.lib.newdrawing.particles.AnswerParticle;
import com.alvovan.lib.newdrawing.particles.DirectMotionParticle;
import com.alvovan.lib.newdrawing.shapes.drawers.Drawer;
import com.alvovan.lib.newdrawing.shapes.drawers.PuzzleItem;
import com.alvovan.lib.newdrawing.shapes.drawers.Puzzleboard;
import com.alvovan.lib.newdrawing.shapes.drawers.QuestionAnswerDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.ReadingDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.ResultDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.Soundboard;
import com.alvovan.lib.newdrawing.shapes.drawers.TooltipDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.TransitionDrawer;
import com.alvovan.lib.newdrawing.tween.QuestionAnswerContainer;
import com.alvovan.lib.newdrawing.tween.QuestionAnswerContainerAccessor;
import com.alvovan.lib.newdrawing.tween.ShapeAreaContainer;
import com.alvovan.lib.newdrawing.tween.ShapeAreaContainerAccessor;
import com.alvovan.lib.newdrawing.tween.ViewContainer;
import com.alvovan.lib.newdrawing.tween.ViewContainerAccessor;
import com.alvovan.lib.player.GamePlayer;
import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.utils.ImageUtils;
import com.alvovan.lib.utils.Utils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Observes the GamePlayer and acts as delegate for the transition and puzzle drawers, so game
 * state changes come in through update and user actions go out through listener.
 */
public class PlayGameView extends GameBaseView implements Observer,
		TransitionDrawer.TransitionDrawerDelegate, Puzzleboard.PuzzleboardDelegate{
	private static final String TAG = "PlayGameView";

	/**
	 * Target ratio of view height to balloon bitmap height, so a scaled balloon is about a quarter
	 * of the view height.
	 */
	private static final float BEST_RATIO = 4F;

	/**
	 * shouldShowTransition and shouldProcessEvent are queries the view asks the player; the other
	 * methods report events back to it.
	 */
	public interface PlayGameViewListener {
		boolean shouldShowTransition();

		void transitionStarted();

		void transitionFinished();

		void currentQuestionRightAnswerAnimationStarted();

		void currentQuestionHelpAnimationStarted();

		void currentQuestionWrongAnswered();

		void currentQuestionAnswered();

		boolean shouldProcessEvent();

		void shapeTapped(ShapeState shape, Float lastDuration);

		void puzzleReleased(boolean success, boolean last);

		void puzzleCompleted();

		void puzzleAudioPlayed();
	}

	private Bitmap rightAnswerBmp, wrongAnswerBmp;

	private PlayGameViewListener listener;

	// Transition
	private TransitionDrawer transitionDrawer;
	/**
	 * Stays the same object for the view's life; each transition moves a prepared state's content
	 * into it through swapGraphicsStates.
	 */
	private GameGraphicsState graphicsState = new GameGraphicsState();

	/**
	 * Cleared on the first transitionFinished, so the foreground is removed only once.
	 */
	private boolean shouldResetForeground = true;

	/**
	 * Set on the first question setup, which runs only after the size check, so the resize sees a
	 * real view height.
	 */
	private boolean baloonsResized = false;

	/**
	 * Created lazily by showLoadingProgressDialog and dismissed and nulled on the next
	 * transitionFinished, so a later call can show a new dialog.
	 */
	private ProgressDialog loadingPD;
	private Bitmap particleImage1, particleImage2, particleImage3, particleImage4;
	private Handler frontParticleHandler = new Handler();
	private Runnable particleAddFrontRunnable = new Runnable() {
		@Override
		public void run() {
			// Re-posts itself before checking the pause flag, so the one-second cycle keeps
			// running while particles are paused and only the balloon is skipped.
			frontParticleHandler.postDelayed(this, 1000);
			if (!isParticlesPaused()) {
				placeBalloonAtX(null);
			}
		}

	};

	public PlayGameView(Context context) {
		super(context);
	}

	public PlayGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayGameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void setup() {
		super.setup();
		setupParticleSystemView();
		// Tween.to needs an accessor registered for each container type it animates.
		Tween.registerAccessor(QuestionAnswerContainer.class,
				new QuestionAnswerContainerAccessor());
		Tween.registerAccessor(ViewContainer.class, new ViewContainerAccessor());
	}

	/**
	 * Unsubscribes from the previous player first, so the old player no longer drives this view;
	 * passing null only detaches, as finilize does.
	 */
	public void setGamePlayer(GamePlayer gamePlayer) {
		if (listener instanceof Observable) {
			((Observable) listener).deleteObserver(this);
		}
		listener = gamePlayer;
		if (listener != null) {
			gamePlayer.addObserver(this);
		}
	}

	/**
	 * Detaches first so no more state changes arrive, then interrupts any waiting setup thread.
	 * Balloons cannot be emitted again afterwards because stopEmittingBaloons drops the handler.
	 */
	@Override
	public void finilize() {
		setGamePlayer(null);
		cancelSetupIfNeeded();
		stopEmittingBaloons();
		super.finilize();
	}

	/**
	 * Validates input, then starts async preparation whose result is picked up by the thread
	 * started on SETUP.
	 */
	private void setupCurrentQuestion(Pair<Bitmap, Point> bitmapPointPair,
			final List<Point> currentPath, boolean isRetina, Action action) {

		// The photo image is requested at the view's width and height, so the view must be laid
		// out first.
		if (getWidth() == 0 || getHeight() == 0) {
			throw new IllegalStateException("View has zero size");
		}
		if (currentPath == null) {
			throw new IllegalArgumentException("You must provide non null currentPath");
		}
		if (bitmapPointPair == null) {
			throw new IllegalArgumentException("You must provide non null bitmap");
		}
		Log.d(TAG, "PlayGameView setupCurrentQuestion");

		// Cleared so that a SETUP waiting thread waits for this preparation and does not pick up
		// an earlier one.
		nextQuestionState = null;

		if (!baloonsResized) {
			baloonsResized = true;
			resizeBalloons();
		}

		GameGraphicsState.OnPreparedListener onPreparedListener = new GameGraphicsState.OnPreparedListener() {

			@Override
			public void onPrepeared(GameGraphicsState prepearedState) {
				Log.d(TAG, "PlayGameView nextQuestionState received");
				nextQuestionState = prepearedState;
			}
		};

		GameGraphicsState.prepareStateAsync(onPreparedListener,
				bitmapPointPair, currentPath, this, isRetina, action);
	}

	/**
	 * Shows at most one dialog at a time; repeat calls do nothing until a transition finishes.
	 */
	public void showLoadingProgressDialog() {
		if (loadingPD == null) {
			loadingPD = new ProgressDialog(getContext());
			loadingPD.setMessage("Loading...");
			loadingPD.show();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof GamePlayer) {
			GamePlayer gamePlayer = (GamePlayer) observable;
			// Only a GamePlayer is handled, and it is dispatched on its current state rather than
			// on the data argument.
			switch (gamePlayer.getCurrentState()) {
			case SETUP:
				Log.d(TAG, "PlayGameView SETUP");
				// Cancels any earlier waiting thread, so only one thread waits for the prepared
				// state.
				cancelSetupIfNeeded();
				setupWaitingThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Kept so the UI-thread step can check it is still the current setup and
						// not one cancelled after the wait ended.
						final Thread waiting = Thread.currentThread();
						// Polls every 30 ms until the async preparation from PRE_SETUP has stored
						// a state; an interrupt from cancelSetupIfNeeded ends the wait.
						while (nextQuestionState == null) {
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								return;
							}
						}
						((Activity) PlayGameView.this.getContext())
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (setupWaitingThread != waiting) {
											return; // cancelled after its wait ended
										}
										// The state is taken and the field cleared in one step, so
										// the next SETUP waits for a fresh preparation.
										final GameGraphicsState preparedState = nextQuestionState;
										PlayGameView.this.nextQuestionState = null;
										transiteToNewImage(preparedState);
										setupWaitingThread = null;
									}
								});
					}
				});
				setupWaitingThread.start();
				break;
			case START_HELP:
				Log.d(TAG, "PlayGameView START_HELP");
				// The listener is told only if a QuestionAnswerDrawer was found to animate.
				if (startHelpAnimation()) {
					listener.currentQuestionHelpAnimationStarted();
				}
				break;
			case FINISH_HELP:
				Log.d(TAG, "PlayGameView FINISH_HELP");
				finishHelpAnimation();
				break;
			case HIGHLIGHT_SHAPES:
				Log.d(TAG, "PlayGameView HIGHLIGHT_SHAPES");
				if (graphicsState.mSoundboard != null) {
					graphicsState.mSoundboard.highlightShapes();
				}
			break;

			case CHANGE_RESULT:
				Log.d(TAG, "PlayGameView CHANGE_RESULT");
				// For CHANGE_RESULT the data argument carries the result as an Integer; a null
				// value would throw on unboxing.
				int result = (Integer)data;
				if (graphicsState.mResultHandler != null) {
					graphicsState.mResultHandler.setResult(result, tweenManager);
				}
			break;
			
			case PRE_SETUP:
				Log.d(TAG, "PlayGameView PRE_SETUP");
				cancelSetupIfNeeded();
				Photo photo = gamePlayer.getNextPhoto();
				Action action = gamePlayer.getNextAction();
				// Preparation starts only when both a photo and an action exist; otherwise nothing
				// is prepared and a later SETUP keeps waiting until it is cancelled.
				if (photo != null && action != null) {
					setupCurrentQuestion(
							photo.getImage(getWidth(), getHeight()),
							action.getPoints(), gamePlayer.isRetina(), action);
				}
				break;
			case TAP_TO_CONTINUE:
				Log.d(TAG, "PlayGameView TAP_TO_CONTINUE");
				addTapToContinueDrawer();
				break;

			case DISABLE_VIEW:
				Log.d(TAG, "PlayGameView TAP_TO_CONTINUE");
				addDisableViewsDrawer();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A click on this reading overlay reports the question as answered.
	 */
	private void addTapToContinueDrawer() {
		addDrawer(new ReadingDrawer(getContext(),
				new ReadingDrawer.ReadingDrawerDelegate() {
					
					@Override
					public void readingDrawerClicked() {
						if (listener != null) {
							listener.currentQuestionAnswered();
						}
						
					}
				})
				);
		
	}

	/**
	 * Same overlay but with no delegate, so no listener callback is wired to it.
	 */
	private void addDisableViewsDrawer() {
		addDrawer(new ReadingDrawer(getContext(),
				null)
				);
		
	}

	/**
	 * Ends the help animation on every question drawer, while startHelpAnimation starts it only on
	 * the first one found.
	 */
	private void finishHelpAnimation() {
		for (Drawer drawer : mShapeDrawers) {
			if (drawer instanceof QuestionAnswerDrawer) {
				QuestionAnswerDrawer answerDrawer = (QuestionAnswerDrawer) drawer;
				answerDrawer.finishHelpAnimation();
			}
		}
	}

	private boolean startHelpAnimation() {
		boolean startedHelp = false;
		for (Drawer drawer : mShapeDrawers) {
			if (drawer instanceof QuestionAnswerDrawer) {
				QuestionAnswerDrawer bubbleDrawer = (QuestionAnswerDrawer) drawer;
				bubbleDrawer.startHelpAnimation();
				startedHelp = true;
				break;
			}
		}
		return startedHelp;
	}

	Thread setupWaitingThread;
	/**
	 * Written by the preparation callback, polled by the waiting thread and consumed on the UI
	 * thread, hence volatile.
	 */
	volatile GameGraphicsState nextQuestionState;

	/**
	 * Interrupting ends the 30 ms polling loop; if the wait has already ended, the UI-thread step
	 * sees the field changed and returns.
	 */
	private void cancelSetupIfNeeded() {
		if (setupWaitingThread != null) {
			Log.d(TAG, "PlayGameView setupWaitingThread interrupt");
			setupWaitingThread.interrupt();
			setupWaitingThread = null;
		}
	}

	public void rightAnswerAnimationFinished() {
		if (listener != null) {
			listener.currentQuestionAnswered();
		}
	}

	/**
	 * A null state returns before the listener is told a transition started.
	 */
	private synchronized void transiteToNewImage(GameGraphicsState activeState) {
		if (activeState == null) {
			return;
		}

		Log.d(TAG, "PlayGameView transitionStarted");
		if (listener != null) {
			listener.transitionStarted();
		}
		Log.d(TAG, "PlayGameView continue transitting");
		if (activeState != null) {
			graphicsState.swapGraphicsStates(activeState);
		}
		transitionDrawer = TransitionDrawer.create(getContext(),
				graphicsState.transiteImagesPair, this);
		// When no transition drawer is created, the finish steps run at once with a null drawer,
		// so the listener still receives transitionFinished.
		if (transitionDrawer == null) {
			transitionFinished(null);
		} else {
			// A null background paints black under the transition drawer while it animates.
			setBackgroundImage(null);
			addDrawer(transitionDrawer);
			transitionDrawer.startTransition(tweenManager);
		}
	}

	@Override
	public void transitionFinished(TransitionDrawer drawer) {
		if (shouldResetForeground) {
			shouldResetForeground = false;
			setForeground(null);
		}
		if (loadingPD != null) {
			loadingPD.dismiss();
			loadingPD = null;
		}
		if (listener != null) {
			listener.transitionFinished();
		}
		Log.d(TAG, "transitionFinished");
		if (drawer != null) {
			removeDrawer(drawer);
		}
		setBackgroundImage(graphicsState.backgroundImage);
		transitionDrawer = null;

		if (graphicsState.mPuzzleboard != null) {
			graphicsState.mPuzzleboard.showPuzzles();
		}

		if (graphicsState.mResultHandler != null) {
			graphicsState.mResultHandler.fadeIn(tweenManager);
		}

	}

	/**
	 * Replaces every drawer with the question drawer and wires its answers to particles and
	 * listener calls.
	 */
	public void setQuestionDrawer(QuestionAnswerDrawer questionDrawer) {
		Log.d(TAG, "setQuestionDrawer ");
		removeAllDrawers();
		addDrawer(questionDrawer);
		questionDrawer
				.setDelegate(new QuestionAnswerDrawer.QuestionAnswerDrawerDelegate() {

					// Shared by both particle methods, so wrong and right particles together keep
					// at least 50 ms apart: calls at 1000, 1030 and 1060 ms add particles only at
					// 1000 and 1060.
					long lastTime = 0;

					@Override
					public void wrongAnswer(int xPos, int yPos, boolean touchDown) {
						if (System.currentTimeMillis() - lastTime < 50) {
							return;
						}
						lastTime = System.currentTimeMillis();
						AnswerParticle particle = new AnswerParticle(
								wrongAnswerBmp, getContext(), xPos, yPos);
						addAnswerParticle(particle);
						// Only a touch down counts as a wrong answer for the listener; other
						// events just add a cloud particle.
						if (touchDown) {
							listener.currentQuestionWrongAnswered();
						}
					}

					@Override
					public void rightAnswerAnimationFinished() {
						graphicsState.mResultHandler.fadeOut(tweenManager);
						listener.currentQuestionAnswered();
					}

					@Override
					public void rightAnswer(int xPos) {
						listener.currentQuestionRightAnswerAnimationStarted();
					}

					@Override
					public TweenManager getTweenManager() {
						return tweenManager;
					}

					@Override
					public boolean shouldInteractWithQuestion() {
						// Touches on the question are ignored while a transition drawer is
						// present.
						return !isTransitionInProgress();
					}

					@Override
					public void rightAnswerDuringAnimation(int xPos, int yPos) {
						if (System.currentTimeMillis() - lastTime < 50) {
							return;
						}
						lastTime = System.currentTimeMillis();
						AnswerParticle particle = new AnswerParticle(
								rightAnswerBmp, getContext(), xPos, yPos);
						addAnswerParticle(particle);

					}

				});
	}

	void setPuzzleboard(Puzzleboard puzzleboard) {
		Log.d(TAG, "setPuzzleboard ");
		// The delegate is set before the drawer is added, so puzzle events reach this view from
		// the start.
		puzzleboard.setDelegate(this);
		removeAllDrawers();
		addDrawer(puzzleboard);
	}

	void setSoundboard(Soundboard soundboard) {
		Log.d(TAG, "setSoundboard ");
		removeAllDrawers();
		addDrawer(soundboard);
		soundboard.setDelegate(new Soundboard.SoundboardDelegate() {

			@Override
			public void shapeTapped(ShapeState shape, float lastDuration) {
				PlayGameView.this.shapeTapped(shape, lastDuration);
			}

			@Override
			public TweenManager getTweenManager() {
				return PlayGameView.this.tweenManager;
			}

			@Override
			public void addTooltip(TooltipDrawer drawer) {
				PlayGameView.this.addDrawer(drawer);
			}
		});
	}

	private boolean isTransitionInProgress() {
		boolean isIt = transitionDrawer != null ? true : false;
		Log.d(TAG, "isTransitionInProgress " + isIt);
		return isIt;
	}

	private Bitmap getRandomParticleImage() {
		// floor(random*10) gives 0 to 9 and modulo 4 maps them to 0,1,2,3,0,1,2,3,0,1, so the
		// first two images come up 3 in 10 times and the last two 2 in 10.
		int rand = (int) (Math.floor(Math.random() * 10) % 4);
		Bitmap bmp;
		switch (rand) {
		case 0:
			bmp = particleImage1;
			break;

		case 1:
			bmp = particleImage2;
			break;
		case 2:
			bmp = particleImage3;
			break;
		default:
			bmp = particleImage4;
			break;
		}
		return bmp;
	}

	/**
	 * Decodes the answer particles and the four balloon images; resizeBalloons later replaces the
	 * balloon fields with scaled copies.
	 */
	private void setupParticleSystemView() {
		Log.d("Bitmap", "Bitmap creating patricles");
		wrongAnswerBmp = ImageUtils.decodeResource(getResources(),
				R.drawable.cloud);
		rightAnswerBmp = ImageUtils.decodeResource(getResources(),
				R.drawable.star_big_particle);
		particleImage1 = ImageUtils.decodeResource(getResources(),
				R.drawable.ballon_blue);
		particleImage2 = ImageUtils.decodeResource(getResources(),
				R.drawable.ballon_green);
		particleImage3 = ImageUtils.decodeResource(getResources(),
				R.drawable.ballon_red);
		particleImage4 = ImageUtils.decodeResource(getResources(),
				R.drawable.ballon_yellow);
	}

	private void resizeBalloons() {
		// Runs off the UI thread and replaces the four fields one by one; balloons emitted before
		// it finishes use the original sizes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				particleImage1 = resizedBitmapDueToRatio(particleImage1);
				particleImage2 = resizedBitmapDueToRatio(particleImage2);
				particleImage3 = resizedBitmapDueToRatio(particleImage3);
				particleImage4 = resizedBitmapDueToRatio(particleImage4);
			}
		}).start();
	}

	/**
	 * A view of 1600 px and a 200 px bitmap give ratio 8, more than 0.5 from 4, so the factor is 2
	 * and the bitmap becomes 400 px high; ratios from 3.5 to 4.5 leave it as is.
	 */
	private Bitmap resizedBitmapDueToRatio(Bitmap bmp) {
		if (bmp == null) {
			return null; // finalized meanwhile
		}
		float screenRatio = (float) getHeight()
				/ (float) (bmp.getHeight());
		if (!(Math.abs(screenRatio - BEST_RATIO) < 0.5)) {
			float scalingFactor = screenRatio / BEST_RATIO;

			Log.d(TAG, "PlayGameView scaling balloon with: " + scalingFactor);
			bmp = Bitmap.createScaledBitmap(bmp,
					(int) (bmp.getWidth() * scalingFactor),
					(int) (bmp.getHeight() * scalingFactor), true);
		}
		return bmp;
	}

	private void setupParticleHandler() {
		// Removing first keeps a second self-posting chain from starting, and the zero delay emits
		// the first balloon at once.
		frontParticleHandler.removeCallbacks(particleAddFrontRunnable);
		frontParticleHandler.postDelayed(particleAddFrontRunnable, 0);
	}

	public void startEmittingBaloons() {
		setupParticleHandler();
	}

	private void stopEmittingBaloons() {
		particleImage1 = null;
		particleImage2 = null;
		particleImage3 = null;
		particleImage4 = null;
		frontParticleHandler.removeCallbacks(particleAddFrontRunnable);
		frontParticleHandler = null;

	}

	private void placeBalloonAtX(Integer xPos) {
		DirectMotionParticle bubbleParticle = new DirectMotionParticle(
				getRandomParticleImage(), getContext());
		bubbleParticle.appearFromBottom(xPos);
		// nextInt may be negative, so an odd value gives -1 and takes the else branch; either sign
		// of even takes the first.
		if (new Random().nextInt() % 2 == 0) {
			bubbleParticle.rotate(-30, 30);
		} else {
			bubbleParticle.rotate(30, -30);
		}

		// A rise speed in dp per second, converted to pixels; view height divided by it gives the
		// travel time, e.g. 1920 px at 120 dp and density 3 (360 px) gives about 5.3.
		float duration = 120;
		if (Utils.isLargeScreen(getContext())) {
			duration = 180;
		} else if (Utils.isExtraLargeScreen(getContext())) {
			duration = 240;
		}
		duration = Utils.convertDpToPixel(duration, getContext());
		bubbleParticle.setTime(getHeight() / duration);
		addBaloonParticle(bubbleParticle);
	}

	/**
	 * Answers whether the current question lies under the given banner rectangle, or false when
	 * there is no graphics state.
	 */
	public boolean getIsCurrentQuestionUnderBanner(Rect popupRect) {
		return (graphicsState == null) ? false : graphicsState
				.getIsCurrentQuestionUnderBanner(popupRect);
	}

	public boolean shouldShowTransition() {
		return (listener == null) ? false : listener.shouldShowTransition();
	}

	/**
	 * Null shapes are dropped, so the listener only gets real taps.
	 */
	public void shapeTapped(ShapeState originalTouchedShape, Float lastDuration) {
		if (listener != null && originalTouchedShape != null) {
			listener.shapeTapped(originalTouchedShape, lastDuration);
		}
	}

	public void puzzleReleased(boolean isDropedIn, Point touchPoint,
			boolean afterTurnBackAnimation) {
		if (listener != null) {
			listener.puzzleReleased(isDropedIn, afterTurnBackAnimation);
		}
	}

	public void puzzleCompleted(Point lastPoint) {
		if (listener != null) {
			listener.puzzleCompleted();
		}
	}

	public boolean shouldProcessEvent() {
		return (listener == null) ? false : listener.shouldProcessEvent();
	}

	/**
	 * Pausing affects only particles; tweens and audio are not touched here.
	 */
	public void pause() {
		pauseParticles();
	}

	public void resume() {
		resumeParticles();
	}

	@Override
	protected GameOnTouchListener getTocuhListener() {
		return touchListener;
	}

	class GameTouchListener extends GameOnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}

	GameTouchListener touchListener = new GameTouchListener();

	@Override
	public void setBackgroundImage(Bitmap bitmap) {
		super.setBackgroundImage(bitmap);
		// Without an image the view is filled black.
		if (bitmap == null)
			setBackgroundColor(Color.BLACK);
	}

	@Override
	public void runPuzzleTurnBackAnimation(final PuzzleItem puzzle) {
		// The piece stays disabled for the whole trip and is enabled again on the tween's COMPLETE
		// event.
		puzzle.getTop().setEnabled(false);
		float targetX = puzzle.getTop().getOriginalXPosition();
		float targetY = puzzle.getTop().getOriginalYPosition();

		ShapeAreaContainer tween = new ShapeAreaContainer(puzzle.getTop());

		float xDiff = Math.abs(targetX - tween.getX());
		float yDiff = Math.abs(targetY - tween.getY());
		// Distance is the sum of x and y offsets: 300 px right and 400 px down at 600 dp and
		// density 2 (1200 px) takes 700/1200, about 0.58.
		float distance = xDiff + yDiff;
		float speed = 600;// per second
		speed = Utils.convertDpToPixel(speed, getContext());
		float duration = distance / speed;

		Tween.to(tween, ShapeAreaContainerAccessor.POSITION_XY, duration)
				.target(targetX, targetY)
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (TweenCallback.COMPLETE == type) {
							puzzle.getTop().setEnabled(true);
						}

					}
				}).ease(Quad.INOUT).start(tweenManager);
	}

	@Override
	public float runPuzzleFinishAnimation(final PuzzleItem puzzle) {
		// Moves the piece onto its spot at a slower speed and returns the duration so the caller
		// can time what follows.
		puzzle.getTop().setEnabled(false);
		float targetX = puzzle.getSpot().getXPosition();
		float targetY = puzzle.getSpot().getYPosition();

		ShapeAreaContainer tween = new ShapeAreaContainer(puzzle.getTop());

		float xDiff = Math.abs(targetX - tween.getX());
		float yDiff = Math.abs(targetY - tween.getY());
		float distance = xDiff + yDiff;
		float speed = 100;// per second
		speed = Utils.convertDpToPixel(speed, getContext());
		// At 100 dp and density 2 (200 px) a 400 px trip takes 2, six times longer than the
		// turn-back speed.
		float duration = distance / speed;

		Tween.to(tween, ShapeAreaContainerAccessor.POSITION_XY, duration)
				.target(targetX, targetY)
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (TweenCallback.COMPLETE == type) {
							puzzle.getTop().setEnabled(true);
						}

					}
				}).ease(Quad.INOUT).start(tweenManager);
		return duration;
	}

	@Override
	public TweenManager getTweenManager() {
		return tweenManager;
	}

	@Override
	public void puzzleAudioPlayed() {
		if (listener != null) {
			listener.puzzleAudioPlayed();
		}
	}

	@Override
	public void puzzleReleased(boolean success, boolean afterAnimation) {
		// Views are resorted before the listener hears of the release.
		resortViews();
		if (listener != null) {
			listener.puzzleReleased(success, afterAnimation);
		}
	}

	@Override
	public void puzzleCompleted() {
		// The result display fades out before the listener is told the puzzle is done.
		graphicsState.mResultHandler.fadeOut(tweenManager);
		if (listener != null) {
			listener.puzzleCompleted();
		}
	}

	@Override
	public void runPuzzleHelpAnimation(PuzzleItem puzzleItem, float animationTime) {
		super.runPuzzleHelpAnimation(puzzleItem, animationTime);
	}

	/**
	 * Stops sounds on whichever boards the current graphics state holds.
	 */
	public void stopAudio() {
		if (graphicsState != null) {
			if (graphicsState.mSoundboard != null) {
				graphicsState.mSoundboard.stopAllSounds();
			}
			if (graphicsState.mPuzzleboard != null) {
				graphicsState.mPuzzleboard.stopAllSounds();
			}
		}
	}

	/**
	 * Only adds the drawer; CHANGE_RESULT and the fades use graphicsState.mResultHandler, not this
	 * argument.
	 */
	public void setResultHandler(ResultDrawer resultHandler){
		if (resultHandler != null) {
			addDrawer(resultHandler);
		}
	}
}
