/*
 * Animates a finger image tracing a circle around a centre point and draws the trail behind it as
 * it goes. startAnimation precomputes points on a circle with a 100dp radius. A Handler runnable
 * then fires every 10 ms: it appends the next point to the trail path, moves the finger, and
 * invalidates the view. After the last point it nulls all animation state. onDraw and the runnable
 * share the animationLock flag, and each spins while the other holds it. cancelAnimation ends a
 * run early by pushing counter past the point count.
 */
package com.alvovan.lib.newdrawing.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.alvovan.lib.R;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.utils.ImageUtils;
import com.alvovan.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FingerAnimationView extends View {
	
	DashPaintContainer dashContainer;
	private Bitmap fingerBmp;
	private Handler animationTimer;
	private volatile List<Point> animatedPoints;
	private volatile float counter=0;
	private volatile Point animatedPoint;
	private volatile Path animationPath;
	private volatile boolean animationLock=false;


	public FingerAnimationView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dashContainer=new DashPaintContainer(context);
	}

	public FingerAnimationView(Context context) {
		this(context, null);
	}

	public FingerAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void startAnimation(){
		// Before layout the width and height are 0, so the circle would centre on the view's
		// origin.
		int centerX=this.getWidth()/2;
		int centerY=this.getHeight()/2;
		startAnimation(centerX,centerY);
	}
		

	@Override
	protected void onDraw(Canvas canvas) {
		if(isAnimating()){
			while(animationLock){
				//loop
			}
			animationLock=true;
			canvas.drawPath(animationPath, dashContainer.fgShadowPaintSel);
			if(!isAnimating()){
				animationLock=false;
				return;
			}
				
			canvas.drawPath(animationPath, dashContainer.fgPaintSel);
			canvas.drawBitmap(fingerBmp,animatedPoint.getX(),animatedPoint.getY(),null);
			animationLock=false;
		}
	}
	
	public void startAnimation(int centerX,int centerY)
	{
		// A non-null timer means a run is in progress, so a second call does nothing until
		// cleanAnimation clears the timer.
		if(animationTimer==null){
			
			fingerBmp = ImageUtils.decodeResource(getResources(), R.drawable.finger);
			animatedPoints=new ArrayList<Point>();
			animationPath=new Path();
			//used to draw the circle
			float radius=Utils.convertDpToPixel(100, getContext());
			float x;
			float y;
			// The finger is drawn from its top-left corner, so it is lifted by its own height. Its
			// bottom edge then rests on the traced point.
			int additionalHeight=fingerBmp.getHeight();
			// The angle steps down from 2π in steps of π/50, giving roughly a hundred points. The
			// first point lies directly right of the centre.
			for (float a = 2 * (float) Math.PI; a >0; a -= Math.PI / 50) {
				x=(float) (centerX+ radius * Math.cos(a));
				y=(float) (centerY+ radius * Math.sin(a));
				animatedPoints.add(new Point(0, x, y));
	        }
			animationTimer=new Handler();
			counter=0;
			animationTimer.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					while(animationLock){
						//loop
					}
					
					if(animatedPoints!=null && counter<animatedPoints.size())
					{
						Point pt=animatedPoints.get((int) counter);
						animatedPoint=new Point(0, pt.getX(), pt.getY()-additionalHeight);
						// The first tick starts the trail at its point. Every tick then extends
						// the trail to the current point.
						if(counter==0)
							animationPath.moveTo(pt.getX(),pt.getY());
						animationPath.lineTo(pt.getX(),pt.getY());
						counter++;
						
						
						// After the last point the runnable cleans up instead of reposting itself,
						// which ends the loop.
						if(counter>=animatedPoints.size())
						{
							while(animationLock){
								//loop
							}
							cleanAnimation();
						}else{
							invalidate();
							animationTimer.postDelayed(this, 10);
						}
					}else{
						//last call,the animation should already finish
						while(animationLock){
							//loop
						}
						cleanAnimation();
					}
				}
				
				// Nulling the point list makes isAnimating false, so the final invalidate clears
				// the trail and the finger. Clearing the timer lets startAnimation run again.
				private void cleanAnimation(){
					animationLock=true;
					animatedPoint=null;
					animatedPoints=null;
					animationPath=null;
					animationLock=false;
					animationTimer=null;
					fingerBmp=null;
					invalidate();
				}
			},10);
		}
	}
	
	public void cancelAnimation()
	{
		// Any value at or above the point count sends the next tick into the cleanup branch.
		counter=1000;
	}
	
	public boolean isAnimating(){
		// Between starting and the first tick, animatedPoint is still null, so nothing is drawn
		// yet.
		return (animatedPoints!=null && animatedPoint!=null);
	}

}
