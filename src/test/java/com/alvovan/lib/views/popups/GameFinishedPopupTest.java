/*
 * Shows GameFinishedPopup for the example game, given a store id, with the test as the listener.
 * Each listener call appends a word to heard, so the order of button clicks can be checked. The
 * tests cover the score text, the stars and the best-score message, and which buttons appear in
 * normal and preview mode. They also check that, when the application context reports the market
 * package and a user is logged in, the like button ends up marked and like and next reach the
 * listener.
 */
package com.alvovan.lib.views.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTest;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.VolleyError;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

public class GameFinishedPopupTest extends ServerTest implements GameFinishedPopup.GameFinishedPopupListener {

    private GameFinishedPopup popup;
    /**
     * Each word ends with a space, so a sequence of calls reads as "exit share replay ".
     */
    private String heard = "";

    private GameFinishedPopup show(Context context, boolean preview, int perfect, int score, boolean best) {
        popup = new GameFinishedPopup(context, null);
        popup.setPreviewMode(preview);
        Game game = Repository.getInstance().getItem(new File("src/main/assets/example_game").getAbsolutePath());
        // The example game has no store id of its own (see GameModelTest), so one is set here.
        game.metaInfo.storePk = "42";
        popup.setGame(game);
        popup.setListener(this);
        popup.prepare();
        activity.setContentView(popup);
        popup.setup(0, perfect, Pair.create(score, best));
        popup.show();
        // A second of main-looper time passes so the star animations that faded() looks for are in
        // place before any check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return popup;
    }

    private View view(int id) {
        return popup.findViewById(id);
    }

    /** Which stars faded: "23" for one star, "3" for two, "" for three. */
    private String faded() {
        return (view(R.id.star2ImageView).getAnimation() != null ? "2" : "")
                + (view(R.id.star3ImageView).getAnimation() != null ? "3" : "");
    }

    @Test
    public void showsTheResultAndHandsOnTheButtons() {
        // With a perfect score of 10, a score of 10 that is the best keeps all three stars and
        // shows the best-score text. Outside the market app, like and next stay gone.
        show(activity, false, 10, 10, true);
        assertEquals("10", ((TextView) view(R.id.resultTextView)).getText().toString());
        assertEquals("", faded());
        assertEquals(activity.getString(R.string.best_score_ever), ((TextView) view(R.id.wellDoneTextView)).getText().toString());
        assertEquals(View.GONE, view(R.id.likeButton).getVisibility());
        assertEquals(View.GONE, view(R.id.nextButton).getVisibility());
        view(R.id.exitButton).performClick();
        view(R.id.shareButton).performClick();
        view(R.id.replayBtn).performClick();
        assertEquals("exit share replay ", heard);

        // Preview mode drops the replay button entirely, and a score that is not the best shows
        // the plain well-done text.
        show(activity, true, 10, 4, false);
        assertNull(view(R.id.replayBtn));
        assertEquals(activity.getString(R.string.well_done), ((TextView) view(R.id.wellDoneTextView)).getText().toString());
        view(R.id.exitButton).performClick();
        assertEquals("exit share replay exit ", heard);
    }

    @Test
    public void starsFollowTheScore() {
        int[] scores = {5, 4};
        String[] fadedStars = {"3", "23"};
        // Out of a perfect 10, a score of 5 fades only the third star and a score of 4 fades the
        // second as well. The cut-offs between those scores are not checked.
        for (int i = 0; i < scores.length; i++) {
            show(activity, false, 10, scores[i], false);
            assertEquals("score " + scores[i], fadedStars[i], faded());
        }
        // With a perfect score of 0, no result is shown: the layout is invisible and the text is
        // empty.
        show(activity, false, 0, 0, false);
        assertEquals(View.INVISIBLE, view(R.id.result_layout).getVisibility());
        assertEquals("", ((TextView) view(R.id.resultTextView)).getText().toString());
    }

    @Test
    public void inTheMarketAppTheHeartShowsTheServersLikeAndNextWorks() throws Exception {
        // Logs in through the server's /login form and waits until LoginManager reports the login.
        RequestsManager.getInstance().post("/login", RequestsManager.form("username", "kid", "password", "secret1"), this.ignore);
        await(() -> LoginManager.getInstance().isLoggedIn());
        // Only getApplicationContext is overridden, so the popup sees the market package name only
        // if it reads it from the application context.
        final Context market = new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(activity.getApplication()) {
                    @Override
                    public String getPackageName() {
                        return "it.alvovan.market";
                    }
                };
            }
        };
        show(market, false, 10, 10, false);
        final ImageButton like = (ImageButton) view(R.id.likeButton);
        // The marked heart is awaited rather than asserted at once, since it comes from the
        // logged-in user's data.
        await(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_white_marked);
        like.performClick();
        view(R.id.nextButton).performClick();
        assertEquals("like next ", heard);
    }

    /**
     * Swallows every answer, because the login is checked through LoginManager instead.
     */
    private final RequestListener ignore = new RequestListener() {
        public void onRequestSucceed(Object object) { }
        public void onRequestFailed(String errorMessage) { }
        public void onRequestGetsVolleyError(VolleyError error) { }
    };

    public void onGameExit() { heard += "exit "; }
    public void onGameShare(View v) { heard += "share "; }
    public void onGameLike(View v, ViewGroup popup) { heard += "like "; }
    public void onReplayGame() { heard += "replay "; }
    public void onGameNext() { heard += "next "; }
}
