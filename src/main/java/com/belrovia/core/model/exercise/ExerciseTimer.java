package com.belrovia.core.model.exercise;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.belrovia.core.model.workout.WorkoutManager;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.util.DebugUtil;

/**
 * Pausable countdown modelled on a countdown timer; a positive mPauseTimeRemaining doubles as the
 * paused flag.
 */
public class ExerciseTimer {

	private long mMillisInFuture;
	private final long mTotalCountdown;
	private final long mCountdownInterval;
	private long mPauseTimeRemaining;

	private int currentImageInterval = 0;
	private int currentSecondInterval = 0;

	/**
	 * Time (SystemClock.elapsedRealtime()) in milliseconds at which the
	 * countdown will be done
	 */
	private long mStopTimeInFuture;

	private static final int MSG = 1;
	public Handler countdownHandler;

	/**
	 * Handler is bound to the constructing thread's Looper, so the timer must be built on a thread
	 * that has one.
	 */
	private Handler createCountdownHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {

				synchronized (ExerciseTimer.this) {
					final long millisLeft = timeLeft();

					// Finish first cancels pending ticks so no message arrives after onFinish.
					if (millisLeft <= 0) {
						cancel();
						onFinish();
					} else if (millisLeft < mCountdownInterval) {
						// no tick, just delay until done
						sendMessageDelayed(obtainMessage(MSG), millisLeft);
					} else {
						final long lastTickStart = SystemClock
								.elapsedRealtime();

						onTick(millisLeft);

						// take into account user's onTick taking time to
						// execute
						long delay = (lastTickStart + mCountdownInterval)
								- SystemClock.elapsedRealtime();

						// special case: user's onTick took more than interval
						// to
						// complete, skip to next interval
						while (delay < 0)
							delay += mCountdownInterval;

						sendMessageDelayed(obtainMessage(MSG), delay);
					}
				}
			}
		};
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		countdownHandler.removeMessages(MSG);
	}

	/**
	 * Prepares the countdown in paused state; {@link #resume()} starts it.
	 */
	public synchronized final ExerciseTimer create() {
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			mPauseTimeRemaining = mMillisInFuture;
		}
		return this;
	}

	/**
	 * 
	 * Constructs a CountdownTimer.
	 * 
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #resume()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}
	 *            callbacks.
	 */
	public ExerciseTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mTotalCountdown = mMillisInFuture;
		mCountdownInterval = countDownInterval;
		// Always 0 here because mTotalCountdown equals mMillisInFuture at this point.
		this.currentImageInterval = mTotalCountdown != 0 ? (int) ((mTotalCountdown - mMillisInFuture) / this.mTotalCountdown) : 0;
		countdownHandler = createCountdownHandler();
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	public void onTick(long millisUntilFinished) {

		try {
			// Frame number from elapsed time, e.g. 1250 ms elapsed at 500 ms per frame is frame 2;
			// a zero interval throws and is only logged.
			int newImageInterval = (int) ((mTotalCountdown - millisUntilFinished) / ExerciseManager
					.getInstance().getCurrentExercise().getImageInterval());
			if (newImageInterval > this.currentImageInterval) {

				Log.i("millis left", "" + millisUntilFinished);
				DebugUtil.logHeap();

				this.currentImageInterval = newImageInterval;
				ExerciseManager.getInstance().nextAnimationImage();

			}

			// One-based second count, so the first tick (0 ms elapsed) already counts as second 1
			// and triggers a flash.
			int newSecondInterval = (int) ((mTotalCountdown - millisUntilFinished) / 1000)
					+ 1;
			if (newSecondInterval > this.currentSecondInterval) {
				// flash on every second in demo mode, otherwise only on the first
				if (WorkoutStateManager.getInstance().isDemo()
						|| this.currentSecondInterval == 0)
					ExerciseManager.getInstance().sendFlashTextNotification();
				this.currentSecondInterval = newSecondInterval;
			}

			ExerciseManager.getInstance().updateWorkoutSpinner(millisUntilFinished, mTotalCountdown);
		} catch (Exception e) {
			Log.e(this.getClass().getName().toString() + "#onTick","Error proceeding to next exercise tick", e);
		}
	}

	/**
	 * Set timer on pause state. Remembers the time remaining for resuming.
	 */
	public void pause() {
		// While running, the paused check is false, so the remaining time is stored, which flips
		// the state to paused.
		if (isRunning()) {
			mPauseTimeRemaining = timeLeft();
			cancel();
		}
	}

	/**
	 * Resumes the timer from remembered time until finished.
	 */
	public void resume() {
		if (isPaused()) {
			mMillisInFuture = mPauseTimeRemaining;
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			countdownHandler.sendEmptyMessage(MSG);

			// Clearing this is what marks the timer as running; resuming with 0 left would be
			// impossible since isPaused would be false.
			mPauseTimeRemaining = 0; // it's used as status booleans, so it simply resets it
		}
	}
	
	/**
	 * Indicates if timer is paused.
	 * 
	 * @return
	 */
	public boolean isPaused() {
		// a remembered remaining time means the timer is paused
		return mPauseTimeRemaining > 0;
	}

	/**
	 * Indicates if timer is running.
	 * 
	 * @return
	 */
	public boolean isRunning() {
		// there is no separate running flag, so it is derived from the paused state
		return !isPaused();
	}

	/**
	 * Callback fired when the time is up.
	 */
	public void onFinish() {
		// Resets the flash counter so a reused timer flashes again on its first second.
		this.currentSecondInterval = 0;
		WorkoutManager.getInstance().nextExercise(false);
	}

	/**
	 * Needed for countdown spinner.
	 * 
	 * @return the remaining time
	 */
	public long timeLeft() {
		// Clamped at zero so callers never see negative time after the stop point passes.
		long millisLeft = isPaused() ? mPauseTimeRemaining : mStopTimeInFuture
				- SystemClock.elapsedRealtime();
		return (millisLeft >= 0 ? millisLeft : 0);
	}

	public long totalCountdown() {
		return mTotalCountdown;
	}

	public long timePassed() {
		return this.mTotalCountdown - this.timeLeft();
	}

	public boolean hasBeenStarted() {
		// Compares stored remaining time against the last resume length; after create the two are
		// equal, after a resume or pause the remaining time is less.
		return mPauseTimeRemaining < mMillisInFuture;
	}
}
