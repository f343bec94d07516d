/*
 * Drives EditShapePopover on a real BaseActivity, for a triangle added to a new
 * MutableActivityType, with the test itself as the listener. The listener methods keep the playing
 * and recording flags and log delete and link calls. The tests check how the play button's state
 * and image follow those flags, that delete asks first, and that choosing from the pages list
 * links the shape. They also check that a dismissing touch keeps the typed tooltip.
 */
package com.alvovan.lib.views.popovers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.repository.model.mutable.MutableShape;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditShapePopoverTest implements EditShapePopover.EditShapeListener {

    private BaseActivity activity;
    private final MutableActivityType action = new MutableActivityType(false);
    private MutableShapeState state;
    private EditShapePopover popover;
    /**
     * Only the listener methods below change these flags, so they show what the popover asked the
     * listener to do.
     */
    private boolean playing, recording;
    private final List<String> calls = new ArrayList<String>();

    @Override public boolean isPlaying() { return playing; }
    @Override public boolean isRecording() { return recording; }
    @Override public void startRecording(MutableShapeState s) { recording = true; }
    @Override public void startPlaying(MutableShapeState s) { playing = true; }
    /**
     * A single stop call clears both flags, whichever one was on.
     */
    @Override public void stop(MutableShapeState s) { playing = recording = false; }
    @Override public void shapeDeleted() { calls.add("deleted"); }
    @Override public void shapeLinked() { calls.add("linked"); }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The right triangle is (10,10), (60,10), (60,60), then close. No recording file is given,
        // unlike playingTurnsPlayIntoStop, which builds its shape with one.
        List<Point> points = Arrays.asList(new Point(Point.POINT_MOVE_TO, 10, 10), new Point(Point.POINT_LINE_TO, 60, 10),
                new Point(Point.POINT_LINE_TO, 60, 60), new Point(Point.POINT_CLOSE, 0, 0));
        state = action.addShapeFromPoints(points);
    }

    private void show(MutableShapeState shapeState) throws Exception {
        List<MutablePhoto> pages = new ArrayList<MutablePhoto>();
        // Two pages are created so the link test can pick position 1.
        for (int i = 0; i < 2; i++) {
            pages.add(new MutablePhoto(new JSONObject("{\"image\":\"p.png\",\"width\":10,\"height\":10}"), new File(".")));
        }
        popover = EditShapePopover.showPopover(activity, activity.parentView(), new Rect(10, 10, 20, 20), this, shapeState,
                action, pages);
        // With zero time, this runs only the tasks already due on the main looper.
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that comes due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ImageView play() {
        return (ImageView) popover.findViewById(R.id.play_button);
    }

    private int playImage() {
        // Drawables are compared by the resource id they were made from.
        return shadowOf(play().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playIsDisabledWithoutAudioAndRecordingTurnsItIntoStop() throws Exception {
        show(state);
        assertFalse(play().isEnabled());
        // The disabled button shows play_small_, while the enabled one in the next test shows
        // play_small.
        assertEquals(R.drawable.play_small_, playImage());

        // Starting a recording turns the play button's image into stop.
        popover.findViewById(R.id.record_button).performClick();
        assertTrue(recording);
        assertEquals(R.drawable.stop_small, playImage());
        // While recording, a click on play reaches stop(), which clears recording, and the image
        // returns to the disabled play one.
        play().performClick();
        assertFalse(recording);
        assertEquals(R.drawable.play_small_, playImage());
    }

    @Test
    public void playingTurnsPlayIntoStop() throws Exception {
        // A real file is created so the shape's recording path points at something that exists.
        File audio = File.createTempFile("shape", ".m4a");
        audio.deleteOnExit();
        show(new MutableShapeState(new MutableShape(audio.getPath(), state.getPoints())));
        assertTrue(play().isEnabled());
        assertEquals(R.drawable.play_small, playImage());
        play().performClick();
        // Looper time is advanced before the check, so anything the click posted with a delay has
        // run.
        idle(600);
        assertTrue(playing);
        assertEquals(R.drawable.stop_small, playImage());
    }

    @Test
    public void deleteAsksThenRemovesTheShape() throws Exception {
        show(state);
        popover.findViewById(R.id.delete_shape_button).performClick();
        // The click only opens a confirm dialog, so the shape stays until the positive button is
        // pressed.
        assertEquals(1, action.getShapes().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the shape is gone, the listener hears one delete, and the popover has
        // left its parent.
        idle(0);
        assertTrue(action.getShapes().isEmpty());
        assertEquals(Arrays.asList("deleted"), calls);
        assertNull(popover.getParent());
    }

    @Test
    public void aChosenPageIsLinkedAndTheTooltipIsKeptOnDismiss() throws Exception {
        show(state);
        View link = popover.findViewById(R.id.jump_to_page_image_view);
        // The link icon stays invisible until a page is linked.
        assertEquals(View.INVISIBLE, link.getVisibility());
        popover.findViewById(R.id.jump_to_page_layout).performClick();
        idle(0);
        ListView pages = (ListView) activity.parentView().findViewById(R.id.pagesListView);
        // Position 1 is the second of the two pages, and the linked photo of 1 shows that the list
        // position is what gets stored.
        pages.performItemClick(null, 1, 1);
        idle(0);
        assertEquals(1, state.getLinkedPhoto());
        assertEquals(Arrays.asList("linked"), calls);
        assertEquals(View.VISIBLE, link.getVisibility());
        // Choosing a page removes the pages list from the parent view.
        assertNull(activity.parentView().findViewById(R.id.pagesListView));

        ((EditText) popover.findViewById(R.id.tooltip_edittext)).setText("Ring the bell");
        // A down touch at the popover's last pixel is expected to dismiss it, and the dismissal
        // writes the edited tooltip into the shape.
        popover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, popover.getWidth() - 1,
                popover.getHeight() - 1, 0));
        assertNull(popover.getParent());
        assertEquals("Ring the bell", state.getShape().getTooltipText());
    }
}
