/*
 * A bar with a play/pause button and a 0–1000 seek bar, added to an anchor ViewGroup on the first
 * show() and hidden 3 seconds after the last one. Player state goes through MediaPlayerControl.
 * The button toggles play and shows the bar again. Dragging the seek bar seeks to the same share
 * of the duration. setProgress turns the player's position into a 0–1000 value, keeps it in a
 * volatile field and posts it to the main thread. show() does nothing until an anchor is set, and
 * setProgress needs a player set.
 */
package com.alvovan.lib.video.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A media controller bar laid over the bottom of its anchor: a play/pause button and a seek bar
 * whose progress runs from 0 to 1000 over the player's duration. show() keeps it visible for
 * 3 seconds.
 */
public class VideoControllerView extends FrameLayout {

	public interface MediaPlayerControl {
		void errorOccurred();
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		int getBufferPercentage();
		int getCurrentPosition();
		int getDuration();
		boolean isPlaying();
		void pause();
		void seekTo(int pos);
		void start();
		boolean isFullScreen();
		void toggleFullScreen();
	}

	private static final int SHOW_TIMEOUT = 3000;

	private MediaPlayerControl mPlayer;
	private ViewGroup mAnchor;
	private int mWidth = LayoutParams.MATCH_PARENT;
	private final ImageButton mPauseButton;
	private final SeekBar mProgress;
	/**
	 * Volatile because setProgress may write it on another thread while getProgress and
	 * mShowProgress read it.
	 */
	private volatile int mPosition;
	/**
	 * Bound to the main looper, so hiding and progress updates touch views on the UI thread
	 * whatever thread posts them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			setVisibility(GONE);
		}
	};
	private final Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			mProgress.setProgress(mPosition);
		}
	};

	public VideoControllerView(Context context) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(0xCC000000);
		mPauseButton = new ImageButton(context);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) return;
				if (mPlayer.isPlaying()) mPlayer.pause();
				else mPlayer.start();
				show();
			}
		});
		bar.addView(mPauseButton);
		mProgress = new SeekBar(context);
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null) {
					// The long product keeps duration × 1000 from overflowing int; e.g. a 60000 ms
					// video at progress 250 seeks to 15000. The fromUser check keeps progress set
					// from code from causing a seek.
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		bar.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	/** The bar is added to the anchor on the next show(); a null anchor leaves it unshown. */
	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
	}

	public void show() {
		if (mAnchor == null) return;
		// The bar is added only once; later calls find a parent and only change visibility.
		if (getParent() == null) {
			mAnchor.addView(this, new FrameLayout.LayoutParams(mWidth,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
		setVisibility(VISIBLE);
		if (mPlayer != null) {
			setProgress();
			mPauseButton.setImageResource(mPlayer.isPlaying()
					? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		}
		// Removing the pending hide first restarts the 3 s timer, so repeated shows keep the bar
		// up.
		mHandler.removeCallbacks(mHide);
		mHandler.postDelayed(mHide, SHOW_TIMEOUT);
	}

	public void setNewWidth(int width) {
		mWidth = width;
		if (getLayoutParams() != null) {
			// Once attached, the width changes in place; before that, show() uses the stored
			// mWidth when it adds the bar.
			getLayoutParams().width = width;
			requestLayout();
		}
	}

	/** Reads the player's position; may run on any thread, the bar is updated on the main one. */
	public void setProgress() {
		int duration = mPlayer.getDuration();
		// A duration of zero or less skips the update and avoids dividing by zero; e.g. position
		// 30000 of 120000 gives 250.
		if (duration > 0) {
			mPosition = (int) (1000L * mPlayer.getCurrentPosition() / duration);
			mHandler.post(mShowProgress);
		}
	}

	public int getProgress() {
		return mPosition;
	}
}
