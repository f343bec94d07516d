package com.alvovan.lib.newplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alvovan.lib.newdrawing.player.PlayGameView;
import com.alvovan.lib.repository.Repository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Plays the example game in TestPlayerActivity under Robolectric, as a user would: installs it,
 * starts the launcher with GAME_PATH, waits and touches the screen.
 */
class Player {

	final TestPlayerActivity activity;
	final PlayGameView view;

	/** Installs the example game with the given pages, in that order, and starts the launcher. */
	Player(int... pages) throws Exception {
		this(true, pages);
	}

	/** As above; unscored, the pages' actions lose their countScore. */
	Player(boolean scored, int... pages) throws Exception {
		// Sounds play for a second on the stand-in media player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context context = RuntimeEnvironment.getApplication();
		// The asset files are copied over each run, replacing any earlier copy.
		File folder = new File(Repository.getInstance().getGamesDir(), "example_game");
		folder.mkdirs();
		for (String name : context.getAssets().list("example_game")) {
			try (InputStream in = context.getAssets().open("example_game/" + name);
					OutputStream out = new FileOutputStream(new File(folder, name))) {
				in.transferTo(out);
			}
		}
		JSONObject game = new JSONObject(new String(java.nio.file.Files.readAllBytes(
				new File(folder, "game.json").toPath()), "UTF-8"));
		// chosen keeps the order given and may repeat a page. all.get returns the same JSONObject
		// that chosen holds, so removing countScore afterwards still changes the page in chosen.
		JSONArray all = game.getJSONArray("pages"), chosen = new JSONArray();
		for (int page : pages) {
			chosen.put(all.get(page));
			if (!scored && all.getJSONObject(page).has("action")) {
				all.getJSONObject(page).getJSONObject("action").remove("countScore");
			}
		}
		game.put("pages", chosen);
		// game.json is rewritten with only the chosen pages.
		java.nio.file.Files.write(new File(folder, "game.json").toPath(), game.toString().getBytes("UTF-8"));

		Intent intent = new Intent(context, TestPlayerActivity.class)
				.putExtra(PlayerPageFragment.GAME_PATH, folder.getAbsolutePath());
		activity = Robolectric.buildActivity(TestPlayerActivity.class, intent).setup().get();
		view = (PlayGameView) activity.findViewById(com.alvovan.lib.R.id.background_player_layout);
	}

	/** Lets the UI and the preparing threads run until the condition holds (at most 20 s). */
	void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 400 rounds of 50 ms on the looper clock (20 s). The 5 ms real sleep gives
		// background threads time to post.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		// Unlike a silent poll, a timeout here fails the test.
		if (!condition.call()) {
			throw new AssertionError("Timed out");
		}
	}

	/** Runs what is due, then the view's next n frames, stopping at the time of the last. */
	void frames(int n) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Example: with lastFrameTime 1000 and n 2, the clock is run to 1032.
		long next = (Long) field(view, "lastFrameTime") + 16 * n;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(next - SystemClock.uptimeMillis()));
	}

	void run(long ms) {
		// Runs in 50 ms steps, so ms is rounded up: run(1500) is 30 steps, run(60) is two (100
		// ms).
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The view's child of that kind, or null. */
	<T> T shown(Class<T> kind) {
		// Searches from the last child down, so the last-added child of that kind is returned.
		for (int i = view.getChildCount() - 1; i >= 0; i--) {
			if (kind.isInstance(view.getChildAt(i))) {
				return kind.cast(view.getChildAt(i));
			}
		}
		return null;
	}

	/** View px of a point of a page (400 x 300), as the page is scaled to cover the view. */
	float px(float pagePoint) {
		// Example: for an 800 x 480 view the scale is max(2, 1.6) = 2, so page x 100 is at 200 px.
		// The larger factor makes the page cover the view, and the other axis overflows.
		return pagePoint * Math.max(view.getWidth() / 400f, view.getHeight() / 300f);
	}

	void touch(int action, float x, float y) {
		// Down time and event time are both the current time, so each event belongs to a fresh
		// gesture.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Dispatch is synchronous, so the event can be recycled right away.
		event.recycle();
	}

	void tap(float pageX, float pageY) throws Exception {
		touch(MotionEvent.ACTION_DOWN, px(pageX), px(pageY));
		touch(MotionEvent.ACTION_UP, px(pageX), px(pageY));
		// The view takes one answer particle each 50 ms.
		Thread.sleep(60);
	}

	/** Drags in view px. */
	void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A midway move makes the view see motion before the final position.
		touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only the fields declared by one class, so the chain is walked up
		// to Object.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
