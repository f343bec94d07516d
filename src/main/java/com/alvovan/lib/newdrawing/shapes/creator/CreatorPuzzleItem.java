/*
 * Builds a creator puzzle piece from the PuzzleItem's spot and piece plus a ShapeButton for
 * editing. A delegate on the piece repositions the button whenever the piece moves, and the button
 * is added, removed and layered together with the item's views as the last layer.
 */
package com.alvovan.lib.newdrawing.shapes.creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvovan.lib.newdrawing.shapes.ShapeTop;
import com.alvovan.lib.newdrawing.shapes.drawers.PuzzleItem;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;

/**
 * A puzzle piece in the creator: spot and piece, with an edit button at the piece's top-right
 * that moves with the piece.
 */
public class CreatorPuzzleItem extends PuzzleItem {

	private final ShapeButton button;

	public CreatorPuzzleItem(Context context, MutableShapeState shapeState, float scale, View.OnClickListener listener) {
		super(context, shapeState, scale);
		button = ShapeButton.createEditButton(context, shapeState, shapeState.getTopRightPoint(), listener, scale);
		// This replaces any delegate already on the piece with one that only makes the button
		// follow it.
		top.delegate = new ShapeTop.ShapeTopDelegate() {
			@Override
			public void shapeTopUpdatePosition(ShapeTop top) {
				button.updatePosition();
			}

			@Override
			public void shapeTopTouchUp(ShapeTop top) {
			}
		};
	}

	public ShapeButton getButton() {
		return button;
	}

	@Override
	public void addAllViews(ViewGroup parent) {
		super.addAllViews(parent);
		parent.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Applies the stored positions to the image matrices now that the views are in the parent.
		spot.updatePosition();
		top.updatePosition();
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// The parent check makes the removal a no-op when the button was never added or has
		// already been removed.
		if (button.getParent() instanceof ViewGroup) {
			((ViewGroup) button.getParent()).removeView(button);
		}
	}

	@Override
	public void bringAdditionToFront() {
		button.bringToFront();
	}
}
