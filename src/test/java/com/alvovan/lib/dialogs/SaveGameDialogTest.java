/*
 * Runs SaveGameDialog against the local GameServer that ServerTest provides. Before each test the
 * example game from the assets is copied into a "mine" folder of the games dir, and the dialog is
 * opened on a MutableGame over it. The tests read back what the server got through
 * server.getReceived() and the files it wrote under serverGames. This lets each test check both
 * the submitted fields and whether the game files were uploaded. published gives the game a store
 * key and an upload date relative to its last change, and that date decides whether an update
 * resends the files.
 */
package com.alvovan.lib.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTest;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.UploadCenter;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.mutable.MutableGame;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.views.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Iterator;

import gameserver.GameServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveGameDialogTest extends ServerTest {

    private File folder;

    @Before
    public void installGame() throws Exception {
        // Publish options load asynchronously, so the test waits until they are present before
        // opening any dialog.
        UploadCenter.getInstance().loadPublishOptions();
        await(() -> UploadCenter.getInstance().getPublishOptions() != null);
        folder = new File(Repository.getInstance().getGamesDir(), "mine");
        folder.mkdirs();
        for (File file : new File("src/main/assets/example_game").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        // Requests made while loading the options are dropped so that sent() only sees what the
        // dialog sends.
        server.getReceived().clear();
    }

    /** Marks the game published under that key, uploaded a second after (or before) its last change. */
    private MutableGame published(String storePk, long uploadedAfterChange) throws Exception {
        MutableGame game = new MutableGame(folder);
        game.metaInfo.storePk = storePk;
        game.setFullDescription("Shapes and sounds");
        // The upload date is the modified date plus uploadedAfterChange ms: 1000 marks the game as
        // unchanged since upload, and -1000 marks it as changed after it.
        game.getAlbum().setUploadDate(new Date(game.getAlbum().getModifiedDate().getTime() + uploadedAfterChange));
        game.save(activity);
        // Rereads the folder so the dialog gets the game exactly as save wrote it.
        return new MutableGame(folder);
    }

    private SaveGameDialog open(MutableGame game) {
        SaveGameDialog dialog = SaveGameDialog.newInstance(game);
        dialog.show(activity.getSupportFragmentManager(), "save");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Clicking the button shows a SingleChoiceDialog tagged "SingleChoiceDialog", and item is its
     * zero-based row. In the first test, skills row 1 submits cat_id=2, age row 2 submits age_id=3
     * and language row 1 submits lang_id=2.
     */
    private void pick(SaveGameDialog dialog, int button, int item) {
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SingleChoiceDialog choice = (SingleChoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("SingleChoiceDialog");
        shadowOf((AlertDialog) choice.getDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first received request with the prefix, or null. "/submit " with its trailing
     * space matches the bare /submit path only.
     */
    private String sent(String pathPrefix) {
        for (String request : server.getReceived()) {
            if (request.startsWith(pathPrefix)) {
                return request;
            }
        }
        return null;
    }

    /**
     * The upload finishes off the main thread, so the test polls until the latest toast matches.
     */
    private void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newGameIsUploadedSubmittedAndKeepsItsStoreKey() throws Exception {
        SaveGameDialog dialog = open(new MutableGame(folder));
        Button save = (Button) dialog.getDialog().findViewById(R.id.save_button);
        assertEquals("Save", save.getText().toString());
        assertEquals("Example game", ((EditText) dialog.getDialog().findViewById(R.id.albumName)).getText().toString());
        assertNotNull(((ImageView) dialog.getDialog().findViewById(R.id.book_cover_image_view)).getDrawable());

        save.performClick();
        // Saving with no description only shows a toast.
        assertEquals("Please provide a short description for your game", ShadowToast.getTextOfLatestToast());
        // The short sleep gives any stray request time to reach the server before checking that
        // none arrived.
        Thread.sleep(100);
        assertTrue(server.getReceived().isEmpty());

        pick(dialog, R.id.skills_button, 1);
        pick(dialog, R.id.age_button, 2);
        pick(dialog, R.id.language_button, 1);
        assertEquals("Shapes", ((Button) dialog.getDialog().findViewById(R.id.skills_button)).getText().toString());
        assertEquals("Ages 6-8", ((Button) dialog.getDialog().findViewById(R.id.age_button)).getText().toString());
        assertEquals("Spanish", ((Button) dialog.getDialog().findViewById(R.id.language_button)).getText().toString());
        // Ticking the box is what yields public=1 in the submit request.
        dialog.getDialog().findViewById(R.id.public_check_box).performClick();
        ((EditText) dialog.getDialog().findViewById(R.id.description_edit_text)).setText("Shapes and sounds");
        ProgressWheel wheel = (ProgressWheel) dialog.getDialog().findViewById(R.id.pw_spinner);
        save.performClick();

        awaitToast("Upload successful");
        // Reads the wheel's private progress, which must stand at 360 once the upload has
        // succeeded.
        assertEquals(360, (int) ReflectionHelpers.getField(wheel, "mProgress"));
        String submit = sent("/submit ");
        // The description is form-encoded, so its spaces arrive as '+'.
        for (String field : new String[] {"cat_id=2", "age_id=3", "lang_id=2", "public=1", "description=Shapes+and+sounds"}) {
            assertTrue(submit, submit.contains(field));
        }
        // A new game gets store key 1 from this server, so its files land under serverGames/1.
        assertTrue(new File(serverGames, "1/question.png").isFile());
        assertTrue(new File(serverGames, "1/cover.png").isFile());
        assertEquals("Shapes and sounds", new JSONObject(new String(Files.readAllBytes(new File(serverGames, "1/game.json").toPath()))).getString("description"));
        // Looking up key 1 must lead back to the local folder, which shows the key was saved into
        // the game.
        Game saved = Repository.getInstance().getItemByStorePK("1");
        assertEquals(folder.getAbsolutePath(), saved.getPath());
        assertEquals("Shapes and sounds", new MutableGame(folder).getFullDescription());
        assertEquals(4, saved.getPhotos().size());
    }

    @Test
    public void publishedGameUpdatesAndResendsItsFilesOnlyWhenChangedSinceItsUpload() throws Exception {
        // Creating album 7 on the server makes it a known album, unlike album 9 in the refusal
        // test.
        new File(serverGames, "7").mkdirs();
        // 1000 is an unchanged game, which submits without /upload and leaves no game.json on the
        // server. -1000 is a changed game, which uploads its files.
        for (long uploadedAfterChange : new long[] {1000, -1000}) {
            server.getReceived().clear();
            ShadowToast.reset();
            SaveGameDialog dialog = open(published("7", uploadedAfterChange));
            assertEquals("Update", ((Button) dialog.getDialog().findViewById(R.id.save_button)).getText().toString());
            assertEquals("Shapes and sounds", ((EditText) dialog.getDialog().findViewById(R.id.description_edit_text)).getText().toString());
            dialog.getDialog().findViewById(R.id.save_button).performClick();
            awaitToast("Upload successful");
            assertTrue(sent("/submit ").contains("album_id=7"));
            assertEquals(uploadedAfterChange < 0, sent("/upload") != null);
            assertEquals(uploadedAfterChange < 0, new File(serverGames, "7/game.json").isFile());
        }
    }

    @Test
    public void refusalsAreShownAndLeaveTheStoreKey() throws Exception {
        // With the server down the credentials step fails, and the game must keep a null store
        // key.
        server.stop();
        SaveGameDialog dialog = open(new MutableGame(folder));
        ((EditText) dialog.getDialog().findViewById(R.id.description_edit_text)).setText("Shapes");
        dialog.getDialog().findViewById(R.id.save_button).performClick();
        assertEquals("Can't create AWS Credentials. Please try again later", ShadowToast.getTextOfLatestToast());
        assertNull(new MutableGame(folder).metaInfo.storePk);

        // Port 0 starts the server on any free port, and ConnectionManager is pointed at the new
        // base URL.
        server = new GameServer(new File("stubs/gameserver/users.properties"), serverGames, 0);
        ConnectionManager.setBaseUrl(server.getBaseUrl());
        // Album 9 does not exist on the server, so the update is refused; the dialog stays open
        // and the key is kept.
        dialog = open(published("9", 1000));
        dialog.getDialog().findViewById(R.id.save_button).performClick();
        awaitToast("No such album");
        assertTrue(dialog.isAdded());
        assertEquals("9", new MutableGame(folder).metaInfo.storePk);

        // A changed game whose update was refused sends its files again at the next try.
        ShadowToast.reset();
        dialog = open(published("9", -1000));
        dialog.getDialog().findViewById(R.id.save_button).performClick();
        awaitToast("No such album");
        // Creating album 9 makes the retry succeed. Clearing the requests ensures sent() only sees
        // the retry.
        new File(serverGames, "9").mkdirs();
        server.getReceived().clear();
        dialog.getDialog().findViewById(R.id.save_button).performClick();
        awaitToast("Upload successful");
        assertNotNull(sent("/upload/"));
    }

    @Test
    public void backWhileTheFilesUploadStopsTheUpload() throws Exception {
        new File(serverGames, "7").mkdirs();
        SaveGameDialog dialog = open(published("7", -1000));
        dialog.getDialog().findViewById(R.id.save_button).performClick();
        // The task is read before the cancel so its status can still be polled afterwards.
        AsyncTask<?, ?, ?> upload = ReflectionHelpers.getField(dialog, "loadingTask");
        // Cancelling the dialog stands in for the back key.
        dialog.getDialog().cancel();
        await(() -> upload.getStatus() == AsyncTask.Status.FINISHED);
        // The sleep and idle let any late step run before checking that no submit was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertNull(sent("/submit "));
    }

    /** Every value of the original is in the written one, numbers compared as numbers. */
    private static void assertKept(Object original, Object written) throws Exception {
        if (original instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) original).keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt gives null for a key the written object lacks, which fails the comparison.
                // Keys found only in written are not checked.
                assertKept(((JSONObject) original).get(key), ((JSONObject) written).opt(key));
            }
        } else if (original instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) original).length(); i++) {
                assertKept(((JSONArray) original).get(i), ((JSONArray) written).get(i));
            }
        } else if (original instanceof Number) {
            // Comparing as doubles within 0.001 lets 1 and 1.0 count as equal.
            assertEquals(((Number) original).doubleValue(), ((Number) written).doubleValue(), 0.001);
        } else {
            assertEquals(original, written);
        }
    }

    @Test
    public void theGameFileWrittenKeepsWhatItWasReadFrom() throws Exception {
        // The raw file is read before saving, since save overwrites it.
        JSONObject original = new JSONObject(new String(Files.readAllBytes(new File(folder, Game.FILE_NAME).toPath())));
        new MutableGame(folder).save(activity);
        assertKept(original, new JSONObject(new String(Files.readAllBytes(new File(folder, Game.FILE_NAME).toPath()))));
        // The in-memory JSON of a freshly read game must keep the same values as the file.
        assertKept(original, new MutableGame(folder).toJson());
    }
}
