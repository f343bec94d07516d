/*
 * Plays each page kind of the example game through Player and checks what the view shows, which
 * sounds were created and how shapes move. Private fields are read by reflection where no getter
 * exists. Question tests look for answer particles, and puzzle tests drag pieces in view pixels
 * converted from page points by px. Soundboard tests count MediaPlayer instances through
 * ShadowMediaPlayer's create listener. Two tests check single parts directly: the setup wait
 * threads of PlayGameView and the angle of ImageViewContainer.
 */
package com.alvovan.lib.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.widget.ImageView;

import com.alvovan.lib.newdrawing.shapes.ShapeTop;
import com.alvovan.lib.newdrawing.shapes.drawers.PuzzleItem;
import com.alvovan.lib.newdrawing.shapes.drawers.Puzzleboard;
import com.alvovan.lib.newdrawing.shapes.drawers.QuestionAnswerDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.ReadingDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.ResultDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.Soundboard;
import com.alvovan.lib.newdrawing.shapes.drawers.SoundboardItem;
import com.alvovan.lib.newdrawing.shapes.drawers.TooltipDrawer;
import com.alvovan.lib.newdrawing.shapes.drawers.TransitionDrawer;
import com.alvovan.lib.newdrawing.tween.ImageViewContainer;
import com.alvovan.lib.newdrawing.tween.ImageViewContainerAccessor;
import com.alvovan.lib.player.GamePlayer;

import aurelienribon.tweenengine.Tween;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page kind of the example game, played through the launcher. Pages: 0 question, 1 puzzle,
 * 2 soundboard, 3 tap to continue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h480dp")
public class PlayerTest {

	/** Whether an answer particle with the view's image of that name is flying. */
	private static boolean particle(Player player, String image) throws Exception {
		// Compares by identity: the particle's image field must be the very bitmap held in the
		// view field whose name is passed, e.g. "wrongAnswerBmp".
		for (Object particle : (List<?>) Player.field(player.view, "answerParticles")) {
			if (Player.field(particle, "image") == Player.field(player.view, image)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void questionPage() throws Exception {
		Player player = new Player(0, 3);
		player.waitFor(() -> player.shown(QuestionAnswerDrawer.class) != null);

		player.tap(100, 250); // outside the outline: a cloud, the question stays
		assertTrue(particle(player, "wrongAnswerBmp"));
		player.run(1000);
		assertNotNull(player.shown(QuestionAnswerDrawer.class));

		player.tap(290, 150); // inside: stars, one point, then the next page after its transition
		// Lets 300 ms of clock time pass before looking for the star particle and the score.
		player.run(300);
		assertTrue(particle(player, "rightAnswerBmp"));
		// The private result field is read as an Object, so 1 is boxed and compared with equals.
		assertEquals(1, Player.field(player.shown(ResultDrawer.class), "result"));
		// Waits for the transition to appear and then to go, so the next page is settled before it
		// is checked.
		player.waitFor(() -> player.shown(TransitionDrawer.class) != null);
		player.waitFor(() -> player.shown(TransitionDrawer.class) == null);
		assertNotNull(player.shown(ReadingDrawer.class));
		assertNull(player.shown(QuestionAnswerDrawer.class));
	}

	@Test
	public void puzzlePage() throws Exception {
		List<MediaPlayer> played = new ArrayList<>();
		// Records every MediaPlayer created while the game runs, so sound counts below are counts
		// of creations.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> played.add(mediaPlayer));
		Player player = new Player(1, 3);
		player.waitFor(() -> player.shown(Puzzleboard.class) != null);
		List<PuzzleItem> items = player.shown(Puzzleboard.class).getItems();
		// A freshly built Puzzleboard has no items, so the items above come from the loaded page.
		assertTrue(new Puzzleboard(player.activity).getItems().isEmpty());
		ShapeTop square = items.get(0).getTop();
		float startX = square.getXPosition(), startY = square.getYPosition();
		// The product of alpha and image alpha over 255 equals 1 only when the piece is fully
		// opaque in both.
		assertEquals(1f, square.getAlpha() * square.getImageAlpha() / 255f, 0);

		// The square (page 60..160 x 80..180) starts 100 below its spot; dropped elsewhere it flies back.
		player.drag(player.px(110), player.px(230), player.px(200), player.px(50));
		// Picking up and dropping the square creates exactly one sound.
		assertEquals(1, played.size());
		assertFalse(items.get(0).isAnswered());
		player.run(2000);
		assertEquals(startX, square.getXPosition(), 1);
		assertEquals(startY, square.getYPosition(), 1);

		// Dropped on its spot it stays there.
		float grabY = square.getYPosition() + player.px(50), spotY = items.get(0).getSpot().getYPosition();
		// Grabs the square 50 page units below its current top and moves it by spotY minus its y,
		// so its top lands exactly on the spot's y.
		player.drag(player.px(110), grabY, player.px(110), grabY + spotY - square.getYPosition());
		assertTrue(items.get(0).isAnswered());
		player.run(2000);
		assertEquals(spotY, square.getYPosition(), 1);
		assertEquals(startX, square.getXPosition(), 1);
		// With one of the two pieces placed, the page must not move on yet.
		assertNull(player.shown(ReadingDrawer.class));

		// The triangle starts 90 above its spot; once it is placed the page is complete.
		player.drag(player.px(290), player.px(80), player.px(290), player.px(170));
		assertEquals(3, played.size());
		player.waitFor(() -> player.shown(ReadingDrawer.class) != null);
	}

	@Test
	public void soundboardPage() throws Exception {
		List<MediaPlayer> played = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> played.add(mediaPlayer));
		Player player = new Player(2);
		player.waitFor(() -> player.shown(Soundboard.class) != null);

		player.tap(120, 150); // the circle
		assertEquals(1, played.size());
		assertTrue(played.get(0).isPlaying());
		TooltipDrawer tooltip = player.shown(TooltipDrawer.class);
		assertEquals("Circle", tooltip.getText().toString());
		player.run(5000);
		assertNull(player.shown(TooltipDrawer.class));
	}

	@Test(timeout = 30000)
	public void soundboardTapsWhileTheOpeningHighlightRuns() throws Exception {
		Player player = new Player(2);
		// A frozen UI thread loops in the tween engine, which calls only the accessor: once the
		// timeout interrupts the thread, the accessor ends the test.
		Tween.registerAccessor(ImageViewContainer.class, new ImageViewContainerAccessor() {
			@Override
			public void setValues(ImageViewContainer target, int tweenType, float[] newValues) {
				if (Thread.currentThread().isInterrupted()) {
					throw new AssertionError("The UI thread froze");
				}
				super.setValues(target, tweenType, newValues);
			}
		});
		player.waitFor(() -> player.shown(Soundboard.class) != null);
		// Reads the soundboard's private items list by reflection; the first item is the circle.
		ShapeTop circle = ((List<SoundboardItem>) Player.field(player.shown(Soundboard.class), "items"))
				.get(0).getTop();
		// Two quick taps on the circle while the opening highlight runs, five frames apart, each just
		// after a frame; each holds the UI thread 60 ms, so the frame after it comes late.
		for (int frames : new int[] {1, 5}) {
			// First one frame, then five, so each tap comes just after a frame.
			player.frames(frames);
			long tapped = SystemClock.uptimeMillis();
			player.tap(120, 150);
			// Lets the rest of 60 ms since the tap pass on the clock, so the frame after the tap
			// comes late.
			SystemClock.sleep(tapped + 60 - SystemClock.uptimeMillis());
		}
		player.run(400);
		// After 400 ms the circle must be fully shown, and after 3 more seconds fully hidden.
		assertEquals(1, circle.getAlpha(), 0);
		player.run(3000);
		assertEquals(0, circle.getAlpha(), 0);
	}

	@Test
	public void unscoredPagesPlayToTheEnd() throws Exception {
		// Unscored: each chosen page's action loses its countScore before the game starts.
		Player player = new Player(false, 0, 1, 3);
		player.waitFor(() -> player.shown(QuestionAnswerDrawer.class) != null);
		player.tap(290, 150);
		player.waitFor(() -> player.shown(Puzzleboard.class) != null
				&& player.shown(TransitionDrawer.class) == null);
		player.run(1000);
		// These are the same moves as in puzzlePage: the square 100 units up onto its spot, the
		// triangle 90 units down onto its spot.
		player.drag(player.px(110), player.px(230), player.px(110), player.px(130));
		player.drag(player.px(290), player.px(80), player.px(290), player.px(170));
		player.waitFor(() -> player.shown(ReadingDrawer.class) != null);
	}

	@Test
	public void aSecondSetupOrTheEndStopsTheWaitForAPage() throws Exception {
		Player player = new Player(3);
		player.waitFor(() -> player.shown(ReadingDrawer.class) != null);
		GamePlayer game = (GamePlayer) Player.field(player.view, "listener");
		// Forces SETUP as the current state and calls update twice, so the view starts two setup
		// wait threads; finilize must end both, each within a second.
		ReflectionHelpers.setField(game, "currentState", GamePlayer.State.SETUP);
		player.view.update(game, null);
		// Reads the field right after each update, so both thread references are kept.
		Thread first = (Thread) Player.field(player.view, "setupWaitingThread");
		player.view.update(game, null);
		Thread second = (Thread) Player.field(player.view, "setupWaitingThread");
		player.view.finilize();
		first.join(1000);
		second.join(1000);
		assertFalse(first.isAlive() || second.isAlive());
	}

	@Test
	public void anImageTurnedByAnAngleReadsThatAngle() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 10, 10);
		ImageViewContainer image = new ImageViewContainer();
		image.setImageView(view);
		// Turning the image by 30 must read back as exactly 30.
		image.setAngle(30);
		assertEquals(30, image.getAngle(), 0);
	}

	@Test
	public void tapToContinuePage() throws Exception {
		// Pages 3 then 0: tapping the reading page must move on to the question page.
		Player player = new Player(3, 0);
		player.waitFor(() -> player.shown(ReadingDrawer.class) != null);
		player.tap(200, 150);
		player.waitFor(() -> player.shown(QuestionAnswerDrawer.class) != null);
	}
}
