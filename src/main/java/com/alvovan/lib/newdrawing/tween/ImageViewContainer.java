/*
 * Wraps an ImageView so a tween accessor can read and write its alpha and the translation, scale
 * and rotation held in its image matrix. setImageView must be called first, since every other
 * method works through the stored view. It also records the centre of a bitmap drawable as the
 * pivot used by setScaleAndPosition. Each setter rewrites the view's matrix and invalidates the
 * view so the change is drawn.
 */
package com.alvovan.lib.newdrawing.tween;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

public class ImageViewContainer{

	private ImageView view;
	/**
	 * Pivot in bitmap pixels. It stays (0, 0) when the drawable is not a BitmapDrawable.
	 */
	float px = 0,py = 0;

   public void setImageView(ImageView view) {
	   this.view = view;
	   
		if (this.view.getDrawable() instanceof BitmapDrawable) {
    		BitmapDrawable drawable = (BitmapDrawable) this.view.getDrawable();
    		Bitmap bmp = drawable.getBitmap();
    		// Integer division runs before the float conversion, so a 101-pixel-wide bitmap gives
    		// 50, not 50.5.
    		this.px = bmp.getWidth() / 2;
     		this.py = bmp.getHeight() / 2;
    	}
	   
	   Log.e("ImageViewContainer","setImageView "+ px+" : "+py);
   }
    
    public float getX() {
    	float[] p = new float[9];
        view.getImageMatrix().getValues(p);
    	return p[Matrix.MTRANS_X];
    }

	public float getY() {
    	float[] p = new float[9];
        view.getImageMatrix().getValues(p);
    	return p[Matrix.MTRANS_Y];
    }
	
	
    
    public void setXY(float x, float y) {
    	Matrix matrix = view.getImageMatrix();
		// setTranslate resets the whole matrix, so any scale or rotation set earlier is dropped.
		matrix.setTranslate(x, y);
		view.setImageMatrix(matrix);
		view.invalidate();
   }

    public float getAlpha(){
    	return view.getAlpha();
    }

    public float getScaleX(){
    	float[] p = new float[9];
        view.getImageMatrix().getValues(p);
    	return p[Matrix.MSCALE_X];
    }

    public float getScaleY(){
    	float[] p = new float[9];
        view.getImageMatrix().getValues(p);
    	return p[Matrix.MSCALE_Y];
    }
    
    public void setAlpha(float alpha){
    	view.setAlpha(alpha);
    }
    
    public void setScaleAndPosition(float scale, float x, float y){
    	Matrix matrix = view.getImageMatrix();
    	matrix.setScale(scale, scale);
    	// Scales about the bitmap centre and then offsets it. With px = 50, scale = 2 and x = 0,
    	// the translation is 50 * (1 - 2) = -50, which keeps the centre at pixel 50.
    	matrix.postTranslate(px * (1-scale) + x, py *  (1-scale) + y);;
    	view.setImageMatrix(matrix);
		view.invalidate();
    }
    
    public float getAngle(){
    	float[] p = new float[9];
        view.getImageMatrix().getValues(p);
        // For a matrix rotated by θ, skew Y is s·sinθ and scale X is s·cosθ, so atan2 recovers θ.
        // A 90 degree rotation gives atan2(1, 0) = π/2, which rounds to 90.
        return Math.round(Math.atan2(p[Matrix.MSKEW_Y], p[Matrix.MSCALE_X]) * (180 / Math.PI));
    }
    
    public void setAngle(float angle){
    	Log.e("ImageViewContainer","setAngle "+ angle);
    	Matrix matrix = view.getImageMatrix();
    	// Rotates about the view's centre, not the bitmap pivot, and resets the matrix, so earlier
    	// translation is lost.
    	matrix.setRotate(angle, view.getWidth() / 2, view.getHeight() / 2);
    	view.setImageMatrix(matrix);
		view.invalidate();
    }
    
    public void setXYandRotation(float x, float y, float angle) {
    	Matrix matrix = view.getImageMatrix();
    	// Rotation is about the image origin and is applied before the translation, so (x, y) is
    	// where the rotated top-left corner ends up.
    	matrix.setRotate(angle);
    	matrix.postTranslate(x, y);
		view.setImageMatrix(matrix);
		view.invalidate();
    }
    
}
