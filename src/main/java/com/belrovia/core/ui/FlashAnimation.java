/*
 * Flashes a string resource on a TextView with a fade-out. The get-ready text uses the short fade,
 * and every other string uses a fade twice as long. Both animations load the same fade_out
 * resource. The short one makes the view visible when it starts, and the long one hides the view
 * when it ends. The text view is held weakly.
 */
package com.belrovia.core.ui;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.util.ContextUtil;

import java.lang.ref.WeakReference;

public class FlashAnimation {

	private WeakReference<TextView> targetTextView;
	private Animation fadeOutShortAnimation;
	private Animation fadeOutLongAnimation;

	public FlashAnimation(final TextView targetTextView) {
		// A black shadow with 15 px radius and offsets, so the text stands out over the screen
		// behind it.
		targetTextView.setShadowLayer(15.0F, 15.0F, 15.0F, Color.BLACK);
		this.targetTextView = new WeakReference<TextView>(targetTextView);
		fadeOutShortAnimation = AnimationUtils.loadAnimation(targetTextView.getContext(), R.anim.fade_out);
		fadeOutShortAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (targetTextView.getVisibility() == View.INVISIBLE) {
					targetTextView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		fadeOutLongAnimation = AnimationUtils.loadAnimation(targetTextView.getContext(), R.anim.fade_out);
		// Doubles the duration that the resource defines, so the long fade always lasts twice as
		// long as the short one.
		fadeOutLongAnimation.setDuration(fadeOutShortAnimation.getDuration() * 2);
		fadeOutLongAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the long fade hides the view at its end. The short fade leaves the
				// visibility as it found it, or VISIBLE.
				targetTextView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * @param stringResId
	 *            il valore da mostrare
	 */
	public void flash(final int stringResId) {
		// Resolved through the application context from ContextUtil, not through the view's own
		// context.
		String text = ContextUtil.getApplicationContext().getString(stringResId);
		Animation toUse = fadeOutLongAnimation;
		targetTextView.get().setText(text);

		// Only this one string gets the short fade. Any other resource id gets the long one.
		if (stringResId == R.string.get_ready_flash) {
			toUse = fadeOutShortAnimation;
		}

		targetTextView.get().startAnimation(toUse);

	}

}
