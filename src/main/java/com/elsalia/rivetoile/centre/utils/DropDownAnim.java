/*
 * Animates a view's layout height, growing toward a target when down is true and shrinking to
 * minHeight otherwise. Heights are kept as offsets above minHeight, and the start height is read
 * on the first frame.
 */
package com.elsalia.rivetoile.centre.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that expands or collapses the height of a view.
 * 
 */
public class DropDownAnim extends Animation {
	private final int targetHeight;
	private final View view;
	private final int minHeight;
	private final boolean down;
	private Integer initialHeight;

	public DropDownAnim(View view, int targetHeight, int minHeight, boolean down) {
		this.view = view;
		this.minHeight = minHeight;
		// Kept as an offset above minHeight: target 300 with min 50 gives 250.
		this.targetHeight = targetHeight - minHeight;
		this.down = down;
		this.initialHeight = null;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (initialHeight == null) {
			// first time fill the height for animation
			initialHeight = layoutParams.height - minHeight;
		}
		int newHeight;
		if (down) {
			// Example: min 50, offset target 250, start offset 0; at half time this gives 125 + 50
			// + 0 = 175.
			newHeight = (int) ((targetHeight - initialHeight) * interpolatedTime) + minHeight + initialHeight;
		}
		else {
			// Shrinks from the start height to minHeight; the target is ignored in this direction.
			newHeight = (int) (initialHeight * (1 - interpolatedTime)) + minHeight;
		}
		layoutParams.height = newHeight;
		view.setLayoutParams(layoutParams);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the framework that the view's bounds change while this animation runs.
		return true;
	}
}
