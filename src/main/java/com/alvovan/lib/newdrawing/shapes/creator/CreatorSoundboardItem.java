package com.alvovan.lib.newdrawing.shapes.creator;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvovan.lib.newdrawing.shapes.ShapeStateArea;
import com.alvovan.lib.newdrawing.shapes.drawers.SoundboardItem;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;

/**
 * A soundboard shape in the creator: shown, with an edit button at its top-right; a touch on the
 * shape has the animator pulse the button.
 */
public class CreatorSoundboardItem extends SoundboardItem {

	public interface ButtonAnimator {
		void runButtonAnimation(ShapeStateArea button);
	}

	private final ShapeButton button;

	public CreatorSoundboardItem(Context context, MutableShapeState shapeState, float scale, View.OnClickListener listener,
			final ButtonAnimator animator) {
		super(context, shapeState, scale);
		button = ShapeButton.createEditButton(context, shapeState, shapeState.getTopRightPoint(), listener, scale);
		top.setImageAlpha(255);
		top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && top.isPointInView(event.getX(), event.getY())) {
					animator.runButtonAnimation(button);
				}
				return false;
			}
		});
	}

	public ShapeButton getButton() {
		return button;
	}

	@Override
	public void addAllViews(ViewGroup parent) {
		super.addAllViews(parent);
		parent.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		if (button.getParent() instanceof ViewGroup) {
			((ViewGroup) button.getParent()).removeView(button);
		}
	}

	@Override
	public void bringAdditionToFront() {
		button.bringToFront();
	}
}
