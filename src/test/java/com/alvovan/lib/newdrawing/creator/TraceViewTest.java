/*
 * Drives TraceView with synthetic touch events under Robolectric and checks how a traced outline
 * becomes a new shape on a page. Each test first calls page(), which turns each int[] {left, top,
 * right, bottom} into a closed four-corner Point path, adds it to a MutableActivityType and hands
 * that to processShapesFrom. traceRect feeds a rectangle outline as a stream of moves. The tests
 * then inspect hasShape, getShapePoints, the ShapeButton children and the action's shape list. The
 * main looper is idled after every touch, so posted work runs before any assertion.
 */
package com.alvovan.lib.newdrawing.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.newdrawing.shapes.creator.ShapeButton;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TraceViewTest {

    private TraceView view;
    private MutableActivityType action;
    /**
     * The listener's editShape fills this list in call order, and the soundboard test reads its
     * first entry.
     */
    private final List<MutableShapeState> edited = new ArrayList<MutableShapeState>();

    @Before
    public void showTraceView() {
        // setup() takes the activity through create, start and resume, so content can be attached
        // to it.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        view = new TraceView(activity);
        Bitmap page = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.BLUE);
        view.setBackgroundImage(page);
        view.setTraceViewListener(new TraceView.TraceViewListener() {
            @Override
            public void traceChanged() {
            }

            @Override
            public void editShape(MutableShapeState shapeState) {
                edited.add(shapeState);
            }
        });
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 400));
        // Runs everything already due on the main looper without moving the clock, so the first
        // layout is done before a test starts.
        idle(0);
    }

    /**
     * Advances Robolectric's main-looper clock by ms and runs each task that falls due, which
     * drives the view's timed animations.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0. The coordinates are in view pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle(0);
    }

    private void touch(int action, float x, float y) {
        touch(view, action, x, y);
    }

    /** Traces the outline of a rectangle in 10 px steps, clockwise from its top-left corner. */
    public static void traceRect(View view, int left, int top, int right, int bottom) {
        touch(view, MotionEvent.ACTION_DOWN, left, top);
        // With 10 px steps, a 100 x 100 rectangle makes 10 + 10 + 10 + 9 = 39 moves. A 20 x 20 one
        // makes only 2 + 2 + 2 + 1 = 7, which is 9 events with the down and the up.
        for (int x = left + 10; x <= right; x += 10) touch(view, MotionEvent.ACTION_MOVE, x, top);
        for (int y = top + 10; y <= bottom; y += 10) touch(view, MotionEvent.ACTION_MOVE, right, y);
        for (int x = right - 10; x >= left; x -= 10) touch(view, MotionEvent.ACTION_MOVE, x, bottom);
        // Uses y > top, so the last move stops 10 px short of the start corner; ACTION_UP then
        // closes the outline at (left, top).
        for (int y = bottom - 10; y > top; y -= 10) touch(view, MotionEvent.ACTION_MOVE, left, y);
        touch(view, MotionEvent.ACTION_UP, left, top);
    }

    private void traceRect(int left, int top, int right, int bottom) {
        traceRect(view, left, top, right, bottom);
    }

    /**
     * Scans every child without stopping early, so it returns the last child of that type, or null
     * if there is none.
     */
    private <T> T child(Class<T> type) {
        T found = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (type.isInstance(view.getChildAt(i))) found = type.cast(view.getChildAt(i));
        }
        return found;
    }

    /** The add button is the one button whose shape is not on the page yet. */
    private ShapeButton addButton() {
        // Compares with contains on the action's shape list, so a button whose shape is already in
        // action counts as placed. Call it only after page() has set action.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ShapeButton
                    && !action.getShapes().contains(((ShapeButton) child).getMutableShapeState().getShape())) {
                return (ShapeButton) child;
            }
        }
        return null;
    }

    private void clickAdd() {
        ShapeButton button = addButton();
        // Pressing and releasing 5 px inside the button's top-left corner puts both events on the
        // button, so they count as a click.
        touch(MotionEvent.ACTION_DOWN, button.getXPosition() + 5, button.getYPosition() + 5);
        touch(MotionEvent.ACTION_UP, button.getXPosition() + 5, button.getYPosition() + 5);
    }

    /**
     * Example: {100, 100, 200, 200} gives the corners (100,100), (200,100), (200,200) and
     * (100,200), in that order, and then a close.
     */
    private void page(boolean puzzle, int[]... squares) {
        action = new MutableActivityType(puzzle);
        for (int[] s : squares) {
            List<Point> points = new ArrayList<Point>();
            points.add(new Point(Point.POINT_MOVE_TO, s[0], s[1]));
            points.add(new Point(Point.POINT_LINE_TO, s[2], s[1]));
            points.add(new Point(Point.POINT_LINE_TO, s[2], s[3]));
            points.add(new Point(Point.POINT_LINE_TO, s[0], s[3]));
            points.add(new Point(Point.POINT_CLOSE, 0, 0));
            action.addShapeFromPoints(points);
        }
        view.processShapesFrom(action, false);
        idle(0);
    }

    @Test
    public void fingerHintPlaysWhileThereAreNoShapes() {
        page(true);
        idle(50);
        // With no shapes on the page the view starts a finger hint animation by itself, and a
        // single ACTION_DOWN stops it.
        assertTrue(view.isAnimating());
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        idle(50);
        assertFalse(view.isAnimating());
    }

    @Test
    public void puzzleTraceAddsAPieceThatFliesIn() {
        page(true);
        traceRect(100, 100, 200, 200);
        ShapeButton add = addButton();
        // The add button sits at the traced rectangle's top-right corner (200, 100), within 1 px.
        assertEquals(200, add.getXPosition(), 1);
        assertEquals(100, add.getYPosition(), 1);
        // A press that slides off the button is no click.
        touch(MotionEvent.ACTION_DOWN, add.getXPosition() + 5, add.getYPosition() + 5);
        touch(MotionEvent.ACTION_UP, 20, 380);
        assertEquals(0, action.getShapes().size());

        clickAdd();
        assertEquals(1, action.getShapes().size());
        assertFalse(view.hasShape());
        // The test keeps this array and reads it again after 2 s, so it expects the piece's fly-in
        // animation to update the array in place.
        float[] translate = child(com.alvovan.lib.newdrawing.shapes.MovingShapeTop.class).getShapeState().getTranslate();
        assertEquals(0, translate[0], 0.01);
        idle(2000);
        assertNotEquals(0, translate[0], 1);
    }

    @Test
    public void soundboardTraceAddsAShapeAndOpensItsEditor() {
        page(false);
        traceRect(100, 100, 200, 200);
        clickAdd();
        assertEquals(1, action.getShapes().size());
        // The shape passed to editShape must be the very object added to the action, not a copy.
        assertSame(action.getShapes().get(0), edited.get(0).getShape());
        // The new soundboard shape must be fully opaque.
        assertEquals(1, child(com.alvovan.lib.newdrawing.shapes.SoundboardShapeTop.class).getAlpha(), 0);
    }

    @Test
    public void aTraceOfTenPointsOrFewerIsDropped() {
        page(true);
        // This 20 x 20 outline sends only 9 events, so no shape is made and no add button appears.
        traceRect(100, 100, 120, 120);
        assertFalse(view.hasShape());
        assertNull(addButton());
    }

    @Test
    public void aTraceOverAShapeIsCutToThePartOutsideIt() {
        page(false, new int[] {100, 100, 200, 200});
        // The trace overlaps the existing square from x 150 to 200, so the part kept lies to the
        // right of it; every kept point must have x above 198.
        traceRect(150, 100, 250, 200);
        assertTrue(view.hasShape());
        for (Point p : view.getShapePoints()) {
            if (p.getType() != Point.POINT_CLOSE) assertTrue(p.getX() > 198);
        }
    }

    @Test
    public void aTraceWithTooLittleOutsideAShapeIsDropped() {
        page(false, new int[] {100, 100, 200, 200});
        // Only a 4 px strip, y 200 to 204, lies outside the square, too little to keep.
        traceRect(110, 110, 190, 204);
        assertFalse(view.hasShape());
    }

    @Test
    public void aTraceCrossingTwoShapesIsDropped() {
        page(true, new int[] {50, 50, 100, 100}, new int[] {150, 50, 200, 100});
        // Spanning x 30 to 220 and y 70 to 130, this outline crosses both squares.
        traceRect(30, 70, 220, 130);
        assertFalse(view.hasShape());
        assertNull(addButton());

        // Each of two traces in a row may touch another shape.
        traceRect(20, 30, 75, 75);
        // This outline overlaps only the first square.
        assertTrue(view.hasShape());
        // Made right after the first trace, this one overlaps only the second square and is still
        // kept.
        traceRect(175, 30, 260, 75);
        assertTrue(view.hasShape());
    }
}
