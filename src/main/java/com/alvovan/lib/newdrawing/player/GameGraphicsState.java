/*
 * Builds, on a worker thread, the scaled background, path polygon, answer images and shape drawers
 * for one action, then hands them to a live instance that installs them on the game view.
 * prepareStateAsync creates a fresh instance, fills it through preSetupGameGraphicsStateFrom and
 * passes it to the listener. swapGraphicsStates can first capture the old and new frames as a pair
 * of image views for a transition, then copies every prepared field into the receiver. postPrepare
 * then gives the view one drawer mode. Ready shapes become either a puzzle board or a soundboard,
 * depending on the action's puzzle flag.
 */
package com.alvovan.lib.newdrawing.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import com.alvovan.lib.newdrawing.shapes.drawers.PuzzleItem;
import com.alvovan.lib.newdrawing.shapes.drawers.Puzzleboard;
import com.alvovan.lib.newdrawing.shapes.drawers.QuestionAnswerDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.ResultDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.Soundboard;
import com.alvovan.lib.newdrawing.shapes.drawers.SoundboardItem;
import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.ActivityType;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.utils.ImageUtils;
import com.alvovan.lib.utils.Polygon;
import com.alvovan.lib.utils.Utils;
import com.alvovan.lib.utils.graphics.GraphicsHelper;

import java.util.ArrayList;
import java.util.List;

public class GameGraphicsState {

	public float pathScale;
	public float imageScale;
	public Bitmap backgroundImage;
	Pair<ImageView, ImageView> transiteImagesPair;
	private static final float RETINA_MULTIPLIER = 2.0f;
	private Pair<Bitmap, Bitmap> answerImagesPair;

	List<Point> currentPath;
	Point bottomRightPoint;
	Point topLeftPoint;

	int pxOffset = 6;
	Action mAction = null;
	private List<ShapeState> mShapes = null;

	private Polygon polygon;

	Puzzleboard mPuzzleboard;
	ResultDrawer mResultHandler;
	Soundboard mSoundboard;


	Point lastRightAnswerPoint;

	PlayGameView playGameView;

	/**
	 * The listener is called on the thread started here, not on the caller's thread.
	 */
	public static void prepareStateAsync(final OnPreparedListener swapCallback,
			final Pair<Bitmap, Point> pair, final List<Point> currentPath,
			final PlayGameView view, final boolean isRetina, final Action action) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				GameGraphicsState newstate = new GameGraphicsState();
				newstate.preSetupGameGraphicsStateFrom(pair, currentPath, view,
						isRetina, action);
				swapCallback.onPrepeared(newstate);
			}

		});
		thread.start();
	}

	private void preSetupGameGraphicsStateFrom(Pair<Bitmap, Point> pair,
			List<Point> currentPath, PlayGameView view, boolean isRetina, Action action) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			System.gc();
		}

		playGameView = view;
		Bitmap bitmap = pair.first;

		// calculate scaling
		float vWidth = view.getWidth();
		float vHeight = view.getHeight();

		// Taking the larger ratio makes the image cover the whole view and possibly overflow one
		// side. For an 800x480 view and a 400x300 bitmap, x is 2.0 and y is 1.6, so the scale is
		// 2.0 and the image becomes 800x600.
		float imageScalex = vWidth / bitmap.getWidth();
		float imageScaley = vHeight / bitmap.getHeight();
		float imageScale = 0;
		if (imageScalex > imageScaley)
			imageScale = imageScalex;
		else
			imageScale = imageScaley;

		// reference to original image
		float pathScalex = vWidth / pair.second.getIntX();
		float pathScaley = vHeight / pair.second.getIntY();
		float pathScale = 0;
		if (pathScalex > pathScaley)
			pathScale = pathScalex;
		else
			pathScale = pathScaley;

		this.imageScale = imageScale;
		// The offset comes from the final, retina-adjusted scale and replaces the default of 6. A
		// path scale of 1.5 on retina becomes 3.0, which gives an offset of 12.
		this.pathScale = pathScale * (isRetina ? RETINA_MULTIPLIER : 1.0f);
		this.pxOffset = (int) (this.pathScale * 4);

		this.currentPath = currentPath;

		// The same corner objects go to createPolygonFrom and later to createAnswerImageFrom, so
		// the answer image sees whatever the polygon call leaves in them.
		bottomRightPoint = new Point(-1, 0.0f, 0.0f);
		topLeftPoint = new Point(-1, 0.0f, 0.0f);

		polygon = GraphicsHelper.createPolygonFrom(currentPath, topLeftPoint,
				bottomRightPoint, this.pathScale);

		this.backgroundImage = Utils.resizedBitmapToScale(bitmap,
				this.imageScale);

		this.mAction = action;
		// This must run after backgroundImage and pxOffset are set, because embossed shapes use
		// both. It gets the unscaled original bitmap, and puzzle pieces are cut from it using
		// imageScale.
		processShapes(bitmap);

		answerImagesPair = GraphicsHelper.createAnswerImageFrom(
				this.playGameView.getContext(), this.backgroundImage,
				currentPath, this.pathScale, topLeftPoint, bottomRightPoint);

		// Without score counting, mResultHandler stays null, and postPrepare passes that null to
		// the view.
		if (mAction.shouldCountScore()) {
			mResultHandler = new ResultDrawer(playGameView.getContext(),
					playGameView.getHeight());
		}
	}

	/**
	 * With no ready shapes, or an empty list, mShapes stays null and neither board is created.
	 */
	private void processShapes(Bitmap original) {
		if (mAction.getReadyShapes() != null
				&& !mAction.getReadyShapes().isEmpty()) {
			mShapes = new ArrayList<ShapeState>(mAction.getReadyShapes().size());
			ShapeState state;
			for (Shape shape : mAction.getReadyShapes()) {
				state = new ShapeState(shape);
				state.setPolygon(GraphicsHelper.createPolygonFrom(
						state.getPoints(), state.getTopLeftPoint(),
						state.getBottomRightPoint(), pathScale));
				mShapes.add(state);
			}
			if (mAction.isPuzzleMode()) {
				createPuzzleboard(original);
			} else {
				createSoundboard();
			}
		}
	}

	private void createSoundboard() {
		ArrayList<SoundboardItem> soundboardItems = new ArrayList<SoundboardItem>();
		for (ShapeState state : mShapes) {
			// Flat shapes get a plain answer image. Other shapes get an embossed one, built with
			// pxOffset and the scaled background.
			if (state.isFlat()) {

				state.setShapeBitmap(GraphicsHelper.createAnswerImageFromState(
						state, pathScale));
			} else {
				state.setShapeBitmap(GraphicsHelper
						.createEmbossAnswerImageFromState(state, pathScale,
								pxOffset, backgroundImage));
			}

			soundboardItems.add(new SoundboardItem(playGameView.getContext(),
					state, pathScale));
		}
		mSoundboard = new Soundboard(playGameView.getContext(), mAction, soundboardItems);
	}

	private void createPuzzleboard(Bitmap original) {
		Pair<Bitmap, Bitmap> puzzleImages;
		Context context = playGameView.getContext();
		ArrayList<PuzzleItem> puzzleItems = new ArrayList<PuzzleItem>();
		for (ShapeState state : mShapes) {
			// Puzzle mode requires the action to be an ActivityType, or this cast throws
			// ClassCastException.
			if (((ActivityType) mAction).getPuzzleStyle() == ActivityType.PuzzleStyle.STYLE_3D) {
				puzzleImages = GraphicsHelper.puzzle3DImagesFrom(original,
						state.getPoints(), state.getTopLeftPoint(),
						state.getBottomRightPoint(), pathScale, imageScale);
			} else {
				puzzleImages = GraphicsHelper.puzzleImagesFrom(original,
						state.getPoints(), state.getTopLeftPoint(),
						state.getBottomRightPoint(), pathScale, imageScale);
			}
			// The first image of the pair is the spot left on the board, and the second is the
			// movable piece.
			state.setShapeSpotBitmap(puzzleImages.first);
			state.setShapeBitmap(puzzleImages.second);

			puzzleItems.add(new PuzzleItem(playGameView.getContext(),
					state, pathScale));
		}
		this.mPuzzleboard = new Puzzleboard(context, mAction, puzzleItems,
				backgroundImage);
	}


	public static interface OnPreparedListener {
		public void onPrepeared(GameGraphicsState state);
	}

	/**
	 * Always returns false, whatever frame is passed.
	 */
	public boolean getIsCurrentQuestionUnderBanner(Rect bannerFrame) {
		return false;
	}

	public void swapGraphicsStates(GameGraphicsState newState) {

		// The transition pair is cleared on every swap. It is rebuilt only when an old background
		// exists and the view asks for a transition.
		transiteImagesPair = null;
		if (backgroundImage != null && playGameView.shouldShowTransition()) {
			Log.d("Bitmap", "Bitmap create curl bitmap");

			// The old frame has to be rendered before the fields below are overwritten with the
			// new state.
			Bitmap oldImage = this.playGameView.renderCurrentFrame(true);
			ImageView oldImageView = new ImageView(playGameView.getContext());
			oldImageView.setImageBitmap(oldImage);
			ImageView newImageView = new ImageView(playGameView.getContext());
			newImageView.setImageBitmap(getTransitionBitmap(newState));

			this.transiteImagesPair = new Pair<ImageView, ImageView>(
					oldImageView, newImageView);
			if (backgroundImage != newState.backgroundImage) {
				backgroundImage = null;
			}

		}

		/*
		 * transfer data from our gameGraphicState newState
		 */
		this.playGameView = newState.playGameView;

		this.pathScale = newState.pathScale;
		this.imageScale = newState.imageScale;

		this.currentPath = newState.currentPath;
		this.polygon = newState.polygon;

		this.backgroundImage = newState.backgroundImage;

		this.answerImagesPair = newState.answerImagesPair;

		this.topLeftPoint = newState.topLeftPoint;
		this.bottomRightPoint = newState.bottomRightPoint;

		this.mAction = newState.mAction;
		this.mShapes = newState.mShapes;

		this.mResultHandler = newState.mResultHandler;

		this.pxOffset = newState.pxOffset;

		this.mPuzzleboard = newState.mPuzzleboard;

		this.mSoundboard = newState.mSoundboard;

		// postPrepare runs only after every field has been copied, so the drawers it installs
		// belong to the new state.
		postPrepare();
	}

	private void postPrepare() {

		// Only the first non-null source is installed: the answer images, then the puzzle board,
		// then the soundboard. If none is set, the view's drawers are removed.
		if (answerImagesPair != null) {
			QuestionAnswerDrawer qaDrawer = new QuestionAnswerDrawer(
					playGameView.getContext(), answerImagesPair, topLeftPoint,
					polygon);
			playGameView.setQuestionDrawer(qaDrawer);

		} else if (mPuzzleboard != null) {// Puzzle mode
			playGameView.setPuzzleboard(mPuzzleboard);
		} else if (mSoundboard != null) { // Soundboard mode
			playGameView.setSoundboard(mSoundboard);
		} else {
			playGameView.removeAllDrawers();
		}

		// This runs in every branch, so a null handler is passed on when scoring is off.
		playGameView.setResultHandler(mResultHandler);

	}

	private Bitmap getTransitionBitmap(GameGraphicsState newState) {
		// The items list is filled only for a puzzle board and is left null otherwise. The new
		// action's easy-mode flag is passed through with it.
		List drawItemList = null;
		if (newState.mPuzzleboard != null) {
			drawItemList = newState.mPuzzleboard.getItems();
		}
		return ImageUtils.loadBitmapFrom(newState.backgroundImage,
				drawItemList, newState.mAction.isEasyMode());
	}

}
