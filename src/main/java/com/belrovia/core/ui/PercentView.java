/*
 * Draws a pie chart: a white full circle, plus an orange wedge from the top, clockwise. The
 * wedge's angle grows on a background thread up to the ratio set through setPercentage. That
 * thread raises mSweep and calls postInvalidate, so onDraw redraws on the UI thread with the
 * current angle.
 */
package com.belrovia.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PercentView extends View {
	/**
	 * Degrees added to the sweep on each 20 ms step.
	 */
	private static final float SWEEP_PROGRESS = 2;
	Paint bgpaint;
	Paint paint;
	RectF rect;
	/**
	 * Stays 0 until setPercentage runs. While it is not above 0, only the white circle is drawn.
	 */
	float percentage = 0;
	private Context mContext;
	int workoutValue = 0;
	Paint textPaint;
	/**
	 * Volatile, because the animation thread writes it and onDraw reads it on the UI thread.
	 */
	private volatile float mSweep = 0;
	private Thread mAnimation;

	public PercentView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PercentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#feac22"));
		paint.setStyle(Paint.Style.FILL);

		bgpaint = new Paint();
		bgpaint.setAntiAlias(true);
		bgpaint.setColor(Color.WHITE);
		bgpaint.setStyle(Paint.Style.FILL);

		rect = new RectF();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Paint.Style.FILL);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int x = getWidth();
		int y = getHeight();
		// Side of the largest square that fits, centred horizontally and aligned to the top. For
		// example, a 300x200 view gives side 200 and a rect from 50 to 250.
		int side = y >= x ? x : y;
		rect.set(0 + (x - side) / 2, 0, side + (x - side) / 2, side);
		// Android arcs start at 3 o'clock and run clockwise, so a start of -90 begins at 12
		// o'clock.
		canvas.drawArc(rect, -90, 360, true, bgpaint);
		if (percentage > 0) {
			Log.i("PercentView", "setting view percentage " + percentage);
			canvas.drawArc(rect, -90, mSweep, true, paint);
		} else {
			Log.i("PercentView", "percentage value is :: " + percentage);
		}
	}

	public void setPercentage(int workoutSucceeded, int totalCount) {
		// The float cast keeps fractions, so 1 of 2 gives 0.5 and not 0. For 0 of 0 the result is
		// NaN, which fails the check in onDraw, so only the background shows.
		this.percentage = ((float) workoutSucceeded / totalCount);
		this.workoutValue = workoutSucceeded;
		Log.i("PercentView", "setting percentage to view ::" + workoutSucceeded + " " + totalCount + " " + percentage);
		float angle = percentage * 360;
		animateGraph(angle);
	}

	private void animateGraph(final float sweepAngle) {
		// A new graph replaces a running animation and grows from zero.
		if (mAnimation != null) mAnimation.interrupt();
		mSweep = 0;
		mAnimation = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Grows 2 degrees every 20 ms. For example, 3 of 4 gives 270 degrees, reached
					// after 136 steps (about 2.7 s).
					while(mSweep <= sweepAngle) {
						Thread.sleep(20);
						mSweep += SWEEP_PROGRESS;
						postInvalidate();
					}
				} catch (InterruptedException exp) {
					Log.i("PercentView", "The animation thread was interupted");
				}
			}
		};
		mAnimation.start();
	}
}
