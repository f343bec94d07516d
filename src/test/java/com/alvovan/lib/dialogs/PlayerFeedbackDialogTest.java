/*
 * Drives PlayerFeedbackDialog inside the activity that ServerTest supplies and checks which intent
 * each button starts. show builds the dialog with an optional game path and commits it
 * synchronously. It then drains the main looper so the dialog's views exist before any click.
 * click presses a view in the dialog and returns the next activity the shadow recorded, or null
 * when nothing was started.
 */
package com.alvovan.lib.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTest;
import com.alvovan.lib.repository.Repository;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayerFeedbackDialogTest extends ServerTest {

    private PlayerFeedbackDialog dialog;

    /**
     * When gamePath is null the GAME_PATH key is left out of the bundle, so the dialog sees a
     * missing argument rather than a null value.
     */
    private void show(String gamePath) {
        dialog = new PlayerFeedbackDialog();
        Bundle args = new Bundle();
        if (gamePath != null) {
            args.putString(PlayerFeedbackDialog.GAME_PATH, gamePath);
        }
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "feedback");
        // Running the pending transaction here makes the dialog attach now instead of on a later
        // frame.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(int id) {
        dialog.getDialog().findViewById(id).performClick();
        // getNextStartedActivity consumes the recorded intent, so each click reads only what that
        // click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedbackShareAndFacebookStartTheirIntents() throws Exception {
        // Installs game "42" locally, which is why the share text below names "Game 42" and ends
        // its store URL with 42.
        show(writeGame(Repository.getInstance().getGamesDir(), "42").getPath());

        Intent mail = click(R.id.feedbackBtn);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        Intent chooser = click(R.id.shareBtnFromPlayer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so the real one is read from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Game 42 http://www.kidsapp.example/games/albumStore/42", share.getStringExtra(Intent.EXTRA_TEXT));

        Intent page = click(R.id.facebookBtn);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("facebook.com"));
    }

    @Test
    public void unknownOrMissingGameCantBeShared() {
        // A path with no game behind it and no path at all must fail the same way.
        for (String path : new String[] {"/no/such/game", null}) {
            show(path);
            // Resetting first ensures the latest toast comes from this click.
            ShadowToast.reset();
            assertNull(click(R.id.shareBtnFromPlayer));
            assertEquals(activity.getString(R.string.cant_share_game), ShadowToast.getTextOfLatestToast());
        }
    }
}
