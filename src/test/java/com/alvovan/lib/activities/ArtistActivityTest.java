/*
 * Drives ArtistActivity through Creator against the test server. It adds a sticker page, traces
 * shapes, and sets tooltips, links and recordings. It saves to the game folder, logs in and
 * publishes. Each test checks the result by reading the saved game back from disk or from the
 * server's games directory, or by looking at dialogs and popovers.
 */
package com.alvovan.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTest;
import com.alvovan.lib.dialogs.LoginDialog;
import com.alvovan.lib.dialogs.SaveGameDialog;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.repository.UploadCenter;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.repository.model.mutable.MutableGame;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.views.popovers.EditShapePopover;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Native graphics lets shapes and stickers draw real bitmaps; the fixed 800x600 dp screen is the
 * one the coordinates below are traced on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp")
public class ArtistActivityTest extends ServerTest {

    private Creator creator;

    @Before
    public void startCreator() throws Exception {
        // The options load in the background; waiting for them here lets publish() find them
        // later.
        UploadCenter.getInstance().loadPublishOptions();
        await(() -> UploadCenter.getInstance().getPublishOptions() != null);
        creator = new Creator();
    }

    /** The shapes of the game's page as the creator edits it. */
    private List<Shape> shapes(int page) {
        // The game being edited comes from the activity's mGame field through reflection; the cast
        // to MutablePhoto reaches its editable action.
        MutableGame game = ReflectionHelpers.getField(creator.activity, "mGame");
        return ((MutablePhoto) game.getPhotos().get(page)).getAction().getShapes();
    }

    private void close(EditShapePopover popover) {
        // Idling afterwards lets the dismiss callbacks run before the next step.
        popover.dissmissPopover(true);
        Creator.idle();
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        Creator.idle();
    }

    private JSONObject published() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(serverGames, "1/game.json").toPath())));
    }

    private void publish() throws Exception {
        // Resetting toasts makes the wait below match only this upload's toast.
        ShadowToast.reset();
        click(creator.activity.parentView(), R.id.save_button);
        SaveGameDialog dialog = (SaveGameDialog) creator.activity.getSupportFragmentManager().findFragmentByTag(SaveGameDialog.LOG_TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.description_edit_text)).setText("Shapes");
        click(dialog.getDialog().getWindow().getDecorView(), R.id.save_button);
        await(() -> "Upload successful".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shapesTracedOnAFilePageAndAStickerPageKeepTheirTooltipLinkAndRecording() throws Exception {
        ListView packs = (ListView) creator.activity.findViewById(R.id.stickerPackList);
        await(() -> packs.getVisibility() == View.VISIBLE);
        // Opens pack 1. The first sticker can only be added once its image file is in the disc
        // cache.
        packs.performItemClick(null, 1, 1);
        Creator.idle();
        GridView grid = (GridView) creator.activity.findViewById(R.id.stickerPackGridView);
        await(() -> ImageLoader.getInstance().getDiscCache().get((String) grid.getAdapter().getItem(0)).isFile());
        // Adding the sticker creates page 4, which starts with no shapes.
        grid.performItemClick(null, 0, 0);
        Creator.idle();
        assertEquals(0, shapes(4).size());

        creator.addRect(100, 100, 200, 200, shapes(4));
        EditShapePopover popover = creator.popover();
        // The first click starts a recording and the second stops it, which gives the shape its
        // first recording file.
        click(popover, R.id.record_button);
        click(popover, R.id.record_button);
        close(popover);

        creator.openPage(2);
        creator.addRect(60, 220, 340, 290, shapes(2));
        popover = creator.popover();
        ((EditText) popover.findViewById(R.id.tooltip_edittext)).setText("Line");
        // Opens the LinksPopover; clicking its row 3 stores page 3 as the shape's link.
        click(popover, R.id.jump_to_page_layout);
        ((ListView) creator.activity.findViewById(R.id.pagesListView)).performItemClick(null, 3, 3);
        Creator.idle();
        close(popover);
        click(creator.activity.parentView(), R.id.save_button);

        // Saving wrote the game folder; rereading it checks what reached disk.
        MutableGame saved = new MutableGame(creator.folder);
        assertEquals(5, saved.getPhotos().size());
        assertTrue(new File(saved.getPhotos().get(4).getImagePath()).isFile());
        Shape sticker = saved.getPhotos().get(4).getAction().getReadyShapes().get(0);
        assertTrue(sticker.getFilePathFirstRecording().startsWith(creator.folder.getAbsolutePath()));
        // Index 2, because page 2 of the example game already holds two shapes, so the traced one
        // is the third.
        Shape line = saved.getPhotos().get(2).getAction().getReadyShapes().get(2);
        assertEquals("Line", line.getTooltipText());
        assertEquals(3, line.getLinkedPhoto());
    }

    @Test
    public void publishingLogsInFirstUploadsTheShapesAndResendsALaterChange() throws Exception {
        creator.openPage(2);
        creator.addRect(60, 220, 340, 290, shapes(2));
        // Saving while not logged in shows the LoginDialog instead of the save dialog.
        close(creator.popover());
        click(creator.activity.parentView(), R.id.save_button);
        LoginDialog login = (LoginDialog) creator.activity.getSupportFragmentManager().findFragmentByTag(LoginManager.LOGIN_DIALOG_TAG);
        ((EditText) login.getDialog().findViewById(R.id.loginUserName)).setText("kid");
        ((EditText) login.getDialog().findViewById(R.id.loginPassword)).setText("secret1");
        click(login.getDialog().getWindow().getDecorView(), R.id.loginBtn);
        // The dialog leaves once login succeeds.
        await(() -> !login.isAdded());

        publish();
        // The server stores the first published game under folder 1; page 2 has its two shapes
        // from the file plus the traced one.
        assertEquals(3, published().getJSONArray("pages").getJSONObject(2).getJSONObject("action").getJSONArray("shapes").length());

        // Cleared so the check below sees only the second publish's requests.
        server.getReceived().clear();
        creator.openPage(1);
        creator.addRect(180, 20, 230, 70, shapes(1));
        publish();
        // A later change is uploaded again, and page 1 then holds three shapes.
        assertTrue(server.getReceived().toString().contains("/upload/"));
        assertEquals(3, published().getJSONArray("pages").getJSONObject(1).getJSONObject("action").getJSONArray("shapes").length());
    }

    @Test
    public void aNewGameWithNoPageIsSavedButNotOfferedForPublishing() {
        // A token is set so that saving does not ask for a login first.
        ConnectionManager.setToken("t1");
        ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class,
                new Intent(activity, ArtistActivity.class).putExtra("newGame", true)).setup().get();
        click(artist.parentView(), R.id.save_button);
        // A game with no page opens no save dialog.
        assertNull(artist.getSupportFragmentManager().findFragmentByTag(SaveGameDialog.LOG_TAG));
    }

    @Test
    public void theRecordingTimerShowsTheTimeRecorded() throws Exception {
        creator.openPage(2);
        // With true, button() finds the edit button of the first shape read from the file; tapping
        // it opens its popover.
        creator.tap(creator.button(shapes(2).subList(0, 1), true));
        EditShapePopover popover = creator.popover();
        click(popover, R.id.record_button);
        // Advances the looper clock by two seconds, so the timer reads 0:02; the next click stops
        // the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0:02", popover.getRecordingTextView().getText().toString());
        click(popover, R.id.record_button);
    }

    @Test
    public void aShapeReadFromTheFileTakesATooltipAndAnotherIsDeleted() throws Exception {
        creator.openPage(2);
        List<Shape> shapes = shapes(2);
        creator.tap(creator.button(shapes.subList(0, 1), true));
        EditShapePopover popover = creator.popover();
        ((EditText) popover.findViewById(R.id.tooltip_edittext)).setText("Round");
        close(popover);
        creator.tap(creator.button(shapes.subList(1, 2), true));
        click(creator.popover(), R.id.delete_shape_button);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Creator.idle();
        click(creator.activity.parentView(), R.id.save_button);

        // Read back with the read-only Game: one shape is left, and it keeps its tooltip and its
        // recording.
        List<Shape> saved = new Game(creator.folder).getPhotos().get(2).getAction().getReadyShapes();
        assertEquals(1, saved.size());
        assertEquals("Round", saved.get(0).getTooltipText());
        assertNotNull(saved.get(0).getFilePathFirstRecording());
    }
}
