/*
 * Builds a full-screen transition that slides a new image in from the right over an old image
 * while the old one fades to half opacity. The static factory takes the old and new images as a
 * pair and switches both to matrix scaling, because the tween containers move and scale them by
 * editing their image matrices. addAllViews stacks old image, new image and this view in a parent,
 * then startTransition queues two tweens on the caller's TweenManager. When the slide ends, the
 * delegate is told, and removeAllViews detaches all three views again.
 */
package com.alvovan.lib.newdrawing.shapes.drawers;

import android.content.Context;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.alvovan.lib.newdrawing.tween.ImageViewContainer;
import com.alvovan.lib.newdrawing.tween.ImageViewContainerAccessor;

public class TransitionDrawer extends View implements Drawer{

	
	private ImageView newView,oldView;
	private TransitionDrawerDelegate delegate;
	
	private TransitionDrawer(Context context) {
		super(context);
		
	}
	
	/**
	 * Returns null when the pair is null, so callers must check the result. The first image of the
	 * pair is treated as the old one and the second as the new one.
	 */
	public static TransitionDrawer create(Context context,Pair<ImageView, ImageView> transitionPair,TransitionDrawerDelegate delegate){
		TransitionDrawer result = null;
		if(transitionPair != null){
			result = new TransitionDrawer(context);
			result.oldView = transitionPair.first;
			// ImageView honours setImageMatrix only in MATRIX scale type, so without this the
			// tweened translation would have no visible effect.
			result.oldView.setScaleType(ImageView.ScaleType.MATRIX);
			result.newView = transitionPair.second;
			result.newView.setScaleType(ImageView.ScaleType.MATRIX);
			result.delegate = delegate;
		}
		
		return result;
	}

	/**
	 * Durations and delays are in whatever units the TweenManager is advanced with through its
	 * update calls.
	 */
	float firstAnimationTime = 1.2f,delay = 0.1f;
	
	/**
	 * Both tweens start after the same delay and last the same time, so the fade and the slide run
	 * in step. They only advance while the caller keeps updating tmanager.
	 */
	public void startTransition(TweenManager tmanager){
		ImageViewContainer oldViewContainer = new ImageViewContainer();
		oldViewContainer.setImageView(oldView);
		Tween.to(oldViewContainer,ImageViewContainerAccessor.ALPHA,firstAnimationTime).target(0.5f).delay(delay).start(tmanager);
		
		ImageViewContainer newViewContainer = new ImageViewContainer();
		newViewContainer.setImageView(newView);
		// Starting the new image one delegate width to the right places it just off screen, and
		// the tween then moves its translation to (0, 0).
		newViewContainer.setXY(delegate.getWidth(), 0);
		Tween.to(newViewContainer,ImageViewContainerAccessor.POSITION_XY,firstAnimationTime).target(0, 0).delay(delay).setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// The trigger mask below limits callbacks to END, and this check repeats that
				// filter, so the delegate hears about each transition once.
				if(type == TweenCallback.END){
					delegate.transitionFinished(TransitionDrawer.this);
				}
			}
		}).setCallbackTriggers(TweenCallback.END).start(tmanager);
	}
	
	
	@Override
	public void finilize() {
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch stops events from reaching the two images or anything under this
		// view while it covers the screen.
		return true;
	}
	

	public interface TransitionDrawerDelegate{
		public void transitionFinished(TransitionDrawer transitionDrawer);
		public int getWidth();
	}


	@Override
	public void removeAllViews() {
		// Each view is removed only if its parent is a ViewGroup, so views that were never added
		// are skipped rather than touched.
		if(oldView.getParent() instanceof ViewGroup){
			((ViewGroup) oldView.getParent()).removeView(oldView);
		}
		if(newView.getParent() instanceof ViewGroup){
			((ViewGroup) newView.getParent()).removeView(newView);
		}
		if(getParent() instanceof ViewGroup){
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void addAllViews(ViewGroup mainView) {
		
		// Adding order sets stacking order: the old image is at the bottom, the new image above
		// it, and this touch-blocking view on top. All three get match-parent FrameLayout params.
		mainView.addView(oldView);
		oldView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainView.addView(newView);
		newView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainView.addView(this);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	
	}

	@Override
	public void bringSpotToFront() {
		oldView.bringToFront();
	}

	@Override
	public void bringTopToFront() {
		newView.bringToFront();
	}

	@Override
	public void bringAdditionToFront() {
		this.bringToFront();
	}
	
}
