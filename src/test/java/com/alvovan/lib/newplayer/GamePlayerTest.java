/*
 * Checks GamePlayer's page flow by recording the states it announces to its observers while Player
 * plays the example game through the launcher. states() reads the activity's private mGamePlayer
 * by reflection. It then registers an observer that records each notification as the current state
 * name, followed by the data when that is not null, e.g. "CHANGE_RESULT 0". The tests tap page
 * points and compare this record.
 */
package com.alvovan.lib.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvovan.lib.newdrawing.shapes.drawers.QuestionAnswerDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.ReadingDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.Soundboard;
import com.alvovan.lib.player.GamePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The page flow rules of GamePlayer, seen through what it tells the view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h480dp")
public class GamePlayerTest {

	private static List<String> states(Player player) throws Exception {
		final GamePlayer gamePlayer = (GamePlayer) Player.field(player.activity, "mGamePlayer");
		final List<String> states = new ArrayList<>();
		// Only notifications made after this registration are recorded, that is, after the Player
		// constructor has returned.
		gamePlayer.addObserver((o, data) -> states.add(gamePlayer.getCurrentState() + (data != null ? " " + data : "")));
		return states;
	}

	@Test
	public void helpAfterThreeWrongAnswersAndNoPointAfterHelp() throws Exception {
		// Pages 0 (question) and 3 (tap to continue), in that order.
		Player player = new Player(0, 3);
		List<String> states = states(player);
		player.waitFor(() -> player.shown(QuestionAnswerDrawer.class) != null);
		assertEquals(List.of("CHANGE_RESULT 0"), states);
		// (20, 20) lies outside the answer, so each tap is wrong, and help starts only on the
		// third.
		player.tap(20, 20);
		player.tap(20, 20);
		assertFalse(states.contains("START_HELP"));
		player.tap(20, 20);
		assertTrue(states.contains("START_HELP"));

		// After help, the right answer at (290, 150) moves on to the reading page without scoring,
		// so no CHANGE_RESULT 1 appears.
		player.tap(290, 150);
		player.waitFor(() -> player.shown(ReadingDrawer.class) != null);
		assertFalse(states.contains("CHANGE_RESULT 1"));
	}

	@Test
	public void soundboardGoesOnToALinkedPageAndTheGameEnds() throws Exception {
		Player player = new Player(2, 0, 1, 3);
		List<String> states = states(player);
		player.waitFor(() -> player.shown(Soundboard.class) != null);
		assertEquals(List.of("HIGHLIGHT_SHAPES"), states);

		player.tap(120, 150); // the circle: one shape of two heard, the page stays
		// Player gives each sound a length of one second, so three seconds let the circle's sound
		// end; still no new state may appear.
		player.run(3000);
		assertEquals(List.of("HIGHLIGHT_SHAPES"), states);

		player.tap(290, 150); // the square links to page 3, the tap-to-continue page
		player.waitFor(() -> player.shown(ReadingDrawer.class) != null);
		assertEquals(List.of("HIGHLIGHT_SHAPES", "PRE_SETUP", "SETUP", "TAP_TO_CONTINUE"), states);

		player.tap(200, 150);
		// Tapping the last page first disables the view, while the reading page is still shown.
		assertEquals("DISABLE_VIEW", states.get(states.size() - 1));
		assertNotNull(player.shown(ReadingDrawer.class));
		player.run(1500);
		// Reads the view's private balloonParticles; after 1.5 s the end of the game must have
		// produced balloons.
		assertFalse(((List<?>) Player.field(player.view, "balloonParticles")).isEmpty());
	}
}
