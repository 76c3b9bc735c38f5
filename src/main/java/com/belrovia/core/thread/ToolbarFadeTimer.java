/*
 * Hides a toolbar and a set of control buttons once five seconds pass without a reset. One shared
 * instance holds weak references to the views, and initializeToolbarFadeTimer must run before
 * resetTimer, because resetTimer uses the timer and both animations it creates. Each reset
 * schedules a fresh task. On the toolbar's thread, that task starts a half fade on the toolbar and
 * a full fade on every button, then marks the toolbars hidden in WorkoutActivity. When the half
 * fade ends, its listener posts work that makes every button and the toolbar invisible.
 */
package com.belrovia.core.thread;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belrovia.core.R;
import com.belrovia.core.ui.activity.WorkoutActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ToolbarFadeTimer {
	/**
	 * Created on the first getInstance call and returned to every caller after that.
	 */
	private static ToolbarFadeTimer instance;
	/**
	 * Weak references, so this long-lived singleton does not by itself keep the views reachable.
	 */
	private List<WeakReference<View>> controlButtons;
	private Timer timer;
	private TimerTask fadeTimerTask;
	private WeakReference<View> toolbar;
	private Animation halfFadeAnimation;
	private Animation fadeAnimation;
	/**
	 * Delay in milliseconds between the last reset and the start of the fade.
	 */
	private final long fadeAnimationWaitMillis = 5000;

	public static ToolbarFadeTimer getInstance() {
		if (instance == null) {
			instance = new ToolbarFadeTimer();
		}
		return instance;
	}

	public void resetTimer() {
		// A cancelled java.util.Timer cannot schedule again, so a new one replaces it before
		// scheduling.
		timer.cancel();
		timer = new Timer();
		fadeAnimation.cancel();
		halfFadeAnimation.cancel();
		// A TimerTask can be scheduled only once, so each reset builds a new one.
		resetTimerTask();
		timer.schedule(fadeTimerTask, fadeAnimationWaitMillis);

	}
	
	public void cancelTimer() {
		// Does nothing before initializeToolbarFadeTimer has created the timer. The fresh timer
		// lets a later resetTimer schedule again.
		if(timer != null) {
			timer.cancel();
			halfFadeAnimation.cancel();
			fadeAnimation.cancel();
			timer = new Timer();
		}
	}

	public void initializeToolbarFadeTimer(final List<View> controlButtons, final View toolbar) {
		this.controlButtons = new ArrayList<WeakReference<View>>();
		for (View button : controlButtons) {
			this.controlButtons.add(new WeakReference<View>(button));
		}
		this.toolbar = new WeakReference<View>(toolbar);
		halfFadeAnimation = AnimationUtils.loadAnimation(toolbar.getContext(), R.anim.fade_out_half_transparent);

		// When the toolbar's half fade finishes, every view is set invisible, so the views stay
		// hidden after the animation ends.
		halfFadeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				for (WeakReference<View> ctrlButtonReference : ToolbarFadeTimer.this.controlButtons) {
					final View ctrlButton = ctrlButtonReference.get();
					ctrlButton.post(new Runnable() {
						public void run() {
							ctrlButton.setVisibility(View.INVISIBLE);
						}
					});
				}
				final View toolbarView = ToolbarFadeTimer.this.toolbar.get();
				toolbarView.post(new Runnable() {
					public void run() {
						toolbarView.setVisibility(View.INVISIBLE);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});

		fadeAnimation = AnimationUtils.loadAnimation(toolbar.getContext(), R.anim.fade_out);
		timer = new Timer();
	}

	private void resetTimerTask() {
		fadeTimerTask = new TimerTask() {
			public void run() {
				// The task runs on the Timer's background thread, so the animations are posted to
				// the toolbar's thread.
				toolbar.get().post(new Runnable() {
					public void run() {
						toolbar.get().startAnimation(halfFadeAnimation);
						for (WeakReference<View> ctrlButton : controlButtons) {
							ctrlButton.get().startAnimation(fadeAnimation);
						}
						WorkoutActivity.setToolbarsHidden(true);
					}
				});
			}
		};
	}
}
