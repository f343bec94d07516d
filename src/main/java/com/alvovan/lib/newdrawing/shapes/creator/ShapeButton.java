/*
 * Builds tappable icon views for add, edit and done actions on a mutable shape state. Each static
 * factory picks a drawable, and the constructor decodes it, sizes the touch area from its pixel
 * dimensions and places it at the state's translated top-left point. The touch listener fires the
 * click listener on an up inside the area and leaves touches outside unconsumed.
 */
package com.alvovan.lib.newdrawing.shapes.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.lib.R;
import com.alvovan.lib.newdrawing.shapes.ShapeStateArea;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;
import com.alvovan.lib.utils.ImageUtils;

public class ShapeButton extends ShapeStateArea {

    private int width;
    private int height;
    /**
     * Kept with its mutable type so callers can get it back through getMutableShapeState; the same
     * object is also handed to the base class.
     */
    private MutableShapeState mutableState;

    private ShapeButton(Context context) {
        this(context, null, 0, new Point(), null, 1);

    }


    private ShapeButton(Context context, MutableShapeState shapeState, int drawable, Point point, final OnClickListener listener, float scale) {
        super(context, shapeState, point, scale);
        setScaleType(ScaleType.MATRIX);
        Bitmap bmp = ImageUtils.decodeResource(context.getResources(), drawable);
        // The bitmap's pixel size becomes the area size returned by getAreaWidth and
        // getAreaHeight.
        width = bmp.getWidth();
        height = bmp.getHeight();
        setImageBitmap(bmp);
        mutableState = shapeState;

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                float x = event.getX();
                float y = event.getY();

                // The click below fires on an up inside the area only.
                boolean res = isPointInView(x, y);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (listener != null && res) {
                            listener.onClick(ShapeButton.this);
                        }
                        break;
                    default:
                        break;
                }

                // Returning false for a touch outside the area leaves the event unconsumed.
                return res;
            }
        });
        // Called last so the matrix is set after the bitmap is in place.
        updatePosition();

    }


    public static ShapeButton createAddButton(Context context, MutableShapeState shapeState, Point point, final OnClickListener listener, float scale) {
        return new ShapeButton(context, shapeState, R.drawable.shape_view_add, point, listener, scale);
    }

    public static ShapeButton createEditButton(Context context, MutableShapeState shapeState, Point point, final OnClickListener listener, float scale) {
        return new ShapeButton(context, shapeState, R.drawable.shape_view_edit, point, listener, scale);
    }

    public static ShapeButton createDoneButton(Context context, MutableShapeState shapeState, Point point, final OnClickListener listener, float scale) {
        return new ShapeButton(context, shapeState, R.drawable.shape_view_done, point, listener, scale);
    }

    @Override
    protected int getAreaHeight() {
        return height;
    }

    @Override
    protected int getAreaWidth() {
        return width;
    }

    @Override
    protected float getAreaCoefficient() {
        return 2;
    }

    public MutableShapeState getMutableShapeState() {
        return mutableState;
    }

    @Override
    public void updatePosition() {
        // Unlike a shape top, there is no vertical offset and no delegate. With top-left (10, 20),
        // translate (3, 4) and scale 1.5, the image lands at (int)14.5 = 14 and 26.
        float x = topLeft.getIntX();
        float y =  topLeft.getIntY();
        double translateX = state.getTranslate()[0] * scale;
        double translateY = state.getTranslate()[1] * scale;

        int left = (int)(x + translateX);
        int top = (int)(y + translateY);

        Matrix matrix = getImageMatrix();
        matrix.setTranslate(left , top);
        setImageMatrix(matrix);
        invalidate();
    }


}
