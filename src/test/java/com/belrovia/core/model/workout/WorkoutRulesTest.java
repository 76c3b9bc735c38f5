/*
 * Checks the rules the workout path depends on, using the content a real splash-screen download
 * leaves behind. It covers how an exercise's image frames and timing are derived, how next and
 * previous walk each exercise's demo and real phases, and which workouts the free and paid builds
 * lock. It also checks how download progress is printed and which language folder each locale maps
 * to. Each test starts from a fresh app and a backend of its own.
 */
package com.belrovia.core.model.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import backend.Power20Backend;

import com.belrovia.arms.free.AppTestSupport;
import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.exercise.Exercise;
import com.belrovia.core.model.exercise.ExerciseBuilder;
import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.activity.SplashActivity;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.web.download.FileDownloadManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the workout path rests on, on the content the splash screen downloads. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutRulesTest {

	/**
	 * Each test gets its own backend, which tearDown stops.
	 */
	private Power20Backend backend;
	/**
	 * Kept for the progress test, which reads the percentage view from this splash screen.
	 */
	private Activity splash;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.freshApp();
		// Building the splash screen starts the content download. settle waits until that download
		// and its background tasks are done, so the managers below read downloaded data.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.settle();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void timedExercisesFillTheHoldAtTwoFramesASecondAndCountedOnesSpreadTheRepsOverIt() throws Exception {
		JSONObject plank = new JSONObject("{position:floor,type:timed,instructionImage:i,preparationImages:[prep],"
				+ "demonstrationImages:[a,b],completionImages:[done]}");
		// For a timed exercise the test expects the last argument, 3, to be the hold in seconds;
		// the 9 leaves no trace in the result. The frames are the preparation image, then the
		// demonstration pair repeated to fill the hold, then the completion image: 3 s at two
		// frames a second is 6 frames, 1 + 4 + 1.
		Exercise timed = ExerciseBuilder.getInstance().buildExercise("plank", plank, 9, 3);
		assertEquals("Plank", timed.getExerciseTitle());
		assertEquals(Arrays.asList("prep", "a", "b", "a", "b", "done"), timed.getImageSequence());
		assertEquals(500, timed.getImageInterval());
		assertEquals(3, timed.getHold());
		// 3 s hold × 1000 = 3000 ms.
		assertEquals(3000, timed.getTotalExerciseTimeMillis());

		JSONObject pushup = new JSONObject("{position:floor,type:counted,instructionImage:i,demonstrationImages:[up,down]}");
		// For a counted exercise, 2 is the rep count and 6 is the seconds the reps spread over.
		// The demonstration pair shown once per rep gives 4 frames, and 6000 ms / 4 = 1500 ms
		// each.
		Exercise counted = ExerciseBuilder.getInstance().buildExercise("pushup", pushup, 2, 6);
		assertEquals(Arrays.asList("up", "down", "up", "down"), counted.getImageSequence());
		assertEquals(1500, counted.getImageInterval());
		assertEquals(2, counted.getReps());
		assertEquals(6000, counted.getTotalExerciseTimeMillis());
	}

	@Test
	public void nextAndPreviousStepThroughDemoAndRealPhases() throws Exception {
		final List<Integer> messages = new ArrayList<Integer>();
		Handler ui = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		WorkoutManager manager = WorkoutManager.getInstance();
		// Two entries of 6 s each. The total is 2 × 6000 = 12000 ms, so it counts only the
		// intervals.
		manager.startWorkout(new JSONArray("[{exercise:arm_circles,count:0,interval:6},{exercise:pushup,count:3,interval:6}]"), ui, 0);
		assertPhase("arm_circles", true);
		assertEquals(12000, WorkoutStateManager.getInstance().getTotalWorkoutMillis());

		// Previous on the very first phase stays where it is.
		manager.previousExercise();
		assertPhase("arm_circles", true);
		// next(true) moves from an exercise's demo phase to its real phase; previous moves from
		// the real phase back to the demo.
		manager.nextExercise(true);
		assertPhase("arm_circles", false);
		manager.previousExercise();
		assertPhase("arm_circles", true);
		manager.nextExercise(true);
		manager.nextExercise(true);
		assertPhase("pushup", true);
		// Entering pushup's demo leaves only pushup's own 6000 ms of the 12000 ms remaining.
		assertEquals(6000, WorkoutStateManager.getInstance().getWorkoutMillisRemaining());

		// After 2 s of pushup's demo have run, the first previous stays on that demo. Only the
		// second previous reaches arm_circles, and it lands on arm_circles' real phase rather than
		// its demo.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		manager.previousExercise();
		assertPhase("pushup", true);
		manager.previousExercise();
		assertPhase("arm_circles", false);

		manager.nextExercise(true);
		manager.nextExercise(true);
		assertPhase("pushup", false);
		// Message 3 reaches the handler only after next is called from the last real phase, and
		// only once the main looper has run the posted message.
		assertFalse(messages.contains(3));
		manager.nextExercise(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(messages.contains(3));
	}

	/**
	 * Idles the main looper first, so whatever the manager posted has run before the current
	 * exercise and phase are read.
	 */
	private static void assertPhase(String exercise, boolean demo) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(exercise, ExerciseManager.getInstance().getCurrentExercise().getId());
		assertEquals(demo, WorkoutStateManager.getInstance().isDemo());
	}

	@Test
	public void theFreeBuildKeepsEveryWorkoutAfterTheFirstLocked() {
		Context app = RuntimeEnvironment.getApplication();
		// Records one completion each for sets 0 and 1 under the first argument, 1, which is the
		// value the store is then initialised with.
		UserInfoStore.incrementWorkoutSetCompletedCount(app, 1, 0);
		UserInfoStore.incrementWorkoutSetCompletedCount(app, 1, 1);
		WorkoutSelectionStore store = WorkoutSelectionStore.getInstance();

		// The free build keeps levels 1 and 2 locked, even though level 1 has a completion
		// recorded.
		store.completeWorkoutSelectionInitialization(1, "10 PUSHUPS");
		assertLocks(store, false, true, true);
		assertEquals(1, store.getWorkoutSelections().get(1).getCompletionCount());

		// The paid build's rule, for contrast: a workout unlocks once the one before it was done.
		ApplicationSpecificConstants.FREE_APPLICATION = false;
		try {
			// Levels 0 and 1 have completions, and each level after a done one unlocks, so all
			// three are open.
			store.completeWorkoutSelectionInitialization(1, "10 PUSHUPS");
			assertLocks(store, false, false, false);
			// Initialised with 0, under which nothing was recorded, only level 0 stays open.
			store.completeWorkoutSelectionInitialization(0, "UNDER 10 PUSHUPS");
			assertLocks(store, false, true, true);
		} finally {
			// The flag is a shared static. Restoring it keeps later tests, which expect the free
			// build, unaffected.
			ApplicationSpecificConstants.FREE_APPLICATION = true;
		}
	}

	/**
	 * Checks only as many levels as values are given, starting from level 0.
	 */
	private static void assertLocks(WorkoutSelectionStore store, boolean... locked) {
		for (int level = 0; level < locked.length; level++) {
			assertEquals(locked[level], store.getWorkoutSelections().get(level).isLocked());
		}
	}

	@Test
	public void downloadProgressShowsTenthsOfAPercent() {
		Handler handler = FileDownloadManager.getInstance().getSplashScreenHandler();
		TextView percent = splash.findViewById(R.id.splash_download_percent_text_view);

		// DOWNLOAD_START sets the total and shows 0.0%.
		send(handler, SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_START, "TOTAL_DOWNLOAD_COUNT", 3);
		assertEquals("0.0%", percent.getText().toString());
		// The percentage is finished downloads over the total, to one decimal: (3 − 2) / 3 =
		// 33.3%, (1000 − 999) / 1000 = 0.1%, and 1000 left of 1000 gives 0.0%.
		send(handler, SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_UPDATE, "REMAINING_DOWNLOAD_COUNT", 2);
		assertEquals("33.3%", percent.getText().toString());
		send(handler, SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_UPDATE, "REMAINING_DOWNLOAD_COUNT", 0);
		assertEquals("100.0%", percent.getText().toString());
		// A new start replaces the total of 3 with 1000.
		send(handler, SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_START, "TOTAL_DOWNLOAD_COUNT", 1000);
		send(handler, SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_UPDATE, "REMAINING_DOWNLOAD_COUNT", 999);
		assertEquals("0.1%", percent.getText().toString());
		send(handler, SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_UPDATE, "REMAINING_DOWNLOAD_COUNT", 1000);
		assertEquals("0.0%", percent.getText().toString());
	}

	/**
	 * Builds the message the way the splash handler reads it: the enum's ordinal as what, and the
	 * count under the given key in the data bundle. dispatchMessage runs the handler on this
	 * thread at once, so the text can be checked without idling the looper.
	 */
	private static void send(Handler handler, SplashActivity.DOWNLOAD_MESSAGES what, String key, int value) {
		Message msg = new Message();
		msg.what = what.ordinal();
		Bundle data = new Bundle();
		data.putInt(key, value);
		msg.setData(data);
		handler.dispatchMessage(msg);
	}

	@Test
	public void theLanguageFolderFollowsTheLocaleCode() {
		// The default locale is JVM-wide, so it is saved here and restored in finally.
		Locale saved = Locale.getDefault();
		try {
			// Both English variants map to english, and Taiwan and China get separate folders.
			// Brazilian Portuguese is expected to fall back to english.
			Object[][] cases = {{Locale.US, "english"}, {Locale.UK, "english"}, {Locale.CANADA_FRENCH, "french"},
					{Locale.GERMANY, "german"}, {Locale.ITALY, "italian"}, {Locale.JAPAN, "japanese"},
					{Locale.KOREA, "korean"}, {Locale.TAIWAN, "taiwanese"}, {Locale.CHINA, "chinese"},
					{new Locale("pt", "BR"), "english"}};
			for (Object[] c : cases) {
				Locale.setDefault((Locale) c[0]);
				// The locale's name is the failure message, so a failing case identifies itself.
				assertEquals(c[0].toString(), c[1], LocaleUtil.getLanguageDirectoryName());
			}
		} finally {
			Locale.setDefault(saved);
		}
	}
}
