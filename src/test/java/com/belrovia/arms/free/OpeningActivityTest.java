/*
 * Checks the free arms build's launch path. OpeningActivity sets the shared application constants,
 * finishes itself and starts SplashActivity, and a splash screen built from that same intent
 * inflates its layout.
 */
package com.belrovia.arms.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpeningActivityTest {

	@Test
	public void setsThisBuildsConstantsAndOpensTheSplashScreen() {
		ActivityController<OpeningActivity> opening = Robolectric.buildActivity(OpeningActivity.class).setup();

		assertEquals("arms", ApplicationSpecificConstants.APPLICATION_NAME);
		assertTrue(ApplicationSpecificConstants.FREE_APPLICATION);
		// The opening screen only routes onward: it is already finishing once setup returns.
		assertTrue(opening.get().isFinishing());
		Intent next = shadowOf(opening.get()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

		// Building the splash screen from the started intent passes along whatever extras
		// OpeningActivity put on it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		assertNotNull(splash.findViewById(R.id.splash_text_view));
	}
}
