/*
 * Animation that rewrites one layout dimension of the view on each frame and then requests a new
 * layout, so the parent re-measures around the changing size.
 */
package de.fenvonia.flinkster.ui.car;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view from one size to another: its width when horizontal, else its height.
 */
public class ResizeAnimation extends Animation {
	private final View view;
	private final int from;
	private final int to;
	private final boolean horizontal;

	public ResizeAnimation(View view, int from, int to, boolean horizontal) {
		this.view = view;
		this.from = from;
		this.to = to;
		this.horizontal = horizontal;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear blend of the two sizes by the interpolated time, truncated to int; e.g. from 100
		// to 300 at 0.25 gives 150.
		int size = (int) (from + (to - from) * interpolatedTime);
		if (horizontal) {
			view.getLayoutParams().width = size;
		} else {
			view.getLayoutParams().height = size;
		}
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the animation system that the view's bounds change during the run.
		return true;
	}
}
