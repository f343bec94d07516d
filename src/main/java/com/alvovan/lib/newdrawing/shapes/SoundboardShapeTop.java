/*
 * Keeps a shape top fully transparent, and installs no touch listener because the overridden
 * listener factory returns null.
 */
package com.alvovan.lib.newdrawing.shapes;

import android.content.Context;

import com.alvovan.lib.repository.model.ShapeState;

/**
 * Represents a transparent top in soundboard.
 */
public class SoundboardShapeTop extends ShapeTop {

    public SoundboardShapeTop(Context context, ShapeState shapeState, float scale) {
        super(context, shapeState, scale);
        setAlpha(0);
    }

    @Override
    protected OnTouchListener getOnTouchListener() {
        return null;
    }
}
