/*
 * Render loop for a WorkoutTimerView drawn on a SurfaceHolder. While the run flag is true, it
 * locks the canvas, lets the view draw, and posts the frame. The flag is checked before every
 * frame, so setting it to false from another thread ends the loop after the current frame.
 */
package com.belrovia.core.thread;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.belrovia.core.ui.view.WorkoutTimerView;

import java.lang.ref.WeakReference;

public class WorkoutTimerUpdateThread extends Thread {

	private WeakReference<SurfaceHolder> surfaceHolder;
	private WeakReference<WorkoutTimerView> workoutTimerView;
	/**
	 * Volatile so that a change made on another thread is seen by the loop.
	 */
	private volatile boolean run;

	public WorkoutTimerUpdateThread(SurfaceHolder holder, WorkoutTimerView workoutTimerView) {
		setSurfaceHolder(new WeakReference<SurfaceHolder>(holder));
		// Starts false, so calling start() without first calling setRun(true) exits at once.
		setRun(false);
		setWorkoutTimerView(new WeakReference<WorkoutTimerView>(workoutTimerView));
	}

	@Override
	public void run() {
		super.run();
		while (isRun()) {
			Canvas c = surfaceHolder.get().lockCanvas();
			// lockCanvas returns null while the surface is not ready, so that pass draws nothing
			// and the loop tries again.
			if (c != null) {
				workoutTimerView.get().doDraw(c);
				surfaceHolder.get().unlockCanvasAndPost(c);
			}
		}
	}
	
	public WeakReference<SurfaceHolder> getSurfaceHolder() {
		return surfaceHolder;
	}

	public void setSurfaceHolder(WeakReference<SurfaceHolder> surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public WeakReference<WorkoutTimerView> getWorkoutTimerView() {
		return workoutTimerView;
	}

	public void setWorkoutTimerView(WeakReference<WorkoutTimerView> workoutTimerView) {
		this.workoutTimerView = workoutTimerView;
	}

	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}
}
