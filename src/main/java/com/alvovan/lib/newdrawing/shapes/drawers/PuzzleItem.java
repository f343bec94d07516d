/*
 * Pairs a draggable shape top with its target spot for one shape state. It relays the top's start
 * and end of movement to a PuzzleItemDelegate, passing itself along. It also handles adding,
 * removing and layering the two views, drawing their bitmaps on a canvas, and hiding or showing
 * them by alpha. Layering depends on the answered flag of the top's state: once answered, the top
 * is kept above its spot and is no longer raised on its own.
 */
package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.alvovan.lib.newdrawing.shapes.MovingShapeTop;
import com.alvovan.lib.newdrawing.shapes.ShapeSpot;
import com.alvovan.lib.newdrawing.shapes.ShapeTop;
import com.alvovan.lib.newdrawing.tween.ImageViewContainer;
import com.alvovan.lib.newdrawing.tween.ImageViewContainerAccessor;
import com.alvovan.lib.repository.model.ShapeState;

/**
 * Consists of both shape-spot and shape-top.
 * Also, implements theirs listener and behavior.
 */
public class PuzzleItem extends ShapeDrawer {

    protected ShapeSpot spot;
    protected MovingShapeTop top;
    /**
     * Must be set before hidePuzzleAnimated runs, because that method asks it for the tween
     * manager; the moving callbacks skip it when null.
     */
    private PuzzleItemDelegate delegate;

    public interface PuzzleItemDelegate {
        void puzzleStartMoving(PuzzleItem puzzle);

        void puzzleEndMoving(PuzzleItem puzzle, boolean isValidPuzzle);

        TweenManager getTweenManager();
    }

    public PuzzleItem(Context context, ShapeState shapeState, float scale) {
        super(shapeState);
        // createShapeTop runs inside this constructor, so a subclass override executes before that
        // subclass's own fields are initialized.
        top = createShapeTop(context, shapeState, scale);
        top.setMovingDelegate(new MovingShapeTop.MovingShapeTopDelegate() {
            @Override
            public void topStartMoving(MovingShapeTop top) {
                if (delegate != null) {
                    delegate.puzzleStartMoving(PuzzleItem.this);
                }
            }

            @Override
            public void topEndMoving(MovingShapeTop top, boolean isValidPuzzle) {
                if (delegate != null) {
                    delegate.puzzleEndMoving(PuzzleItem.this, isValidPuzzle);
                }
            }
        });
        spot = new ShapeSpot(context, shapeState, scale);
    }

    protected MovingShapeTop createShapeTop(Context context, ShapeState shapeState, float scale) {
        return new MovingShapeTop(context, shapeState, scale);
    }


    public ShapeTop getTop() {
        return top;
    }

    public ShapeSpot getSpot() {
        return spot;
    }

    @Override
    public void removeAllViews() {
        if (spot.getParent() instanceof ViewGroup) {
            ((ViewGroup)spot.getParent()).removeView(spot);
        }

        if (top.getParent() instanceof ViewGroup) {
            ((ViewGroup)top.getParent()).removeView(top);
        }
    }

    @Override
    public void addAllViews(ViewGroup parent) {
        // The spot is added before the top, so the top is drawn above it; both fill the parent.
        parent.addView(spot);
        spot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parent.addView(top);
        top.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void bringSpotToFront() {
        if (spot != null) {
            spot.bringToFront();
            // Raising the spot would otherwise cover an answered top, so the top is raised again
            // right after it.
            if (isAnswered()) {
                top.bringToFront();
            }
        }
    }

    @Override
    public void bringTopToFront() {
        // An answered top keeps its place in the stacking order.
        if (top != null && !isAnswered()) {
            top.bringToFront();
        }
    }
    @Override
    public void bringAdditionToFront() {
        //Do nothing
    }

    @Override
    public void finilize() {
        //Do nothing
    }

    public void drawSpotOnCanvas(Canvas canvas) {
        canvas.drawBitmap(spot.getShapeState().getShapeSpotBitmap(), spot.getXPosition(), spot.getYPosition(), null);
    }
    public void drawTopOnCanvas(Canvas canvas, boolean showHelpAnimation) {
        // During the help animation the top is drawn at the spot's position rather than its own.
        float x = showHelpAnimation ? spot.getXPosition() : top.getXPosition();
        float y = showHelpAnimation ? spot.getYPosition() : top.getYPosition();
        canvas.drawBitmap(top.getShapeState().getShapeBitmap(), x, y, null);
    }

    public void setDelegate(PuzzleItemDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isAnswered() {
        return top.getShapeState().isAnswered();
    }

    public final void hidePuzzle() {
        top.setAlpha(0);
        spot.setAlpha(0);

        // Positions are refreshed from the current state while both views are invisible.
        top.updatePosition();
        spot.updatePosition();
    }

    public final void hidePuzzleAnimated(float initialDelay) {
        //Hide shape-spot and shape-top with animation
        TweenManager tweenManager = delegate.getTweenManager();
        ImageViewContainer topContainer = new ImageViewContainer();
        topContainer.setImageView(top);
        // Both fades start after initialDelay; the top fades over 0.3 and the spot over 0.1, so
        // the spot is gone first.
        Tween.to(topContainer, ImageViewContainerAccessor.ALPHA, 0.3f).target(0).delay(initialDelay).start(tweenManager);
        ImageViewContainer spotContainer = new ImageViewContainer();
        spotContainer.setImageView(spot);
        Tween.to(spotContainer, ImageViewContainerAccessor.ALPHA, 0.1f).target(0).delay(initialDelay).start(tweenManager);
    }

    public final void showPuzzle() {
        top.setAlpha(1);
        spot.setAlpha(1);
    }

}
