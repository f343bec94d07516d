/*
 * Plays a video inside a FrameLayout and shows an indeterminate progress bar over it until
 * playback starts. On Android 4.0 and later the video is drawn on a TextureView driven by a
 * MediaPlayer; before that the platform VideoView is used. Both inner views implement one
 * interface, so callers reach either through getVideoView and call setup first; the prepared
 * callback seeks to the start point and sets the shared prepeared flag. startVideoPlayback then
 * anchors and shows the controller, starts playback and hides the progress bar. Touches toggle
 * play and pause.
 */
package com.alvovan.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alvovan.lib.video.controller.VideoControllerView;
import com.alvovan.lib.video.controller.VideoControllerView.MediaPlayerControl;

import java.io.IOException;

public class VideoView  extends FrameLayout implements OnTouchListener {
	
	/***
	 * Interface direct access to the video player.
	 */
	public interface IAlvoVanVideoViewRepresentation {
		/**
		 * Implemented by both inner views; VideoView.init picks one by API level, and the chosen
		 * one is reached through getVideoView.
		 */
		public abstract int getCurrentPosition();
		public abstract int getDuration();
		public abstract boolean isPlaying();
		public abstract boolean isVideoPrepeared();
		public abstract void pause();
		public abstract void releaseAllocatedResources();
		public abstract void seekTo(int position);
		public abstract void setup(Uri uri, MediaPlayerControl playerControl, 
				OnPreparedListener onPreparedListener,
				OnCompletionListener onCompletionListener, int startPoint);
		public abstract void start();
		public abstract void startVideoPlayback();
		public abstract void hide();
	}
	
	/**
	 * Handles video on APIs before 4.0 and wraps the platform VideoView, which creates and owns
	 * its own MediaPlayer. It writes the outer class's mController and prepeared fields.
	 */
	private class AlvoVanVideoView extends android.widget.VideoView implements IAlvoVanVideoViewRepresentation {

		/**
		 * Read by the error listener, which reports failures to it only when it is not null.
		 */
		private MediaPlayerControl mPlayerControl;
		
		/***
		 * Constructs this video view with the basic setup.
		 * @param context The context this view is constructed in.
		 */
		@SuppressWarnings("unused")
		public AlvoVanVideoView(Context context) {
			super(context);
			this.init();
		}

		public AlvoVanVideoView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.init();
		}

		public AlvoVanVideoView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.init();
		}
		
		/***
		 * Puts the video surface on top and attaches the touch listener and controller.
		 */
		private void init() {
			// In the layout editor this skips the controller, the touch handling and the surface
			// ordering.
			if(!isInEditMode()) {
				setZOrderOnTop(true);
				setOnTouchListener(VideoView.this);
				this.setupVideoController();
			}
		}
		public void startVideoPlayback() {
			// Anchors again here because the parent is still null when the constructor runs:
			// VideoView.init adds this view only after constructing it.
			mController.setAnchorView((ViewGroup)this.getParent());
			mController.show();
			this.start();	
			// Hide the progress background after the prepeared.
			progressBar.setVisibility(View.GONE);
		}
		
		/***
		 * Reports whether the video is prepared and the view visible.
		 */
		@Override
		public boolean isVideoPrepeared(){
			return prepeared && (getVisibility() == View.VISIBLE);
		}
		
		/**
		 * Runs from the constructor, before this view is added to VideoView. At that point
		 * getParent() returns null, so the anchor is set for real in startVideoPlayback.
		 */
		private void setupVideoController() {
			mController = new VideoControllerView(getContext());
			mController.setAnchorView((ViewGroup)this.getParent());
			mController.show();
		}
		
		public void setup(Uri uri, MediaPlayerControl playerControl, 
				final OnPreparedListener onPreparedListener, OnCompletionListener onCompletionListener, 
				int startPoint) {
			this.setVideoURI(uri);
			this.setOnCompletionListener(onCompletionListener);
			this.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepeared = true;
					// Seeks to startPoint, in milliseconds, before the caller's listener runs, so
					// the caller sees the player already positioned.
					seekTo(startPoint);
					onPreparedListener.onPrepared(mp);
				}
			});
			
			mPlayerControl = playerControl;
			setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("mVideoView", "errorOccurred "+what+" extra:"+extra);
					if (mPlayerControl != null)
						mPlayerControl.errorOccurred();
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the OnCompletionListener.
					return true;
				}
			});
			
			// Replaces the shared controller with a new one bound to playerControl;
			// startVideoPlayback later anchors and shows it.
			mController = new VideoControllerView(getContext());
			mController.setMediaPlayer(playerControl);
		}

		/**
		 * Has no body here, since the platform VideoView manages its own MediaPlayer.
		 */
		@Override
		public void releaseAllocatedResources() {	
		}

		@Override
		public void hide() {
			this.setVisibility(GONE);
		}
	}
	
	
	/**
	 * Handles video on API 14 and later. It owns a MediaPlayer and a Surface, which are created
	 * when the SurfaceTexture becomes available and released when it is destroyed. Between those
	 * two events mMediaPlayer may be null.
	 */
	@SuppressLint("NewApi")
	private class AlvoVanTextureView extends TextureView implements IAlvoVanVideoViewRepresentation, OnBufferingUpdateListener {

		/**
		 * Non-null only between onSurfaceTextureAvailable and releaseAllocatedResources.
		 * getCurrentPosition, getDuration, isPlaying, pause and start check it for null; seekTo
		 * does not.
		 */
		private MediaPlayer  mMediaPlayer;
		private Surface mSurface;
		/**
		 * Lets the anonymous listeners in setup reach this view's size, layout params and parent.
		 */
		private AlvoVanTextureView mLocalContext;
		private MediaPlayerControl mPlayerControl;
		
		public AlvoVanTextureView(Context context) {
			super(context);
			this.init();
		}

		public AlvoVanTextureView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.init();
		}

		public AlvoVanTextureView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.init();
		}
		
		private void init() {
			if(!isInEditMode()) {
				setOnTouchListener(VideoView.this);
				this.setupVideoController();
				mLocalContext = this;
			}
		}
		
		private void setupVideoController() {
			mController = new VideoControllerView(getContext());
			mController.setAnchorView((ViewGroup)this.getParent());
			mController.show();
		}
		
		public void setup(final Uri uri, final MediaPlayerControl playerControl, 
				final OnPreparedListener onPreparedListener, 
				final OnCompletionListener onCompletionListener, int startPoint) {
			mPlayerControl = playerControl;
			// Binds playerControl to the controller made at construction. A new controller
			// replaces it once the surface is available.
			mController.setMediaPlayer(mPlayerControl);
			this.setSurfaceTextureListener(new SurfaceTextureListener() {

				private boolean resized = false;
				
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface,
						int width, int height) {
					// A new player and Surface are created each time a surface becomes available,
					// after the earlier ones are released.
					releaseAllocatedResources();
					// Resets the shared flag so that start and getDuration treat the new player as
					// not ready until its own prepared callback runs.
					prepeared = false;
					mSurface = new Surface(surface);
					try {
						
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setDataSource(getContext(), uri);
						// The Surface wraps the TextureView's SurfaceTexture, so decoded frames
						// are drawn into this view.
						mMediaPlayer.setSurface(mSurface);
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.prepareAsync();
						
						mMediaPlayer.setOnBufferingUpdateListener(AlvoVanTextureView.this);
						mMediaPlayer.setOnCompletionListener(onCompletionListener);
						mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
							
							@Override
							public void onPrepared(MediaPlayer mp) {
								prepeared = true;
								mp.seekTo(startPoint);
								onPreparedListener.onPrepared(mp);
							}
						});
						mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
							
							@Override
							public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
								// The view size passed in is the texture view's current size. It
								// is only used when affineTransform does not apply.
								resize(width, height, mLocalContext.getWidth(), mLocalContext.getHeight());
							}
						});

						// Returns true so the error counts as handled and onCompletionListener is
						// not called afterwards.
						mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								if (mPlayerControl != null)
									mPlayerControl.errorOccurred();
								return true;
							}
						});
						mController = new VideoControllerView(getContext());
						mController.setMediaPlayer(playerControl);
					} catch (IllegalArgumentException e) {
						if (mPlayerControl != null)
							mPlayerControl.errorOccurred();
						e.printStackTrace();
					} catch (SecurityException e) {
						if (mPlayerControl != null)
							mPlayerControl.errorOccurred();
						e.printStackTrace();
					} catch (IllegalStateException e) {
						if (mPlayerControl != null)
							mPlayerControl.errorOccurred();
						e.printStackTrace();
					} catch (IOException e) {
						if (mPlayerControl != null)
							mPlayerControl.errorOccurred();
						e.printStackTrace();
					}
				}
				
				// The surface is laid out only once, when the video's size is known; later
				// size-change callbacks return here without touching the layout.
				private void resize(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
					// Resize only once, and not to an unknown (zero) size.
					if(resized || videoWidth == 0 || videoHeight == 0) return;
					else resized = true;

					// The margins stay zero unless the affine transform sets them.
					int topMargin = 0;
					int leftMargin = 0;
					int newWidth;
					int newHeight;
					// Check the affine matrix for the scale and offset.
					if(affineTransform != null && affineTransform.length >= 6) {
						// Width is fixed and height follows the video's aspect ratio. For
						// 1920x1080 the height is 527 / 1.777… ≈ 296.4.
						float originalWidth = 527f;
						float originalHeight = originalWidth / ((float) videoWidth / videoHeight);
						topMargin = affineTransform[5].intValue();
						leftMargin = affineTransform[4].intValue();
						// Element 0 scales width and element 3 scales height, while elements 4 and
						// 5 give the left and top offsets. For example, with element 0 = 1.5 the
						// width becomes (int) 790.5 = 790.
						newWidth = (int)(affineTransform[0] * originalWidth);
						newHeight = (int)(affineTransform[3] * originalHeight);
					}
					else {						
						float sx = (float)videoWidth / viewWidth;
						float sy = (float)videoHeight / viewHeight;
						// Uses the larger ratio, so the video fits inside the view. For a
						// 1920x1080 video in a 960x720 view, sx = 2 and sy = 1.5, so the scale is
						// 2 and the result is 960x540.
						float scale = Math.max(sx, sy);
						newWidth = (int)(videoWidth / scale);
						newHeight = (int)(videoHeight / scale);
					}

					// Needs this view to sit in a FrameLayout (the VideoView), which must itself
					// sit in a RelativeLayout; any other parent type throws ClassCastException
					// here.
					FrameLayout.LayoutParams contentViewParams = (FrameLayout.LayoutParams)mLocalContext.getLayoutParams();
					FrameLayout textureViewContainer = (FrameLayout) mLocalContext.getParent();
					RelativeLayout canvas = (RelativeLayout)textureViewContainer.getParent();
					contentViewParams.width = newWidth;
					contentViewParams.height = newHeight;
					
					// Center in the canvas, shifted by the affine offset
					RelativeLayout.LayoutParams templateMarginParams = (RelativeLayout.LayoutParams) textureViewContainer.getLayoutParams();
					// Continuing the 960x540 example in a 960x720 canvas, topMargin = (720 - 540)
					// / 2 = 90 and leftMargin = 0, before the affine offsets are added.
					templateMarginParams.topMargin = (canvas.getHeight() - newHeight) / 2 + topMargin;
					templateMarginParams.leftMargin = (canvas.getWidth() - newWidth) / 2 + leftMargin;
					mController.setNewWidth(newWidth);
					// Makes this view visible, which isVideoPrepeared requires, and requestLayout
					// applies the new params.
					mLocalContext.setVisibility(View.VISIBLE);
					mLocalContext.requestLayout();
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					// The player and its Surface go with the surface, and returning true lets the
					// TextureView release the SurfaceTexture; a new surface makes a new player.
					releaseAllocatedResources();
					return true;
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
						int width, int height) {
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				}
			});
			// Set again here as well as in init, so touches reach VideoView.onTouch even when this
			// view was constructed in edit mode.
			setOnTouchListener(VideoView.this);
		}

		/**
		 * Safe to call repeatedly, because each field is set to null after release. It runs before
		 * a new player is created and when the surface is destroyed.
		 */
		@Override
		public void releaseAllocatedResources() {
			if(mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if(mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
		}
		
		@Override
		public void startVideoPlayback() {
			mController.setAnchorView((ViewGroup)this.getParent());
			mController.show();
			// Dereferences mMediaPlayer without a null check, so this needs the surface to be
			// available and a player to exist.
			this.mMediaPlayer.start();	
			// Hide the progress background after the prepeared.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public int getCurrentPosition() {
			return  mMediaPlayer == null? 0 : mMediaPlayer.getCurrentPosition();
		}

		@Override
		public int getDuration() {
			// Returns 1000 until the player is prepared, so callers never get a zero duration
			// before the real one is known.
			return  (mMediaPlayer != null && prepeared)? mMediaPlayer.getDuration() : 1000;
		}

		@Override
		public boolean isPlaying() {
			return  mMediaPlayer != null && mMediaPlayer.isPlaying();
		}

		@Override
		public void pause() {
			if(mMediaPlayer != null)
				mMediaPlayer.pause();
		}

		@Override
		public void seekTo(int position) {
			// Needs a live player; there is no null check, unlike pause and start.
			mMediaPlayer.seekTo(position);			
		}

		@Override
		public void start() {
			// Both checks are needed: a player may exist before it is prepared, and starting it
			// then would be an illegal state.
			if(mMediaPlayer != null && prepeared)
				mMediaPlayer.start();
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}

		@Override
		public boolean isVideoPrepeared() {
			// This needs a prepared player and a visible view.
			return mMediaPlayer != null && prepeared && getVisibility() == View.VISIBLE;
		}

		@Override
		public void hide() {
			this.setVisibility(GONE);
		}
	};
	
	// Members
	private IAlvoVanVideoViewRepresentation mVideoView;
	/**
	 * Shared by both inner classes, which replace it during construction and setup; onTouch shows
	 * it on every touch event.
	 */
	private VideoControllerView mController;
	/**
	 * Optional. It is used by resize only when it has at least six elements, and it must be set
	 * before the video size is first reported, because resize runs only once.
	 */
	public Float[] affineTransform;
	/**
	 * Written by the inner views' prepared callbacks and by onSurfaceTextureAvailable, and read by
	 * start, getDuration and isVideoPrepeared.
	 */
	boolean prepeared = false;
	/**
	 * Hidden by startVideoPlayback once playback begins.
	 */
	ProgressBar progressBar;
	
	// Implementation
	
	public VideoView(Context context) {
		super(context);
		this.init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}
	
	public IAlvoVanVideoViewRepresentation getVideoView() {
		return mVideoView;
	}

	public VideoControllerView getController() {
		return mController;
	}

	
	private void init() {
		// TextureView exists from API 14 (ICE_CREAM_SANDWICH) on; older devices get the platform
		// VideoView.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mVideoView = new AlvoVanTextureView(getContext());
		} else {
			mVideoView = new AlvoVanVideoView(getContext());	
		}
		//add the video view
		addView((View) mVideoView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		//create a progressbar
		progressBar = new ProgressBar(getContext());
		// Added after the video view, so the FrameLayout draws it on top, centred.
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		//add the progressbar
		addView(progressBar, params);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {  
		// Only ACTION_DOWN toggles, so one tap changes the state once and not again on ACTION_UP.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			else {
				mVideoView.start();
			}
		}
		// Runs for every action, including moves and ups, and keeps the controller showing while
		// the user touches the video.
		mController.show();
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// receives it.
		return false;
	}

}
