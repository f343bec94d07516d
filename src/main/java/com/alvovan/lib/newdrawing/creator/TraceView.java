/*
 * Lets the user trace a closed outline over a background image to create shapes for a puzzle or
 * soundboard activity. Touches go to the inner touch listener: it first checks the pending shape
 * and the existing shapes, and otherwise records trace points and streams them to the dim view. On
 * release, a trace of more than ten points becomes a candidate shape, with any overlap with
 * existing shapes cut away, and gets an add button; tapping that button stores the shape in the
 * activity and creates a drawer for it. processShapesFrom rebuilds every shape and drawer from an
 * activity, and both classes share mShapes, mShapeDrawers, the add button and the shape state
 * fields.
 */
package com.alvovan.lib.newdrawing.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Cubic;

import com.alvovan.lib.newdrawing.GameBaseView;
import com.alvovan.lib.newdrawing.shapes.ShapeStateArea;
import com.alvovan.lib.newdrawing.shapes.creator.CreatorPuzzleItem;
import com.alvovan.lib.newdrawing.shapes.creator.CreatorSoundboardItem;
import com.alvovan.lib.newdrawing.shapes.creator.ShapeButton;
import com.alvovan.lib.newdrawing.shapes.drawers.Drawer;
import com.alvovan.lib.newdrawing.shapes.drawers.ShapeDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.SoundboardItem;
import com.alvovan.lib.newdrawing.tween.ImageViewContainer;
import com.alvovan.lib.newdrawing.tween.ImageViewContainerAccessor;
import com.alvovan.lib.newdrawing.tween.ShapeAreaContainer;
import com.alvovan.lib.newdrawing.tween.ShapeAreaContainerAccessor;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.repository.model.mutable.MutableShape;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;
import com.alvovan.lib.utils.Polygon;
import com.alvovan.lib.utils.graphics.GraphicsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TraceView extends GameBaseView implements CreatorSoundboardItem.ButtonAnimator {

    public interface TraceViewListener {
        void traceChanged();
        void editShape(MutableShapeState shapeState);
    }

    private static final String TAG = "";
    /**
     * The add button for the pending trace, or null when there is none; the listener's
     * addAddButton and removeAddButton keep it in step with the child views.
     */
    private ShapeButton addButton;

    private TraceViewListener traceViewListener;

    private DimView dimView;
    private FingerAnimationView fingerView;

    /**
     * The activity whose shapes are being edited; while it is null, the touch listener skips every
     * shape check and a finished trace gets no add button.
     */
    private MutableActivityType mAction;
    /**
     * Candidate shape built from the finished trace, which owns the add button; cleanShape resets
     * it to null.
     */
    private MutableShapeState addPuzzleShape = null;
    /**
     * Shape chosen by the current gesture, set on ACTION_DOWN and cleared on up or any other
     * action.
     */
    private MutableShapeState selectedShape = null;
    /**
     * First existing shape whose background the current trace passed over, used to drop a trace
     * that reaches a second one.
     */
    private MutableShapeState intersectedShape = null;

    /**
     * Shape states in the same order as mShapeDrawers after processShapesFrom reverses both;
     * touchedShapeBackground tests them in this order.
     */
    private List<MutableShapeState> mShapes = new ArrayList<MutableShapeState>();


    TraceTouchListener touchListener = new TraceTouchListener();
    /**
     * Only one button tween runs at a time; runButtonAnimation starts nothing while this is
     * non-null, and the tween's COMPLETE callback clears it.
     */
    Tween curentButtonTween = null;


    public TraceView(Context context) {
        super(context, null, 0);
    }

    public TraceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TraceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setup() {
        super.setup();
        // Registering the accessor lets tweens animate ShapeAreaContainer objects.
        Tween.registerAccessor(ShapeAreaContainer.class, new ShapeAreaContainerAccessor());

        // The dim view is added before the finger view, so the finger animation draws above the
        // dimmed trace.
        dimView = new DimView(getContext());
        addSprite(dimView);

        fingerView = new FingerAnimationView(getContext());
        addSprite(fingerView);
    }

    /**
     * Adds a child and makes it fill this view, so overlays and buttons share the view's
     * coordinate space.
     */
    private void addSprite(View sprite){
        addView(sprite);
        sprite.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns null unless the trace has more than ten points and a background image exists. Both
     * corner points start at zero with type -1; calculatePointsFrom receives them with the trace
     * and path scale, and then thumbImageFrom uses them as the corners when it cuts the image.
     */
    public Bitmap getShapeImage() {
       Bitmap bitmap = null;
       if (touchListener.isShapeFilled() && getBackgroundImage() != null) {
           Point topLeftPoint = new Point(-1, 0f, 0f);

           Point bottomRightPoint = new Point(-1, 0f, 0f);

           GraphicsHelper.calculatePointsFrom(touchListener.pointsToAdd, topLeftPoint, bottomRightPoint, touchListener.pathScale);

           bitmap = GraphicsHelper.thumbImageFrom(getBackgroundImage(), touchListener.pointsToAdd, topLeftPoint, bottomRightPoint, touchListener.pathScale, touchListener.imageScale);
       }
        return bitmap;
    }

    public List<Point> getShapePoints() {

        // Returns a copy, so callers can't change the live trace list.
        return new ArrayList<Point>(touchListener.pointsToAdd);
    }

    public void setShapePoints(List<Point> points) {

        touchListener.setShapePoints(points);
    }

    /**
     * Same threshold as isShapeFilled: more than ten points, which on a finished trace means the
     * move-to, the close point and at least nine line-to points.
     */
    public boolean hasShape() {
        return touchListener.pointsToAdd.size() > 10;
    }

    public void cleanShape() {
        touchListener.cleanShape();
    }

    public TraceViewListener getTraceViewListener() {
        return traceViewListener;
    }

    public void setTraceViewListener(TraceViewListener traceViewListener) {
        this.traceViewListener = traceViewListener;
    }

    public void startAnimation() {
        fingerView.startAnimation();
    }

    public void cancelAnimation() {

        fingerView.cancelAnimation();
    }

    public boolean isAnimating() {

        return fingerView.isAnimating();
    }

    public boolean isDrawDim() {

        return dimView.getVisibility() == VISIBLE;
    }

    /**
     * INVISIBLE hides the dim overlay but keeps it in the layout.
     */
    public void setDrawDim(boolean drawDim) {

        dimView.setVisibility(drawDim ? VISIBLE : INVISIBLE);
    }

    /**
     * Rebuilds all shape state from the given activity. Earlier state is dropped first: the trace,
     * drawers, shape list, add button and selections. With a null activity, only the dim view is
     * redrawn. Each shape gets regions and a polygon at the current path scale, and then a puzzle
     * or soundboard drawer, depending on the mode.
     */
    public void processShapesFrom(MutableActivityType action, boolean animate) {
        mAction = action;
        cleanShape();
        if (action == null) {
            dimView.invalidate();
        }
        removeAllDrawers();
        mShapes.clear();
        touchListener.removeAddButton();
        selectedShape = null;
        intersectedShape = null;

        if (action != null && action.getShapes() != null) {
            for (Shape shape : action.getShapes()) {
                MutableShapeState shapeState= new MutableShapeState(shape);
                shapeState.generateRegionsWithScale(touchListener.pathScale);
                shapeState.setPolygon(GraphicsHelper.createPolygonFrom(shapeState.getPoints(), shapeState.getTopLeftPoint(), shapeState.getBottomRightPoint(), touchListener.pathScale));

                if (action.isPuzzleMode()) {
                    CreatorPuzzleItem puzzle = touchListener.addPuzzleAnimation(action, shapeState, false);
                    if (animate) {
                        // Each help animation gets a random delay from 300 to 1199, so the pieces
                        // don't all move at once.
                        runPuzzleHelpAnimation(puzzle, (int) (300 + Math.random() * 900));
                    }
                }
                else{
                    touchListener.addSoundboardAnimation(action, shapeState);
                }
                mShapes.add(shapeState);
            }
            // Both lists are reversed together, so the activity's last shape comes first in each
            // and the two lists keep the same order.
            Collections.reverse(mShapeDrawers);
            Collections.reverse(mShapes);
            // With no shapes in the activity, the finger hint animation starts to show the user
            // what to do.
            if (mShapes.isEmpty()) {
                startAnimation();
            }
            resortViews();
        }
    }

    /**
     * In soundboard mode only, drops the drawer of the given shape and builds a new one, so a
     * changed shape gets a fresh image and item. The match is by object identity, not by equals.
     */
    public void sounboardShapeChanged(Shape shape){
        if(mAction != null && !mAction.isPuzzleMode()){
            Drawer handler = getHandlerForShape(shape);
            handler.removeAllViews();
            mShapeDrawers.remove(handler);
            MutableShapeState shapeState = getShapeStateForShape(shape);
            touchListener.addSoundboardAnimation(mAction, shapeState);
        }
    }

    private MutableShapeState getShapeStateForShape(Shape shape) {
        MutableShapeState state = null;
        for (MutableShapeState shapeState : mShapes){
            if(shapeState.getShape() == shape){
                state = shapeState;
                break;
            }
        }
        return state;
    }

    private Drawer getSelectedHandler() {
        return getHandlerForShape(selectedShape.getShape());
    }

    /**
     * Finds the drawer of a shape by comparing identity with each ShapeDrawer's shape; drawers of
     * other kinds are skipped, and the result is null if nothing matches.
     */
    private Drawer getHandlerForShape(Shape shape){
        Drawer handler = null;
        for (Drawer shapeDrawer : mShapeDrawers) {
            if(!(shapeDrawer instanceof ShapeDrawer)){
                continue;
            }
            if(shape == ((ShapeDrawer)shapeDrawer).getShapeState().getShape()){
                handler = shapeDrawer;
                break;
            }
        }
        return handler;
    }

    /**
     * Returns the first shape, in mShapes order, whose background contains the point, or null if
     * none does.
     */
    private MutableShapeState touchedShapeBackground(int x, int y){
        MutableShapeState touchedShape = null;
        for (MutableShapeState shape : mShapes) {

            if (shape.backgroundContainsPoint(x, y)) {
               touchedShape = shape;
               break;
            }
        }
        return touchedShape;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes no touches, so the listener never sees them.
        return !isEnabled() ? false : touchListener.onTouch(this, event);
    }

    @Override
    protected GameOnTouchListener getTocuhListener() {
        return touchListener;
    }

    @Override
    public void runButtonAnimation(final ShapeStateArea button) {
    	if(curentButtonTween == null){
	    	ImageViewContainer container = new ImageViewContainer();
            container.setImageView(button);
	        curentButtonTween = Tween.to(container, ImageViewContainerAccessor.SCALE_XY, 0.3f)
	                .target(1.4f, container.getX(), container.getY()).setCallback(new TweenCallback() {
	                    @Override
	                    public void onEvent(int i, BaseTween<?> baseTween) {
	                        if (COMPLETE == i) {
	                        	curentButtonTween = null;
	                        }                        
	                    }
	                });
	        curentButtonTween.ease(Cubic.INOUT).repeatYoyo(1, 0.1f).start(tweenManager);
        }
    }

    @Override
    protected void resortViews() {
        if (mAction != null) {
            super.resortViews();

            fingerView.bringToFront();

            if(addButton != null){
                addButton.bringToFront();
            }
            if(selectedShape != null){
                Drawer shape = getSelectedHandler();
                if(shape != null){
                    // The drawer is cast by mode: puzzle mode builds CreatorPuzzleItem drawers and
                    // soundboard mode builds CreatorSoundboardItem drawers.
                    if(mAction.isPuzzleMode()){
                        ((CreatorPuzzleItem)shape).getTop().bringToFront();
                        ((CreatorPuzzleItem)shape).getButton().bringToFront();
                    }else{
                        ((CreatorSoundboardItem)shape).getTop().bringToFront();
                        ((CreatorSoundboardItem)shape).getButton().bringToFront();
                    }

                }

            }
        }
    }


    /**
     * Turns raw touches into either shape interactions or a new trace. Trace points are stored in
     * path space, so a touch at x = 100 with a pathScale of 2 is stored as 50.
     */
    class TraceTouchListener extends GameOnTouchListener {
        /**
         * Index of the first point not yet sent to the dim view; updatePath sends only the points
         * after it.
         */
        private int cursor = 0;
        private List<Point> pointsToAdd = Collections.synchronizedList(new ArrayList<Point>());

        public boolean onTouch(View v, MotionEvent event) {
            boolean result = true;
            float x = event.getX();
            float y = event.getY();

            // Shape interactions take precedence; the trace is only updated when none of them
            // handled the event.
            boolean shapeHandled = processPuzzleShapeMotionEvent(event);

            if (shapeHandled) {
                if (addPuzzleShape != null && selectedShape == addPuzzleShape) {
                    // While the pending shape is selected, false is returned, so this view does
                    // not claim the gesture.
                    result = false;
                }
            }
            else {
                boolean shouldUpdatePath = true;
                // A new gesture discards the previous trace and its add button and starts a fresh
                // path with a move-to point.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	cancelAnimation();
                    cursor = 0;
                    pointsToAdd.clear();
                    removeAddButton();
                    intersectedShape = null;
                    pointsToAdd.add(new Point(Point.POINT_MOVE_TO, x/pathScale, y/pathScale));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (pointsToAdd.size() == 0) {
                        return false;
                    }
                    Point lastPoint = pointsToAdd.get(pointsToAdd.size()-1);
                    // Manhattan distance in screen pixels from the last stored point. With
                    // pathScale 2 and a last point of (50, 50), a touch at (103, 104) gives 3 + 4
                    // = 7, which is more than 5, so the point is added; smaller moves are ignored
                    // and don't redraw.
                    float distance = Math.abs(lastPoint.getX() * pathScale - x) + Math.abs(lastPoint.getY() * pathScale - y);
                    if (distance > 5) {
                		Log.d("", "updatePath distance" + distance);
                        pointsToAdd.add(new Point(Point.POINT_LINE_TO, x/pathScale, y/pathScale));
                    } else {
                        shouldUpdatePath = false;
                    }
                } else {
                    // Up, and any action other than down or move, closes the path before the trace
                    // is judged.
                    pointsToAdd.add(new Point(Point.POINT_CLOSE, 0, 0));
                    handleTouchUpEvent();
                }

                if (shouldUpdatePath) {
                    updatePath();
                }
            }
            return result;
        }

        /**
         * Keeps the trace without an add button when there is no activity, discards a trace of ten
         * points or fewer, and otherwise offers the add button. Returns whether the button was
         * offered.
         */
        private boolean handleTouchUpEvent() {
            boolean added = false;
            if (mAction == null){
                Log.d(TAG, "handleTouchUpEvent no action");
            }
            else if (!isShapeFilled()) {
                Log.d(TAG, "handleTouchUpEvent shape not filled");
                cleanShape();
            } else {
                addAddButton();
                added = true;
            }

            return added;
        }

        /**
         * Returns true when the event concerns the pending shape or an existing shape rather than
         * the trace. This check runs only while an activity is loaded.
         */
        private boolean processPuzzleShapeMotionEvent(MotionEvent event) {
            boolean handled = false;
            if (mAction != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        selectedShape = null;

                        // A down inside the pending shape selects it and pulses its add button
                        // instead of starting a new trace.
                        if (addPuzzleShape != null && addPuzzleShape.containsPoint(x, y, pathScale)) {
                            selectedShape = addPuzzleShape;
                            resortViews();
                            if (addButton != null) {
                                runButtonAnimation(addButton);
                            }
                            handled = true;
                            break;
                        }

                        // In puzzle mode, down events that miss the pending shape fall through to
                        // the trace.
                        if (!mAction.isPuzzleMode()) {
                            if (selectedShape != null) {
                                CreatorSoundboardItem selectedHandler = (CreatorSoundboardItem) getSelectedHandler();
                                if (selectedHandler != null) {
                                    runButtonAnimation(selectedHandler.getButton());
                                }
                                handled = true;
                            }
                            break;
                        }


                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {

                        // While the pending shape is selected, move events are swallowed, so the
                        // trace isn't extended.
                        if (addPuzzleShape != null && addPuzzleShape == selectedShape) {
                            handled = true;
                        } else if (pointsToAdd.size() > 0) {
                            MutableShapeState touchedShape = touchedShapeBackground(x, y);
                            if (touchedShape != null) {
                                if (intersectedShape == null) {
                                    intersectedShape = touchedShape;
                                } else if (intersectedShape != touchedShape) {
                                    // the trace crosses a second existing shape, drop it
                                    cleanShape();
                                    handled = true;
                                    break;
                                }
                            }
                        }

                        // In soundboard mode, a move counts as handled exactly when a shape is
                        // selected, which replaces any earlier value.
                        if (!mAction.isPuzzleMode()) {
                            handled = selectedShape == null ? false : true;
                            break;
                        }

                    }
                    break;

                    // ACTION_UP falls through to default, so every non-down, non-move action
                    // clears the selection.
                    case MotionEvent.ACTION_UP: {
                        if (selectedShape != null) {
                            selectedShape = null;
                        }

                    }
                    default:
                        if (selectedShape != null) {
                            selectedShape = null;
                        }
                }

            }
            return handled;
        }

        private void updatePath() {
            // Sends only the points added since the last call, then moves the cursor to the end.
            // With 12 points and a cursor of 8, four points are drawn and the cursor becomes 12.
            List<Point> points = pointsToAdd.subList(cursor, pointsToAdd.size());
            cursor = pointsToAdd.size();
            dimView.updatePath(pathScale, points);
            if (traceViewListener != null) {
                traceViewListener.traceChanged();
            }
        }

        private void clearPath() {
            dimView.clearPath();
            if (traceViewListener != null) {
                traceViewListener.traceChanged();
            }
        }

        public boolean isShapeFilled() {

            return pointsToAdd.size() > 10;
        }

        /**
         * Resets all trace state: the add button, the points, the cursor, the drawn path, the
         * intersection and the pending shape.
         */
        public void cleanShape() {
            removeAddButton();
            pointsToAdd.clear();
            cursor = 0;
            clearPath();
            intersectedShape = null;
            addPuzzleShape = null;
        }

        /**
         * A null or empty list just redraws the cleared dim view. Otherwise the points are copied
         * in as they are, with no close point or add button added.
         */
        public void setShapePoints(List<Point> points) {

            cleanShape();
            if (points == null || points.isEmpty()) {
                dimView.invalidate();
            }
            else {
            	pointsToAdd.addAll(points);
                updatePath();
            }
        }

        private void removeAddButton() {
            if (addButton != null) {
                removeView(addButton);
            }
            addButton = null;
        }

        /**
         * Builds the pending shape from a copy of the trace. If processShape leaves ten points or
         * fewer, or the shape has no top-right point to anchor the button, the trace is cleared.
         */
        private void addAddButton() {
            Log.d(TAG, "addAddButton");
            Shape shape = new MutableShape("", new ArrayList<Point>(pointsToAdd));
            addPuzzleShape = new MutableShapeState(shape);
            addPuzzleShape.generateRegionsWithScale(pathScale);
            Polygon polygon = GraphicsHelper.createPolygonFrom(addPuzzleShape.getPoints(), addPuzzleShape.getTopLeftPoint(), addPuzzleShape.getBottomRightPoint(), pathScale);
            addPuzzleShape.setPolygon(polygon);

            if (!processShape()){
                Log.d(TAG, "addAddButton !processShape");
                addPuzzleShape = null;
                cleanShape();
            }
            else {

                Point pt = addPuzzleShape.getTopRightPoint();
                if (pt == null) {
                    Log.d(TAG, "addAddButton point is null");
                    cleanShape();
                    addPuzzleShape = null;
                } else {
                    ShapeButton handler = ShapeButton.createAddButton(getContext(), addPuzzleShape, pt, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // After the shape is stored, cleanShape removes this button and clears
                            // the trace, ready for the next shape.
                            addShape();
                            resortViews();
                            cleanShape();
                            dimView.invalidate();
                        }
                    }, pathScale);
                    addSprite(handler);
                    addButton = handler;
                }
            }
        }

        // Cuts existing shapes out of the traced shape and resamples its outline.
        private boolean processShape() {

            // The trace is replaced once for each existing shape it intersects, so later shapes
            // are cut from the already cut outline.
            for (ShapeState shapeState : mShapes) {

                if (addPuzzleShape.intersectsWithShape(shapeState)) {

                    // Both paths are built at scale 1 and clipped to the view's bounds before the
                    // existing shape's area is subtracted from the trace.
                    Region clip = new Region(0, 0, getWidth(), getHeight());

                    Region regionToCut = new Region();

                    Path pathToCut = GraphicsHelper.generatePathFrom(shapeState.getPoints(), 0, 0, 1);

                    regionToCut.setPath(pathToCut, clip);

                    Region region = new Region();
                    Path path = GraphicsHelper.generatePathFrom(pointsToAdd, 0, 0, 1);

                    region.setPath(path, clip);

                    region.op(regionToCut, Region.Op.DIFFERENCE);

                    PathMeasure pm = new PathMeasure(region.getBoundaryPath(), true);

                    ArrayList<Point> resultPoints = new ArrayList<Point>();

                    // Resamples the boundary every 20 units. A boundary 130 long gives points at
                    // 0, 20 through 120, which is seven points plus the close point, so that
                    // outline fails the check of more than ten points below.
                    float step = 20;

                    float length = pm.getLength();

                    float distance = 0f;

                    float aCoordinates[] = new float[2];

                    while ((distance < length)) {
                        pm.getPosTan(distance, aCoordinates, null);
                        int type = resultPoints.isEmpty() ? Point.POINT_MOVE_TO : Point.POINT_LINE_TO;
                        resultPoints.add(new Point(type, aCoordinates[0], aCoordinates[1]));
                        distance = distance + step;
                    }
                    resultPoints.add(new Point(Point.POINT_CLOSE, 0, 0));

                    pointsToAdd = resultPoints;
                    addPuzzleShape.setPoints(pointsToAdd);

                    // The cursor is reset, so the whole resampled outline is sent to the dim view
                    // again.
                    cursor = 0;
                    updatePath();
                    addPuzzleShape.generateRegionsWithScale(pathScale);
                    addPuzzleShape.setPolygon(GraphicsHelper.createPolygonFrom(addPuzzleShape.getPoints(), addPuzzleShape.getTopLeftPoint(), addPuzzleShape.getBottomRightPoint(), pathScale));
                }

            }

            return pointsToAdd.size() > 10;
        }

        private void addShape() {
            Log.d(TAG, "addShape ");
            if(mAction == null){
                Log.d(TAG, "addShape action is null");
            }
            else {
                // The activity creates and owns the new shape state; regions and a polygon are
                // then built at the current path scale, as for loaded shapes.
                MutableShapeState state = mAction.addShapeFromPoints(pointsToAdd);
                state.generateRegionsWithScale(pathScale);
                Polygon polygon = GraphicsHelper.createPolygonFrom(state.getPoints(), state.getTopLeftPoint(), state.getBottomRightPoint(), pathScale);
                state.setPolygon(polygon);
                mShapes.add(state);

                if (!mAction.isPuzzleMode()) {
                    addSoundboardAnimation(mAction, state);
                    // The editor opens only if every other shape already has audio. With shapes A
                    // (with audio) and B (without), adding C opens no editor; as the first shape,
                    // it always opens one.
                    boolean shouldShowEditShape = true;
                    for (MutableShapeState shapeState : mShapes){
                        if(shapeState != state && !shapeState.hasAudio()){
                            shouldShowEditShape = false;
                            break;
                        }
                    }
                    if(shouldShowEditShape){
                        traceViewListener.editShape(state);
                    }
                } else {
                    initTransformForShapeState(state);
                    addPuzzleAnimation(mAction, state, true);
                }
            }
        }

        /**
         * Chooses the sign of each axis from where the shape's centre lies against the view's
         * centre. With a width of 800, xCenter is 400; a shape centred at x = 500 gives 400 - 500
         * < 0, so -1 is used.
         */
        private void initTransformForShapeState(MutableShapeState shapeState) {
            int xCenter = TraceView.this.getWidth() / 2;
            int yCenter = TraceView.this.getHeight() / 2;

            int xPoint = (shapeState.getBottomRightPoint().getIntX() + shapeState.getTopLeftPoint().getIntX()) / 2;
            int yPoint = (shapeState.getBottomRightPoint().getIntY() + shapeState.getTopLeftPoint().getIntY()) / 2;

            shapeState.getShape().initParsedTransform(xCenter - xPoint < 0 ? -1 : 1, yCenter - yPoint >= 0 ? 1 : -1);
        }

        /**
         * Cuts the spot and piece images from the background for this shape. When animate is true,
         * the shape's transform plays the init animation; otherwise the transform is reset
         * straight away. The drawer is registered and returned.
         */
        private CreatorPuzzleItem addPuzzleAnimation(MutableActivityType action, final MutableShapeState shapeState, boolean animate) {

            Pair<Bitmap, Bitmap> puzzleImages = GraphicsHelper.puzzleCreatorImagesFrom(getBackgroundImage(),
                    shapeState.getPoints(), shapeState.getTopLeftPoint(), shapeState.getBottomRightPoint(), pathScale, imageScale,
                    getContext());

            shapeState.setShapeSpotBitmap(puzzleImages.first);
            shapeState.setShapeBitmap(puzzleImages.second);

            CreatorPuzzleItem puzzle = new CreatorPuzzleItem(getContext(), shapeState, pathScale, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    traceViewListener.editShape(shapeState);
                }
            });
            if (animate) {
                Log.d(TAG, "runTurnBackAnimation ");
                runPuzzleInitAnimation(puzzle);
            } else {
                shapeState.resetTransform();
            }

            addDrawer(puzzle);
            return puzzle;
        }

        /**
         * Cuts the shape's image from the background and registers a soundboard item, which uses
         * this view to pulse its button and opens the editor when clicked.
         */
        private void addSoundboardAnimation(MutableActivityType action, final MutableShapeState shapeState) {
            Bitmap image = GraphicsHelper.soundboardCreatorImagesFrom(getBackgroundImage(),
                    shapeState.getPoints(), shapeState.getTopLeftPoint(), shapeState.getBottomRightPoint(), pathScale, imageScale,
                    getContext());

            shapeState.setShapeBitmap(image);

            SoundboardItem handler = new CreatorSoundboardItem(getContext(), shapeState, pathScale, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    traceViewListener.editShape(shapeState);
                }
            },
            TraceView.this);

            addDrawer(handler);
        }
    }
}
