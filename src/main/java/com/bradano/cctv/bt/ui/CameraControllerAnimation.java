/*
 * Animates a RelativeLayout's bottom margin from the value it had when the animation was built,
 * shifting it by targetMargin, then fixes the margin at the end value and tells the listener. The
 * constructor reads the starting margin and registers the object as its own AnimationListener, so
 * each frame goes through applyTransformation and the finish goes through onAnimationEnd.
 */
package com.bradano.cctv.bt.ui;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class CameraControllerAnimation extends Animation implements Animation.AnimationListener {

	private RelativeLayout view;
	private int srcMargin;
	private int targetMargin;
	private PtzAnimationListener mListener;

	public CameraControllerAnimation(RelativeLayout view, int targetMargin, PtzAnimationListener listener) {
		this.view = view;
		this.targetMargin = targetMargin;
		this.mListener = listener;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		this.srcMargin = params.bottomMargin;
		this.setAnimationListener(this);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// targetMargin is an offset, not an absolute margin, because interpolatedTime runs from 0
		// to 1; with srcMargin 20 and targetMargin -100, halfway gives 20 + (int)(-50.0) = -30.
		// The left, top and right margins are forced to 0 on every frame.
		newParams.setMargins(0, 0, 0, srcMargin + (int)(targetMargin * interpolatedTime));
		view.setLayoutParams(newParams);
		view.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
		view.layout(
				0,
				0,
				0,
				srcMargin + targetMargin);
		ViewGroup.MarginLayoutParams layoutParams =
				(ViewGroup.MarginLayoutParams) this.view.getLayoutParams();
		// Writes the exact end value, since the cast on the last frame truncates toward zero.
		layoutParams.bottomMargin = srcMargin + targetMargin;
		view.requestLayout();

		// Called without a null check, so a listener must be passed to the constructor.
		mListener.onAnimationEnd();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public interface PtzAnimationListener {
		public void onAnimationEnd();
	}
}
