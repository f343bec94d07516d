package com.alvovan.lib.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alvovan.lib.newdrawing.player.PlayGameView;
import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.ShapeState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Plays a game page by page and tells its view what to show. It starts once a view observes it
 * and has a size; observers are notified on the UI thread.
 *
 * Pages: a question goes on after its right answer, a puzzle once every piece is placed, a
 * soundboard once every shape has been heard (or at once to the page a tapped shape links to),
 * any other page at a tap. After the last page the view is disabled and balloons rise. A scored
 * page answered without help adds one to the result.
 */
public class GamePlayer extends Observable implements PlayGameView.PlayGameViewListener {

	public enum State {
		PRE_SETUP, SETUP, START_HELP, FINISH_HELP, HIGHLIGHT_SHAPES, CHANGE_RESULT, TAP_TO_CONTINUE,
		DISABLE_VIEW
	}

	/** Wrong answers to a question before its help animation shows. */
	static final int WRONG_ANSWERS_BEFORE_HELP = 3;
	/** How long the help animation shows. */
	static final long HELP_MS = 3000;

	private final List<Photo> pages;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlayGameView view;
	private State currentState;
	private boolean started;
	private int pageIndex = -1;
	private boolean pageActive;
	private int wrongAnswers;
	private boolean helpShown;
	private int result;
	private final Set<ShapeState> heardShapes = new HashSet<ShapeState>();

	public GamePlayer(Game game, Activity activity) {
		// A null game plays as no pages, so the view is disabled as soon as the game starts.
		pages = game != null ? game.getPhotos() : new ArrayList<Photo>();
	}

	@Override
	public synchronized void addObserver(Observer observer) {
		super.addObserver(observer);
		// Only a PlayGameView becomes the view to drive, and the game starts once it has a size.
		if (observer instanceof PlayGameView) {
			view = (PlayGameView) observer;
			startWhenSized(view);
		}
	}

	@Override
	public synchronized void deleteObserver(Observer observer) {
		super.deleteObserver(observer);
		if (observer == view) {
			view = null;
		}
	}

	private void startWhenSized(View view) {
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			// Posted rather than run, so the first page shows after addObserver has returned.
			handler.post(starter);
		} else {
			view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					if (v.getWidth() > 0 && v.getHeight() > 0) {
						// Removed at the first sized layout, so the start is posted only once.
						v.removeOnLayoutChangeListener(this);
						handler.post(starter);
					}
				}
			});
		}
	}

	private final Runnable starter = new Runnable() {
		@Override
		public void run() {
			// A second start, e.g. from a view added again, does nothing.
			if (!started) {
				started = true;
				showPage(0);
			}
		}
	};

	private void showPage(int index) {
		pageIndex = index;
		// Per-page counts are cleared before any observer is told, so a new page starts with no
		// wrong answers, no help and no shapes heard.
		pageActive = false;
		wrongAnswers = 0;
		helpShown = false;
		heardShapes.clear();
		// Past the last page, or a game with no pages: the game ends here.
		if (index >= pages.size()) {
			notifyState(State.DISABLE_VIEW, null);
			if (view != null) {
				view.startEmittingBaloons();
			}
			return;
		}
		notifyState(State.PRE_SETUP, null);
		notifyState(State.SETUP, null);
	}

	private void showPageLater(final int index, float seconds) {
		// Inactive at once, so taps while waiting can't schedule another page.
		pageActive = false;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPage(index);
			}
		}, (long) (seconds * 1000));
	}

	private void notifyState(State state, Object data) {
		currentState = state;
		setChanged();
		notifyObservers(data);
	}

	public State getCurrentState() {
		return currentState;
	}

	public Photo getNextPhoto() {
		return pageIndex < pages.size() ? pages.get(pageIndex) : null;
	}

	public Action getNextAction() {
		Photo photo = getNextPhoto();
		return photo != null ? photo.getAction() : null;
	}

	/**
	 * The game file's points are in its reference size's pixels, never in half-size points.
	 */
	public boolean isRetina() {
		return false;
	}

	@Override
	public boolean shouldShowTransition() {
		return true;
	}

	@Override
	public void transitionStarted() {
		pageActive = false;
	}

	@Override
	public void transitionFinished() {
		Action action = getNextAction();
		if (action == null) {
			return;
		}
		pageActive = true;
		// A scored page shows the result as soon as it starts.
		if (action.shouldCountScore()) {
			notifyState(State.CHANGE_RESULT, result);
		}
		boolean hasShapes = action.getReadyShapes() != null && !action.getReadyShapes().isEmpty();
		// With no points and no shapes only a tap goes on; with shapes but no points and no puzzle
		// it is a soundboard, and its shapes light up.
		if (action.getPoints().isEmpty() && !hasShapes) {
			notifyState(State.TAP_TO_CONTINUE, null);
		} else if (action.getPoints().isEmpty() && !action.isPuzzleMode()) {
			notifyState(State.HIGHLIGHT_SHAPES, null);
		}
	}

	@Override
	public void currentQuestionRightAnswerAnimationStarted() {
		addToResult();
	}

	@Override
	public void currentQuestionHelpAnimationStarted() {
		helpShown = true;
		// The page help began on; a timer left from an earlier page, or one that went inactive,
		// does nothing.
		final int page = pageIndex;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (page == pageIndex && pageActive) {
					notifyState(State.FINISH_HELP, null);
				}
			}
		}, HELP_MS);
	}

	@Override
	public void currentQuestionWrongAnswered() {
		// Counts only while the page is active; help starts on exactly the third wrong answer and
		// not again after it.
		if (pageActive && ++wrongAnswers == WRONG_ANSWERS_BEFORE_HELP) {
			notifyState(State.START_HELP, null);
		}
	}

	@Override
	public void currentQuestionAnswered() {
		if (pageActive) {
			// Cleared first, so a second answer event can't skip a page.
			pageActive = false;
			showPage(pageIndex + 1);
		}
	}

	@Override
	public boolean shouldProcessEvent() {
		return pageActive;
	}

	@Override
	public void shapeTapped(ShapeState shape, Float lastDuration) {
		if (!pageActive) {
			return;
		}
		heardShapes.add(shape);
		int link = shape.getShape().getLinkedPhoto();
		// A link outside the pages, such as a negative one, counts as none.
		if (link >= 0 && link < pages.size()) {
			showPageLater(link, lastDuration);
		} else if (heardShapes.size() >= getNextAction().getReadyShapes().size()) {
			showPageLater(pageIndex + 1, lastDuration);
		}
	}

	@Override
	public void puzzleReleased(boolean success, boolean last) {
		// A point is added only when the last piece is placed correctly.
		if (success && last) {
			addToResult();
		}
	}

	@Override
	public void puzzleCompleted() {
		currentQuestionAnswered();
	}

	@Override
	public void puzzleAudioPlayed() {
	}

	private void addToResult() {
		// No point while the page is inactive, after help has shown on it, or on an unscored page.
		if (pageActive && !helpShown && getNextAction().shouldCountScore()) {
			result++;
			notifyState(State.CHANGE_RESULT, result);
		}
	}
}
