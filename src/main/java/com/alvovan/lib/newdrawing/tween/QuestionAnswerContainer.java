/*
 * Adapts a QuestionAnswer object to a tween accessor by exposing its position, its image matrix
 * scale and its alpha as plain getters and setters. The pivot is read once in the constructor and
 * is used each time the scale changes.
 */
package com.alvovan.lib.newdrawing.tween;

import android.graphics.Matrix;
import android.util.Log;

import com.alvovan.lib.newdrawing.shapes.QuestionAnswer;

public class QuestionAnswerContainer{

	private QuestionAnswer questionAnswer;
	
	float px = 0, py = 0;
	public QuestionAnswerContainer(QuestionAnswer questionAnswer) {
		super();
		this.questionAnswer = questionAnswer;
		
		this.px = questionAnswer.getPx();
 		this.py = questionAnswer.getPy();
		Log.e("ViewContainer","setImageView "+ px+" : "+py);
	}
	
    
    public float getX() {
    	Log.e("ShapeAreaContainer","getX "+ questionAnswer.getXPosition());
    	
		return questionAnswer.getXPosition();
    }

	public float getY() {
    	
		Log.e("ShapeAreaContainer","getY "+ questionAnswer.getYPosition());
		return questionAnswer.getYPosition();
    }
	
    
    public void setXY(float x, float y) {
    	Log.e("ShapeAreaContainer","setXY "+ x+" : "+y);
    	
    	questionAnswer.setXYPosition(x,y);
   }
    
    public float getScale(){
    	
    	float[] p = new float[9];
    	questionAnswer.getImageMatrix().getValues(p);
		return p[Matrix.MSCALE_X];
    }
    
    
    public float getAlpha(){
    	return questionAnswer.getAlpha();
    }
    
    public void setScale(float scale){
    	// scale must be nonzero. Dividing by scale before scaling about the pivot keeps the
    	// current position: the final translation is px * (1 - scale) + getX(). For example, getX
    	// = 100, scale = 2 and px = 10 give x = 50, and then 10 + (50 - 10) * 2 = 90.
    	float x = getX() / scale;
    	float y = getY() / scale;
		Matrix matrix = questionAnswer.getImageMatrix();
		matrix.setTranslate(x, y);
    	matrix.postScale(scale, scale, px, py);
    	questionAnswer.setImageMatrix(matrix);
    	questionAnswer.invalidate();
    }
    
    public void setScaleAndAlpha(float scale, float alpha){
    	// The scale is set before the alpha, and both come from one tween update.
    	setScale(scale);
    	questionAnswer.setAlpha(alpha);
    }
    
    public void setAlpha(float alpha){
    	questionAnswer.setAlpha(alpha);
    }
}
