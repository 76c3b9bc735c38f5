package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.thread.WorkoutTimerUpdateThread;

/**
 * Surface-backed countdown: an outer white pie for total workout time and an inner colored pie for
 * the current exercise, drawn by a separate thread.
 */
public class WorkoutTimerView extends SurfaceView implements SurfaceHolder.Callback {
		
	private RectF outerWorkoutSpinner;
	/**
	 * Band width between the outer ring and the inner white disc, in raw pixels not scaled by
	 * density.
	 */
	private final int outerWorkoutSpinnerThickness = 15; //pixels
	
	private RectF innerExerciseSpinnerBackground;

	//inset from background expressed in pixels
	private final int innerExerciseSpinnerMargin = 3;
	private RectF innerExerciseSpinner;
	
	private final Paint whitePaint = new Paint();	
	private final Paint yellowPaint = new Paint();
	private final Paint bluePaint = new Paint();
	
	//both arcs begin at the top of the view
	private final int startAngle = -90;
	
	//thread for the actual drawing of the timer
	private WorkoutTimerUpdateThread drawingThread;
	
	
	
	public WorkoutTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//show the timer on top
		setZOrderOnTop(true);
		
		//transparent to allow a theme background to show through
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		//add the callback
		getHolder().addCallback(this);
		
		//build blue, yellow and white paint colors
		buildPaints();
	}
	
	private void buildPaints() {
		//exercise arc is blue in demo mode only
		bluePaint.setARGB(255, 0, 164, 255);
		bluePaint.setAntiAlias(true);
		bluePaint.setStyle(Paint.Style.FILL);
		bluePaint.setStrokeWidth(0);
		yellowPaint.setARGB(255, 254, 172, 34);
		yellowPaint.setAntiAlias(true);
		yellowPaint.setStyle(Paint.Style.FILL);
		yellowPaint.setStrokeWidth(0);		
		whitePaint.setARGB(255, 255, 255, 255);
		whitePaint.setAntiAlias(true);
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setStrokeWidth(0);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//workout timer is white edged
		outerWorkoutSpinner = new RectF(0, 0, getWidth(), getHeight());
		
		//timer progress is a white background and a colored inner circle
		innerExerciseSpinnerBackground = new RectF(outerWorkoutSpinnerThickness, outerWorkoutSpinnerThickness ,getWidth() - outerWorkoutSpinnerThickness, getHeight() - outerWorkoutSpinnerThickness);
		innerExerciseSpinner = new RectF(innerExerciseSpinnerMargin + outerWorkoutSpinnerThickness, innerExerciseSpinnerMargin + outerWorkoutSpinnerThickness, getWidth() - outerWorkoutSpinnerThickness - innerExerciseSpinnerMargin, getHeight() - outerWorkoutSpinnerThickness - innerExerciseSpinnerMargin);
		
		//start the drawing thread as soon as the surface is available
		drawingThread = new WorkoutTimerUpdateThread(holder, this);
		drawingThread.setRun(true);
		drawingThread.start();
	}
	
	public void doDraw(Canvas canvas) {
		//clear the canvas to allow the theme background to show through
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		//remaining workout time is proportional to the remaining circle in the outer circle
		float workoutWhiteArcSweep = (1.0f * WorkoutStateManager.getInstance().getWorkoutMillisRemaining()) / WorkoutStateManager.getInstance().getTotalWorkoutMillis() * 360;
		
		//draw the workout arc (unfilled is white, filled transparent)
		canvas.drawArc(outerWorkoutSpinner, startAngle, workoutWhiteArcSweep, true, getWhitePaint());
		
		//blank the inner exercise circle
		canvas.drawCircle(innerExerciseSpinnerBackground.centerX(), innerExerciseSpinnerBackground.centerY(), innerExerciseSpinnerBackground.width()/2, whitePaint);
		
		//remaining exercise time is proportional to the remaining circle in the inner circle
		float exerciseArcSweep = (1.0f * WorkoutStateManager.getInstance().getExerciseMillisRemaining()) / WorkoutStateManager.getInstance().getTotalExerciseMillis() * 360;
		
		//colored inner arc (over inner white)
		Paint innerPaint = WorkoutStateManager.getInstance().isDemo() ? getBluePaint() : getYellowPaint();
		canvas.drawArc(innerExerciseSpinner, startAngle, exerciseArcSweep, true, innerPaint);		
	}
		
	public Paint getWhitePaint() {
		return whitePaint;
	}

	public Paint getYellowPaint() {
		return yellowPaint;
	}

	public Paint getBluePaint() {
		return bluePaint;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		//nothing to do
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Keeps joining until it succeeds, so the surface is not released while the thread may
		// still draw.
		boolean retry = true;

		if (drawingThread != null) {
			// Stop is signaled before joining; without it the join would wait on a loop that never
			// ends.
			drawingThread.setRun(false);
			while (retry) {
				try {
					drawingThread.join();
					retry = false;
				} catch (Exception e) {
					Log.e(this.getClass().getName().toString()+"#surfaceDestroyed", "Error joining drawing thread", e);	
				}
			}
		}		
	}
}
