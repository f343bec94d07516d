/*
 * Plays a clip through VideoFragment on Robolectric's ShadowMediaPlayer, which is told the clip at
 * URI lasts 10000 ms. host builds a fresh FragmentActivity and adds the fragment with a video id
 * and an optional (start, end) range in seconds. It fires onSurfaceTextureAvailable by hand, since
 * no real surface is made, then drains the looper so the player prepares. The completion listener
 * sets completed, and destroy tears down the host after each test. Positions and durations are
 * checked relative to the range start, along with tap toggling, controller seeks and player
 * replacement.
 */
package com.alvovan.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alvovan.lib.R;
import com.alvovan.lib.video.controller.VideoControllerView;
import com.alvovan.lib.views.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

	private static final String URI = "file:///sdcard/clip.mp4";
	private ActivityController<FragmentActivity> host;
	private FragmentActivity activity;
	private VideoFragment fragment;
	private boolean completed;

	/** Hosts a VideoFragment for the id, gives its texture a surface and lets the player prepare. */
	private TextureView host(String id, Pair<Float, Float> range) {
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		activity = host.get();
		// MediaInfo(10000, 0) gives a 10000 ms clip that prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(URI)),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		fragment = new VideoFragment();
		Bundle args = new Bundle();
		args.putString("video_id", id);
		fragment.setArguments(args);
		fragment.setVideoRange(range);
		fragment.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				completed = true;
			}
		});
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		VideoView videoView = (VideoView) fragment.getView().findViewById(R.id.videoview);
		TextureView texture = (TextureView) videoView.getChildAt(0);
		// The surface callback is fired only when the view has set a listener.
		if (texture.getSurfaceTextureListener() != null) {
			texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return texture;
	}

	@After
	public void destroy() {
		host.destroy();
	}

	private static void touch(View view) {
		// A DOWN followed by an UP at (1, 1) makes one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void playsTheRangeFromTwoSecondsBeforeAndStopsAtItsEnd() throws Exception {
		TextureView texture = host(URI, new Pair<>(3f, 5f));
		assertTrue(fragment.isPlaying());
		// For a range of 3 to 5 s, playback begins two seconds before the start, at 1000 ms
		// absolute, which reads as -2000 relative to the range start.
		assertEquals(-2000, fragment.getCurrentPosition());

		touch(texture);
		assertFalse(fragment.isPlaying());
		touch(texture);
		assertTrue(fragment.isPlaying());
		// Child 2 of the VideoView is expected to be the controller, shown after the tap.
		View controller = ((VideoView) texture.getParent()).getChildAt(2);
		assertTrue(controller instanceof VideoControllerView && controller.getVisibility() == View.VISIBLE);

		// From -2000 to the range end at 2000 is 4000 ms. The loop then polls up to 50 × 20 ms for
		// the completion callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		for (int i = 0; i < 50 && !completed; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(completed);
		assertFalse(fragment.isPlaying());
		// Playback stops at the range end, 2000 ms after the 3 s start.
		assertEquals(2000, fragment.getCurrentPosition());

		// An empty id must show the cannot-play toast and hide the texture.
		host("", null);
		assertEquals(activity.getString(R.string.cant_play_video), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ((VideoView) fragment.getView().findViewById(R.id.videoview)).getChildAt(0).getVisibility());
	}

	@Test
	public void positionsAndSeeksAreRelativeToTheRange() {
		TextureView texture = host(URI, new Pair<>(3f, 5f));
		// The duration is the range length: 5 s minus 3 s is 2000 ms.
		assertEquals(2000, fragment.getDuration());
		fragment.seekTo(500);
		shadowOf(Looper.getMainLooper()).idle();
		// seekTo takes range-relative time, so 500 reads back as 500.
		assertEquals(500, fragment.getCurrentPosition());

		VideoControllerView controller = (VideoControllerView) ((VideoView) texture.getParent()).getChildAt(2);
		SeekBar bar = (SeekBar) ((ViewGroup) controller.getChildAt(0)).getChildAt(1);
		// Progress 750 must land at 1500 ms, three quarters of the 2000 ms range.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 750, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1500, fragment.getCurrentPosition());
	}

	@Test
	public void aNewSurfaceReleasesTheOldPlayerAndATapWhilePreparingWaits() {
		String slow = "file:///sdcard/slow.mp4";
		// This clip takes 500 ms to prepare, which leaves room to tap while it is still preparing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new ShadowMediaPlayer.MediaInfo(10000, 500));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each created shadow player is recorded in creation order. EMULATE makes calls in a wrong
		// state behave as on a device instead of being ignored or asserted.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		TextureView texture = host(slow, null);
		// A second surface arrives; the first player must end up in END, meaning it was released.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		touch(texture);
		// 1000 ms passes the 500 ms preparation, so the tap made during it must have resumed play
		// without an error toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(fragment.isPlaying());
	}

	@Test
	public void theViewStartsAtItsStartPointAndIsSizedOnceTheVideoSizeIsKnown() {
		TextureView texture = host(URI, null);
		// The view's private player and its size listener are read reflectively to report sizes by
		// hand.
		MediaPlayer player = ReflectionHelpers.getField(texture, "mMediaPlayer");
		MediaPlayer.OnVideoSizeChangedListener sizes = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
		// A 0x0 size arrives first; the later 640x360 report must give the view a positive width.
		sizes.onVideoSizeChanged(player, 0, 0);
		sizes.onVideoSizeChanged(player, 640, 360);
		assertTrue(texture.getLayoutParams().width > 0);

		VideoView view = new VideoView(activity);
		// The last argument, 3000, is the start point, which the position must equal once the
		// surface is ready.
		view.getVideoView().setup(Uri.parse(URI), null, mp -> { }, null, 3000);
		((TextureView) view.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3000, view.getVideoView().getCurrentPosition());
		// Releases the player of this standalone view.
		view.getVideoView().releaseAllocatedResources();
	}

	@Test
	public void withoutARangePlaysTheWholeVideoFromZero() {
		host(URI, null);
		// With no range the position starts at 0, and the duration is the full 10000 ms clip.
		assertEquals(0, fragment.getCurrentPosition());
		assertEquals(10000, fragment.getDuration());
	}
}
