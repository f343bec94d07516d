/*
 * Plays a video, optionally limited to a time range, and serves as the media-player control behind
 * its controller view. onViewCreated passes the affine transform to the layout's video view and
 * sets it up with the URI from the "video_id" argument. Once the video is prepared, a polling
 * thread starts, playback begins and the player seeks to just before the range start. Positions
 * and durations given to the controller are relative to the range start. The transform, range and
 * completion listener take effect in setup only if set before onViewCreated.
 */
package com.alvovan.lib.fragments;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.video.controller.VideoControllerView;
import com.alvovan.lib.views.VideoView;

public class VideoFragment extends Fragment implements VideoControllerView.MediaPlayerControl {
	private VideoControllerView mVideoController;
	private VideoView.IAlvoVanVideoViewRepresentation mVideoView;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	/**
	 * Range in seconds, with first as the start and second as the end. A null range or a zero part
	 * falls back to a start of 0 or to the full video duration.
	 */
	private Pair<Float, Float> mVideoRange = null;
	private Float[] affineTransform = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Devices below API 14 get a separate layout resource.
		int video_resource = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? R.layout.video_fragment_23 : R.layout.video_fragment; 
		return inflater.inflate(video_resource, container, false);
	}

	@Override
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final VideoView complexVideoView = (VideoView)getView().findViewById(R.id.videoview);
		complexVideoView.affineTransform = affineTransform;

		mVideoView = complexVideoView.getVideoView();
 
		Bundle arg = getArguments();
		
		if (arg != null) {
			String videoKey = arg.getString("video_id");
			// A missing or empty key skips setup entirely, so no prepare callback, no polling
			// thread and no playback follow.
			if(videoKey == null || videoKey.isEmpty()){
				Log.e("mVideoView", "errorOccurred videoKey is null or empty ");
				errorOccurred();
			}else{
				mVideoView.setup(Uri.parse(videoKey), this,
						new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								// Starts polling before playback so that the end of the range is
								// detected while the video plays.
								mTimeframeThread = new Thread(runnable);
								mTimeframeThread.start();
								mVideoView.startVideoPlayback();
								// Seeks after playback has been started, placing the player up to
								// two seconds before the range start.
								seekToStart();
							}
						}, mOnCompletionListener,getStartMilliseconds());
				
			}
		} else {
			errorOccurred();
		}

		mVideoController = complexVideoView.getController();
	}
	private boolean shouldPlay = true;
	private Thread mTimeframeThread = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so completion is reported on
	 * that thread rather than on the polling thread.
	 */
	final Handler handler = new Handler();
	// Polls the controller progress until the end of the range, then pauses and reports completion
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			boolean interrupted = false;
			while (true){
				try {
	                Thread.sleep(100);
	                mVideoController.setProgress();
	    			int position = mVideoController.getProgress();
	    			if(position >= 1000 || mVideoController.getProgress() > 1000){
	    				break;
	    			}
	            } catch (InterruptedException e) {
	            	interrupted = true;
	                break;      
	            }
			}
			// The pause happens whether the loop ended at the end of the range or by interrupt.
			if(mVideoView!=null){
				mVideoView.pause();	
			}
			
			// An interrupt from onDestroy skips the completion callback, which is otherwise posted
			// with a null MediaPlayer.
			if (!interrupted){
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(mOnCompletionListener!=null) {
							mOnCompletionListener.onCompletion(null);
					}
				}
				});
				
			}
        }
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mVideoView!=null) {
			mVideoView.releaseAllocatedResources();
		}
		// Interrupting the polling thread ends its loop without reporting completion.
		if (mTimeframeThread != null){
			mTimeframeThread.interrupt();
		}
	}

	@Override
	public void errorOccurred() {
		if(mVideoView!=null && isAdded()) {
			mVideoView.hide();
			Log.e("mVideoView", "errorOccurred mVideoView " + mVideoView);
			Toast.makeText(getActivity(), getResources().getString(R.string.cant_play_video), Toast.LENGTH_SHORT).show();
		}
	}

	public void play() {
		Log.e("mVideoView", "play mVideoView "+mVideoView);
		shouldPlay = true;
		updateVideoState();
	}

	/**
	 * Does nothing until the video is prepared. Before then, play and pause only record shouldPlay
	 * for a later call to apply.
	 */
	private void updateVideoState() {
		if (mVideoView!=null && mVideoView.isVideoPrepeared()) {
			if (shouldPlay && !mVideoView.isPlaying())
				mVideoView.start();
			if (!shouldPlay && mVideoView.isPlaying())
				mVideoView.pause();
		}
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// Relative to the range start: with a start of 12.5 s, an absolute position of 15000 ms is
		// reported as 2500.
		return mVideoView.getCurrentPosition()-getStartMilliseconds();
	}

	@Override
	public int getDuration() {
		// A range of (12.5, 20.0) gives 20000 - 12500 = 7500 ms.
		return getFinishMilliseconds()-getStartMilliseconds();
	}

	@Override
	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	@Override
	public void pause() {
		shouldPlay = false;
		updateVideoState();
	}

	@Override
	public void seekTo(int pos) {
		// Maps a controller position back to an absolute one: 2500 with a 12.5 s start seeks to
		// 15000 ms.
		mVideoView.seekTo(getStartMilliseconds() + pos);
	}

	@Override
	public void start() {
		// Starts the view directly and leaves shouldPlay unchanged, unlike play().
		mVideoView.start();
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleFullScreen() {

	}
	
	public int getStartMilliseconds(){
		// A start of 12.5 s becomes 12500 ms, and a zero start or null range gives 0.
		return mVideoRange != null && mVideoRange.first != 0 ? (int)(1000 * mVideoRange.first.floatValue()) : 0;
	}
	
	public void seekToStart(){
		// Backs off two seconds, clamped at zero: a start of 12500 gives 10500, and a start of
		// 1500 gives -500, which becomes 0.
		int startPos = getStartMilliseconds() - 2000;
		if (startPos <= 0){
			startPos = 0;
		}
		mVideoView.seekTo(startPos);
	}
	
	public int getFinishMilliseconds(){
		// A zero end or null range falls back to the video view's full duration.
		return mVideoRange != null && mVideoRange.second != 0 ? (int)(1000 * mVideoRange.second.floatValue()) : mVideoView.getDuration();
	}
	
	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener mOnCompletionListener) {
		this.mOnCompletionListener = mOnCompletionListener;
		updateVideoState();
	}
	
	public void setVideoRange(Pair<Float,Float> videoRange){
		mVideoRange = videoRange;
	}

	public Float[] getAffineTransform() {
		return affineTransform;
	}

	public void setAffineTransform(Float[] affineTransform) {
		this.affineTransform = affineTransform;
	}
}
