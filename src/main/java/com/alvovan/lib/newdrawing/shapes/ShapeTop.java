/*
 * Shows a shape's bitmap as a view placed from its ShapeState and reacts to touches only inside
 * the shape's outline. setXYPosition turns a screen point into a stored transform. updatePosition
 * reads that transform back through getXPosition and getYPosition, moves the image matrix there,
 * and notifies the optional ShapeTopDelegate. Every coordinate comes from the state's top-left
 * point, the scale and a fixed vertical offset of 15.
 */
package com.alvovan.lib.newdrawing.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.lib.repository.model.ShapeState;

public class ShapeTop extends ShapeStateArea{


    /**
     * Optional listener; when it is null, updatePosition and the end of a touch simply skip the
     * callback.
     */
    public ShapeTopDelegate delegate;

    ShapeTop(Context context) {
        this(context, null, 1);

    }


    public ShapeTop(Context context, ShapeState state, float scale) {
        super(context, state, state.getTopLeftPoint(), scale);
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(state.getShapeBitmap());
        // getOnTouchListener is called from this constructor, so an override runs before the
        // subclass's own fields are initialized.
        setOnTouchListener(getOnTouchListener());
    }


    protected View.OnTouchListener getOnTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!isEnabled()) {
                    return false;
                }

                float x = event.getX();
                float y = event.getY();

                boolean res = isPointInView(x, y);
                // Down and move report whether the point hits the shape, so a press outside the
                // outline is not consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        return res;
                    default:
                        break;
                }

                // Any other action ends the touch
                if (delegate != null) {
                    delegate.shapeTopTouchUp(ShapeTop.this);
                }
                return true;
            }
        };
    }


    @Override
    protected int getAreaWidth() {
        return 0;
    }

    @Override
    protected int getAreaHeight() {
        return 0;
    }


    @Override
    public boolean isPointInView(float x, float y) {
        return state.containsPoint((int)x,(int)y,scale);
    }

    @Override
    public void updatePosition() {
        int left = (int)getXPosition();
        int top = (int)getYPosition();


        Matrix matrix = getImageMatrix();
        matrix.setTranslate(left , top);
        setImageMatrix(matrix);
        invalidate();
        if (delegate != null) {
            delegate.shapeTopUpdatePosition(this);
        }
    }


    @Override
    public float getXPosition() {
        return topLeft.getIntX() + state.getTranslate()[0] * scale;
    }

    @Override
    public float getYPosition() {
        return topLeft.getIntY() + 15 + state.getTranslate()[1] * scale;
    }


    @Override
    public void setXYPosition(float x, float y) {
        // Inverts getXPosition and getYPosition. With top-left (100, 50), scale 2 and target (140,
        // 85), the stored transform is ((140 - 100) / 2, (85 - 65) / 2) = (20, 10), and the getter
        // formulas give 100 + 20 * 2 = 140 and 50 + 15 + 10 * 2 = 85.
        float originX = topLeft.getIntX();
        float originY = topLeft.getIntY() + 15;
        state.setTransform((x - originX) / scale, (y - originY) / scale);
        updatePosition();
    }

    public float getOriginalXPosition() {
        return topLeft.getIntX() + state.getShape().getTranslate().first * scale;
    }
    public float getOriginalYPosition() {
        // Like getYPosition, but with the shape's original translate instead of the state's.
        return topLeft.getIntY() + 15 + state.getShape().getTranslate().second * scale;
    }




    public interface ShapeTopDelegate {
        void shapeTopUpdatePosition(ShapeTop top);
        void shapeTopTouchUp(ShapeTop top);

    }

}
