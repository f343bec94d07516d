/*
 * Runs a puzzle activity as a view holding all PuzzleItems plus a QuestionAnswerDrawer that shows
 * the background image. One shared PuzzleItemDelegate is attached to every item in the
 * constructor. It plays the dragged shape's first recording and asks the PuzzleboardDelegate to
 * animate valid or invalid drops. When every item is answered, it fades them all and hands off to
 * the drawer's right-answer sequence, whose finished callback reports puzzleCompleted. setDelegate
 * must be called before addAllViews, which hides every item and, in easy mode, asks the delegate
 * for help animations. At most one MediaPlayer is alive at a time; it is released before the next
 * one is created and by finilize.
 */
package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.ActivityType;
import com.alvovan.lib.repository.model.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A container for all {@link PuzzleItem}s.
 */
public class Puzzleboard extends View implements Drawer {

    private List<PuzzleItem> items;
    private QuestionAnswerDrawer drawer;
    private PuzzleboardDelegate delegate;
    private com.alvovan.lib.repository.model.Action action;
    /**
     * Player for the current drag's recording; null when nothing is playing or creation failed.
     */
    private MediaPlayer currentPlayer;
    public Puzzleboard(Context context) {
        this(context, null, new ArrayList<PuzzleItem>(), null);
    }
    public Puzzleboard(Context context, Action action, List<PuzzleItem> puzzleItems, Bitmap backgroundImage) {
        super(context);
        items = puzzleItems;
        this.action = action;
        // Field initializers run before this body, so puzzleDelegate is already set.
        setDelegateToItems(puzzleDelegate);
        drawer = new QuestionAnswerDrawer(getContext(), new Pair<>(backgroundImage, null), new Point(), null);
        // Only the right-answer-finished callback does anything here, and interaction with the
        // question is switched off.
        drawer.setDelegate(new QuestionAnswerDrawer.QuestionAnswerDrawerDelegate() {
            @Override
            public boolean shouldInteractWithQuestion() {
                return false;
            }

            @Override
            public void rightAnswer(int xPos) {
                //Do nothing
            }

            @Override
            public void rightAnswerAnimationFinished() {
                if(delegate != null) {
                    delegate.puzzleCompleted();
                }
            }
            @Override
            public void rightAnswerDuringAnimation(int xPos, int yPos) {

            }

            @Override
            public void wrongAnswer(int xPos, int yPos, boolean touchDown) {

            }

            @Override
            public TweenManager getTweenManager() {
                // Assumes the board's delegate is already set; there is no null check here.
                return delegate.getTweenManager();
            }
        });
    }

    private void setDelegateToItems(final PuzzleItem.PuzzleItemDelegate delegate) {
        for(PuzzleItem puzzleItem : items) {
            puzzleItem.setDelegate(delegate);
        }
    }

    private PuzzleItem.PuzzleItemDelegate puzzleDelegate = new PuzzleItem.PuzzleItemDelegate() {
        @Override
        public void puzzleStartMoving(PuzzleItem puzzle) {
            if (currentPlayer != null) {
                // The previous player is reset and released first, so starting a new drag never
                // leaves two players alive.
                currentPlayer.reset();
                currentPlayer.release();
                currentPlayer = null;
            }
            currentPlayer = MediaPlayer.create(getContext(), Uri.parse(puzzle.getShapeState().getShape().getFilePathFirstRecording()));
            // MediaPlayer.create returns null when the recording cannot be opened; then no sound
            // plays but the drag goes on.
            if (currentPlayer != null) {
                currentPlayer.start();
            }
            puzzle.bringTopToFront();


            if (delegate != null) {
                delegate.puzzleAudioPlayed();
            }
        }

        @Override
        public void puzzleEndMoving(PuzzleItem puzzle, boolean isValidPuzzle) {
            if (!isValidPuzzle) {
                // In fun mode no turn-back animation is requested for an invalid drop.
                if (!action.isFunMode()) {
                    delegate.runPuzzleTurnBackAnimation(puzzle);
                }
            } else {
                float animationDuration = delegate.runPuzzleFinishAnimation(puzzle);

                // The cast requires action to be an ActivityType. In 3D style the item fades out
                // after the duration returned by the finish animation.
                if (((ActivityType) action).getPuzzleStyle() == ActivityType.PuzzleStyle.STYLE_3D ) {
                    puzzle.hidePuzzleAnimated(animationDuration);
                }
            }

            // Scans for any unanswered item; an empty list would count as finished.
            boolean isActivityFinished = true;
            for (PuzzleItem puzzleItem : items) {
                if (!puzzleItem.isAnswered()) {
                    isActivityFinished = false;
                    break;
                }
            }

            delegate.puzzleReleased(isValidPuzzle,isActivityFinished);

            if (isActivityFinished) {
                final TweenManager tweenManager = delegate.getTweenManager();
                // Using the shared tween manager, items start fading 0.3 after the release. The
                // drawer's rightAnswer runs 0.3 later, at 0.6, once the fades of 0.3 and 0.1 have
                // run.
                Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        for (PuzzleItem item : Puzzleboard.this.items) {
                            item.hidePuzzleAnimated(0);
                        }

                        Tween.call(new TweenCallback() {
                            @Override
                            public void onEvent(int type, BaseTween<?> source) {
                                drawer.rightAnswer(0);
                            }
                        }).delay(0.3f).start(tweenManager);
                    }
                }).delay(0.3f).start(tweenManager);
            }
        }

        @Override
        public TweenManager getTweenManager() {
            return delegate.getTweenManager();
        }
    };

    @Override
    public void removeAllViews() {
        // Each item detaches its own spot and top; the board then removes itself if it has a
        // ViewGroup parent.
        for(PuzzleItem puzzleItem : items) {
            puzzleItem.removeAllViews();
        }
        drawer.removeAllViews();

        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)getParent();
            parent.removeView(this);
        }

    }

    @Override
    public void addAllViews(ViewGroup parent) {
        // The board itself is added first, so the items and then the drawer stack above it.
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for(PuzzleItem puzzleItem : items) {
            puzzleItem.addAllViews(parent);
            // Each item starts invisible; showPuzzles later restores alpha 1.
            puzzleItem.hidePuzzle();
        }
        drawer.addAllViews(parent);

        if (action.isEasyMode()) {
            for(PuzzleItem puzzleItem : items) {
                // Easy mode resets each top to a zero transform and schedules a help animation
                // with a random delay from 1000 to 1499.
                puzzleItem.getShapeState().setTransform(0,0);
                puzzleItem.getTop().updatePosition();
                delegate.runPuzzleHelpAnimation(puzzleItem, new Random().nextInt(500) + 1000);
            }
        }
    }

    @Override
    public void bringSpotToFront() {
        for(PuzzleItem puzzleItem : items) {
            puzzleItem.bringSpotToFront();
        }
        drawer.bringSpotToFront();
    }

    @Override
    public void bringTopToFront() {
        for(PuzzleItem item : items) {
            item.bringTopToFront();
        }
        drawer.bringTopToFront();

    }
    @Override
    public void bringAdditionToFront() {
        for(PuzzleItem puzzleItem : items) {
            puzzleItem.bringAdditionToFront();
        }
        drawer.bringAdditionToFront();

    }

    @Override
    public void finilize() {
        stopAllSounds();
    }

    public void showPuzzles() {
        for (PuzzleItem item : items) {
            item.showPuzzle();
        }
    }

    public interface PuzzleboardDelegate {
        TweenManager getTweenManager();
        float runPuzzleFinishAnimation(PuzzleItem puzzle);
        void runPuzzleTurnBackAnimation(PuzzleItem puzzle);
        void runPuzzleHelpAnimation(PuzzleItem puzzle, float delay);
        void puzzleAudioPlayed();
        void puzzleReleased(boolean isValidPuzzle, boolean isEndGuiVisible);
        void puzzleCompleted();
    }

    public void setDelegate(PuzzleboardDelegate delegate) {
        this.delegate = delegate;
    }

    public List<PuzzleItem> getItems() {
        return items;
    }

    public void stopAllSounds() {
        if (currentPlayer != null) {
            // Reset before release, as in puzzleStartMoving; the field is cleared so a second call
            // does nothing.
            currentPlayer.reset();
            currentPlayer.release();
            currentPlayer = null;
        }
    }
}
