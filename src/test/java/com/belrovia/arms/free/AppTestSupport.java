package com.belrovia.arms.free;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import backend.Power20Backend;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;

/**
 * Test helper: a fresh app for each test, pointed at a backend stand-in of its own, and a way to
 * wait until the app has settled.
 */
public final class AppTestSupport {

	private static final String[] SINGLETONS = {
			"com.belrovia.core.web.download.FileDownloadManager", "com.belrovia.core.store.WhiteLabelDirectory",
			"com.belrovia.core.model.workout.WorkoutManager", "com.belrovia.core.model.workout.WorkoutStateManager",
			"com.belrovia.core.model.exercise.ExerciseManager", "com.belrovia.core.model.exercise.ExerciseBuilder",
			"com.belrovia.core.util.SharedPreferencesUtil", "com.belrovia.core.util.SoundPoolPlayer",
			"com.belrovia.core.util.ImageResolutionUtil", "com.belrovia.core.util.MailChimpUtil",
			"com.belrovia.core.web.HttpConnection", "com.belrovia.core.thread.ToolbarFadeTimer",
			"com.belrovia.core.store.PromotionalApplicationInfoStore", "com.belrovia.core.store.WorkoutSelectionStore",
			"com.belrovia.core.web.download.PromotionalDownloadManager", "com.belrovia.core.web.social.FacebookManager",
			"com.belrovia.core.web.social.TwitterManager", "co.syteto.android.Mira"};

	private AppTestSupport() {
	}

	/**
	 * Clears the app's singletons, starts a backend stand-in on a free port, points the app at it
	 * and sets this build's constants as OpeningActivity does.
	 */
	public static Power20Backend freshApp() throws Exception {
		System.setProperty("mailchimp.apikey", "local-us1");
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName(name);
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Power20Backend backend = Power20Backend.start(0, new File("src/main/assets/power20_root"));
		String base = "http://127.0.0.1:" + backend.getPort() + "/";
		System.setProperty("power20.server", base);
		System.setProperty("mira.server", base + "mira/");
		System.setProperty("twitter4j.restBaseURL", base + "twitter/");
		System.setProperty("mailchimp.server", base + "mailchimp/");
		Robolectric.buildActivity(OpeningActivity.class).setup();
		return backend;
	}

	/** Lets the main looper and the background tasks run until both are idle. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		for (int round = 0; round < 600 && quiet < 5; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}
}
