package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrovia.core.util.ImageResolutionUtil;

/**
 * Image view that fits images onto set screen positions without distorting them.
 * Most of the operation is inherited from ImageView - with the exception of the scale
 * type (which is overridden to always crop equally from the sides of the image to position
 * an image of any resolution on the exact same place on the screen).
 */
public class CroppedSidesImageView extends ImageView {
	private int viewHeight;
	private int viewWidth;

	/**
	 * Density the view started with; currentDensity returns to it after every successful measure.
	 */
	private int originalDensity;
	/**
	 * Density in effect after an out-of-memory retry; compared against the adjusted value to
	 * detect whether adjustment made progress.
	 */
	private int currentDensity;

	public CroppedSidesImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
		originalDensity = getResources().getDisplayMetrics().densityDpi;
		currentDensity = originalDensity;
	}

	public CroppedSidesImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		originalDensity = getResources().getDisplayMetrics().densityDpi;
		currentDensity = originalDensity;
	}

	public CroppedSidesImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		originalDensity = getResources().getDisplayMetrics().densityDpi;
		currentDensity = originalDensity;
	}

	/**
	 * Scales the drawable to the measured view height, then widens the frame so the overflow is
	 * split evenly left and right.
	 */
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		final Matrix matrix;
		float factor = 0;
		float width = 0;

		if (getDrawable() != null) {
			matrix = getImageMatrix();
			float height = getDrawable().getIntrinsicHeight();
			// Uses viewHeight from the last onMeasure, so a frame set before measuring scales by
			// zero.
			factor = viewHeight / height;
			width = getDrawable().getIntrinsicWidth() * factor;
			matrix.setScale(factor, factor, 0, 0);

			setImageMatrix(matrix);
		}

		//crop the excess width equally from both sides
		int crop = (int) (width - (r - l))/2;
		return super.setFrame(l - crop, t, r + crop, b);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		// Re-applies the current size as centered LinearLayout params on each focus change;
		// assumes the parent is a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				this.getWidth(),
				this.getHeight());
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		this.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// A successful measure restores the original density for the next attempt.
			currentDensity = originalDensity;
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		} catch (OutOfMemoryError e) {
			//Reducing resolution is a last ditch effort to continue a session.
			if (Build.VERSION.SDK_INT > 14) {
				Log.e(this.getClass().getName().toString()+"#onMeasure", "Out of memory. Attempting to suggest a different image resolution.");

				//attempt to adjust the density at runtime
				int tempDensity = ImageResolutionUtil.getInstance().adjustImageDensity(this, currentDensity);

				//if the temp density is back to the current density, no success
				if (tempDensity == currentDensity) {
					setImageResource(android.R.color.darker_gray);
				} else {
					currentDensity = tempDensity;
				}
			} else {
				Log.e(this.getClass().getName().toString()+"#onMeasure", "Out of memory. Aborting image creation.");
				//show a standard darker gray field instead
				setImageResource(android.R.color.darker_gray);
			}
			// Measures again with whatever image is now set so the view still gets a measured
			// size.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		}
	}

	public int getCurrentDensity() {
		return currentDensity;
	}

	public void setCurrentDensity(int currentDensity) {
		this.currentDensity = currentDensity;
	}

	public int getOriginalDensity() {
		return originalDensity;
	}

	public void setOriginalDensity(int originalDensity) {
		this.originalDensity = originalDensity;
	}

}
