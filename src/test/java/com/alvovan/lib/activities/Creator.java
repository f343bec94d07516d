package com.alvovan.lib.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvovan.lib.R;
import com.alvovan.lib.newdrawing.creator.TraceView;
import com.alvovan.lib.newdrawing.creator.TraceViewTest;
import com.alvovan.lib.newdrawing.shapes.creator.ShapeButton;
import com.alvovan.lib.newplayer.PlayerPageFragment;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.views.popovers.EditShapePopover;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Edits the example game in ArtistActivity under Robolectric, as a user would: installs it,
 * starts the creator with GAME_PATH, opens pages and traces with touches on the TraceView.
 */
class Creator {

    final File folder;
    final ArtistActivity activity;
    final TraceView view;

    Creator() throws Exception {
        // Robolectric's MediaPlayer needs media info for each source; here every source is 1000 ms
        // long and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context context = RuntimeEnvironment.getApplication();
        folder = new File(Repository.getInstance().getGamesDir(), "example_game");
        folder.mkdirs();
        // Paths are relative to the working directory. Files.copy throws if a target file already
        // exists, so the games folder must not hold an earlier copy.
        for (File file : new File("src/main/assets/example_game").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        Intent intent = new Intent(context, ArtistActivity.class)
                .putExtra(PlayerPageFragment.GAME_PATH, folder.getAbsolutePath());
        // setup() runs create, start, resume and visible, so the views are laid out before any
        // touches.
        activity = Robolectric.buildActivity(ArtistActivity.class, intent).setup().get();
        view = (TraceView) activity.findViewById(R.id.gameCreatorDrawingArea);
        idle();
    }

    /**
     * Runs only the tasks due now; posted delays are not advanced.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void openPage(int page) {
        ((ViewGroup) activity.findViewById(R.id.menuRelativeLayout)).getChildAt(page).performClick();
        idle();
    }

    /** Traces a rectangle's outline in 10 px steps and taps the add button that shows. */
    void addRect(int left, int top, int right, int bottom, List<Shape> shapes) {
        TraceViewTest.traceRect(view, left, top, right, bottom);
        // The new shape is not in the list yet, so the button whose shape is missing from it is
        // the add button.
        tap(button(shapes, false));
    }

    /** A shape's edit button (its shape is in the list), or the add button (its shape is not). */
    ShapeButton button(List<Shape> shapes, boolean ofShape) {
        // First match in child order; null if none, which makes tap() throw.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ShapeButton
                    && shapes.contains(((ShapeButton) child).getMutableShapeState().getShape()) == ofShape) {
                return (ShapeButton) child;
            }
        }
        return null;
    }

    void tap(ShapeButton button) {
        // 5 px inside the button's corner so the touch lands on it; DOWN then UP make a tap.
        TraceViewTest.touch(view, MotionEvent.ACTION_DOWN, button.getXPosition() + 5, button.getYPosition() + 5);
        TraceViewTest.touch(view, MotionEvent.ACTION_UP, button.getXPosition() + 5, button.getYPosition() + 5);
    }

    /** The shape popover shown, or null. */
    EditShapePopover popover() {
        ViewGroup parent = activity.parentView();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof EditShapePopover) {
                return (EditShapePopover) parent.getChildAt(i);
            }
        }
        return null;
    }
}
