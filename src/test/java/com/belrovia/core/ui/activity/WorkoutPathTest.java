/*
 * Walks the free app's workout path screen by screen under Robolectric, on the content that the
 * splash in setUp downloads from the backend: home, choose, start, the running workout with its
 * controls and timer, instructions, done, congrats and info. Each screen is built on its own, and
 * tests read the intent a tap starts instead of following it to the next screen. App time is moved
 * through the main looper with idleFor and idleUntil, which drive waits such as demo phases or the
 * five-second done screen. choose writes the capacity and level into WorkoutSelectionStore, which
 * the choose, start and workout screens read.
 */
package com.belrovia.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Power20Backend;

import com.belrovia.arms.free.AppTestSupport;
import com.belrovia.core.R;
import com.belrovia.core.SessionStorage;
import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.view.WorkoutIconView;
import com.belrovia.core.ui.view.WorkoutTimerView;
import com.belrovia.core.util.SoundPoolPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** The workout path, each screen through the app's own joining, on the content the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutPathTest {

	private Power20Backend backend;
	/**
	 * Kept so that tearDown can pause a workout screen the test started; it stays null when the
	 * test built none.
	 */
	private ActivityController<WorkoutActivity> workoutScreen;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.freshApp();
		// The splash screen downloads the content from the backend stand-in.
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppTestSupport.settle();
		// The splash started the login screen; clearing the record lets each tap see only the
		// start it caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The toolbar-hidden flag is static, and one test waits for it to become true, so it is
		// reset here for each test.
		WorkoutActivity.setToolbarsHidden(false);
		// Animation frames come only when the test lets time pass, so no animation moves the clock.
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void tearDown() {
		if (workoutScreen != null) {
			// Pausing moves the workout screen out of the resumed state before the backend stops.
			workoutScreen.pause();
		}
		backend.stop();
	}

	private WorkoutActivity startWorkout(int capacity, int level) {
		choose(capacity, level);
		workoutScreen = Robolectric.buildActivity(WorkoutActivity.class).setup();
		// 100 ms of looper time lets the work the screen posts on start run before the test reads
		// it.
		idleFor(100);
		return workoutScreen.get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent tap(Activity activity, View view) {
		view.performClick();
		// 20 ms runs what the click posted; the result is null when the tap started nothing.
		idleFor(20);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent tap(Activity activity, int id) {
		return tap(activity, activity.findViewById(id));
	}

	private static String target(Intent intent) {
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	private static void choose(int capacity, int level) {
		WorkoutSelectionStore store = WorkoutSelectionStore.getInstance();
		// The store's selections are filled for the capacity, with a label made from it, and then
		// the level-th one is chosen, so the level serves as the list index.
		store.completeWorkoutSelectionInitialization(capacity, "CAPACITY " + capacity);
		store.setChosenWorkout(store.getWorkoutSelections().get(level));
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets app time pass in small steps until the condition holds (at most 100 s). */
	private static void idleUntil(BooleanSupplier condition) {
		// If the condition never holds, the loop simply stops and the assertion after it fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idleFor(100);
		}
	}

	@Test
	public void homeShowsTheContentAndOpensChooseForTheTappedCapacity() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		assertEquals("ARMS", text(home, R.id.home_screen_application_title));
		assertEquals("HOW MANY PUSHUPS CAN YOU DO?", text(home, R.id.pushup_capability_text));
		assertEquals("UNDER 10 PUSHUPS", text(home, R.id.home_capacity_0));
		assertEquals("30+ PUSHUPS", text(home, R.id.home_capacity_3));
		// A positive width shows that the logo was decoded from the downloaded image.
		assertTrue(((ImageView) home.findViewById(R.id.home_screen_logo)).getDrawable().getIntrinsicWidth() > 0);

		// Tapping capacity 2 opens the choose screen and rebuilds the selections for capacity 2
		// with its label.
		assertEquals(ChooseWorkoutActivity.class.getName(), target(tap(home, R.id.home_capacity_2)));
		WorkoutSelection first = WorkoutSelectionStore.getInstance().getWorkoutSelections().get(0);
		assertEquals(2, first.getCapacity());
		assertEquals("20 PUSHUPS", first.getCapacityText());
	}

	@Test
	public void chooseShowsWorkoutsByLevelWithLocksMedalsAndTheFreeOffer() {
		// One completed set at capacity 1, level 0, shows up as the medal count "1" on the first
		// icon.
		UserInfoStore.incrementWorkoutSetCompletedCount(RuntimeEnvironment.getApplication(), 1, 0);
		choose(1, 0);
		ChooseWorkoutActivity screen = Robolectric.buildActivity(ChooseWorkoutActivity.class).setup().get();
		ViewGroup list = screen.findViewById(R.id.workout_icon_listview);

		// The list holds three levels plus a promo entry; only the first level has no lock.
		assertEquals(4, list.getChildCount());
		String[] titles = {"THE GYM", "THE BEACH", "THE YACHT"};
		for (int level = 0; level < 3; level++) {
			WorkoutIconView icon = (WorkoutIconView) list.getChildAt(level);
			assertEquals(titles[level], icon.getWorkoutIcon().getWorkoutTitle());
			assertEquals(level == 0 ? View.GONE : View.VISIBLE, icon.findViewById(R.id.workout_lock_image).getVisibility());
		}
		assertTrue(((WorkoutIconView) list.getChildAt(3)).getWorkoutIcon().isPromoSelection());
		TextView medal = list.getChildAt(0).findViewById(R.id.workout_medal_image);
		assertEquals(View.VISIBLE, medal.getVisibility());
		assertEquals("1", medal.getText().toString());

		// A locked level starts nothing and shows the free-version message instead; its buttons
		// open the paid app's store page or close the dialog.
		assertEquals(null, tap(screen, list.getChildAt(1).findViewById(R.id.workout_level_image)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.free_locked_message_container).getVisibility());
		assertEquals("market://details?id=com.belrovia.arms", target(tap(screen, R.id.locked_get_full_version)));
		tap(screen, R.id.locked_not_now);
		assertEquals(View.GONE, screen.findViewById(R.id.workout_locked_dialog).getVisibility());

		assertEquals(InfoActivity.class.getName(), target(tap(screen, R.id.choose_workout_information_i)));
		// Back from choose starts home.
		screen.onBackPressed();
		assertEquals(HomeActivity.class.getName(), target(shadowOf(screen).getNextStartedActivity()));

		screen = Robolectric.buildActivity(ChooseWorkoutActivity.class).setup().get();
		list = screen.findViewById(R.id.workout_icon_listview);
		// Tapping the unlocked level makes it the chosen workout and opens the start screen.
		assertEquals(StartWorkoutActivity.class.getName(), target(tap(screen, list.getChildAt(0).findViewById(R.id.workout_level_image))));
		assertEquals("THE GYM", WorkoutSelectionStore.getInstance().getChosenWorkout().getWorkoutTitle());
	}

	@Test
	public void startShowsTheChosenWorkoutAndStartsIt() {
		WorkoutSelectionStore.getInstance().completeWorkoutSelectionInitialization(0, "UNDER 10 PUSHUPS");
		// Index 1 is the second level, titled THE BEACH.
		WorkoutSelectionStore.getInstance().setChosenWorkout(WorkoutSelectionStore.getInstance().getWorkoutSelections().get(1));
		StartWorkoutActivity start = Robolectric.buildActivity(StartWorkoutActivity.class).setup().get();

		assertEquals("UNDER 10 PUSHUPS LEVEL", text(start, R.id.start_workout_screen_workout_capacity));
		assertEquals("THE BEACH", text(start, R.id.start_workout_screen_workout_selection));
		assertTrue(text(start, R.id.start_workout_short_disclaimer).startsWith("Check with your doctor"));
		assertEquals(InfoActivity.class.getName(), target(tap(start, R.id.start_workout_information_i)));
		start.onBackPressed();
		assertEquals(ChooseWorkoutActivity.class.getName(), target(shadowOf(start).getNextStartedActivity()));

		start = Robolectric.buildActivity(StartWorkoutActivity.class).setup().get();
		assertEquals(WorkoutActivity.class.getName(), target(tap(start, R.id.start_workout_button)));
		// Starting the workout also finishes the start screen.
		assertTrue(start.isFinishing());

		// With no chosen workout the start screen shows the low-memory dialog.
		WorkoutSelectionStore.getInstance().setChosenWorkout(null);
		Robolectric.buildActivity(StartWorkoutActivity.class).setup();
		assertEquals(start.getString(R.string.low_memory), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void workoutRunsDemoThenRealPhasesToTheDoneScreen() throws Exception {
		WorkoutActivity workout = startWorkout(0, 0);
		// SoundPoolPlayer's private pool is read so the test can report both sounds as loaded and
		// later check whether each was played.
		Field poolField = SoundPoolPlayer.class.getDeclaredField("soundPool");
		poolField.setAccessible(true);
		SoundPool pool = (SoundPool) poolField.get(SoundPoolPlayer.getInstance());
		shadowOf(pool).notifyResourceLoaded(R.raw.end, true);
		shadowOf(pool).notifyResourceLoaded(R.raw.begin, true);

		TextView title = workout.findViewById(R.id.exercise_title);
		assertEquals("ARM CIRCLES", title.getText().toString());
		assertEquals("Watch: 6 second hold", text(workout, R.id.exercise_prompt));
		// The demo phase shows the blue title, the "Watch" prompt and GET READY, and the ad is not
		// loaded yet.
		assertEquals(workout.getColor(R.color.demonstration_blue), title.getCurrentTextColor());
		assertEquals("GET READY", text(workout, R.id.workout_flashing_text));
		assertNotNull(((ImageView) workout.findViewById(R.id.workout_image)).getDrawable());
		assertNotNull(((ImageView) workout.findViewById(R.id.workout_background)).getDrawable());
		assertFalse(SessionStorage.getPreLoadAdGenerator().isAdLoaded());

		idleUntil(() -> !WorkoutStateManager.getInstance().isDemo());
		// When the demo ends, the end sound plays and the title turns yellow with GO!; the next
		// exercise's demo then comes with the begin sound.
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.end));
		assertEquals("Now hold for 6 seconds", text(workout, R.id.exercise_prompt));
		assertEquals(workout.getColor(R.color.execution_yellow), title.getCurrentTextColor());
		assertEquals("GO!", text(workout, R.id.workout_flashing_text));

		idleUntil(() -> "PUSH-UP".contentEquals(title.getText()));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.begin));
		assertEquals("Watch: 3 reps", text(workout, R.id.exercise_prompt));

		// The workout finishes itself after its last exercise and starts the done screen.
		idleUntil(workout::isFinishing);
		Intent done = shadowOf(workout).getNextStartedActivity();
		assertEquals(WorkoutDoneActivity.class.getName(), target(done));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void workoutShowsABackgroundOfAnotherSizeClosesItsImagesAndPassesTheWorkoutOn() throws Exception {
		// The beach backgrounds become 96x96; the frames stay 64x64.
		for (String name : new String[] {"demo", "demo_zoom", "execution", "execution_zoom"}) {
			// The copies go into the downloaded content before the workout reads it and replace
			// the beach backgrounds.
			Files.copy(new File("src/main/res/drawable/img1.png").toPath(), new File(WhiteLabelDirectory.getInstance().getRoot(),
					"other_assets/images/backgrounds/beach_" + name + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		final List<FileInputStream> images = new ArrayList<FileInputStream>();
		// Replacing the static instance records every PNG stream the app opens through the
		// directory, so the test can check later that each one was closed.
		WhiteLabelDirectory.instance = new WhiteLabelDirectory() {
			@Override
			public InputStream getFile(String path) {
				InputStream in = super.getFile(path);
				if (path.endsWith(".png")) {
					images.add((FileInputStream) in);
				}
				return in;
			}
		};
		// Capacity 2 at level 1 uses the beach backgrounds; a width of 96 pixels shows the
		// background was loaded at its own size rather than the frames' size.
		WorkoutActivity workout = startWorkout(2, 1);
		ImageView background = workout.findViewById(R.id.workout_background);
		assertEquals(96, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());

		Intent done = null;
		// Six fast-forwards skip through every phase to the done screen, which receives the
		// capacity and level as extras.
		for (int i = 0; i < 6; i++) {
			done = tap(workout, R.id.toolbar_button_fast_forward);
		}
		assertEquals(WorkoutDoneActivity.class.getName(), target(done));
		assertEquals(2, done.getIntExtra("WORKOUT_CAPACITY", 0));
		assertEquals(1, done.getIntExtra("WORKOUT_LEVEL", 0));
		// More than six PNGs were opened during the run, and each stream's channel must be closed
		// by the end.
		assertTrue(images.size() > 6);
		for (FileInputStream in : images) {
			assertFalse(in.getChannel().isOpen());
		}
	}

	@Test
	public void workoutControlsPauseSkipToggleAndAskForInstructions() throws Exception {
		WorkoutActivity workout = startWorkout(0, 0);

		tap(workout, R.id.toolbar_button_pause_play);
		// 20 s of looper time pass while paused, yet the workout stays paused in its demo phase.
		idleFor(20000);
		assertTrue(ExerciseManager.getInstance().isPaused());
		assertTrue(WorkoutStateManager.getInstance().isDemo());
		tap(workout, R.id.toolbar_button_pause_play);
		assertFalse(ExerciseManager.getInstance().isPaused());

		// Fast-forward moves from the demo to the real phase of the same exercise, and rewind goes
		// back to its demo; two more fast-forwards reach push-ups, whose instructions the question
		// button then opens.
		tap(workout, R.id.toolbar_button_fast_forward);
		assertEquals("Now hold for 6 seconds", text(workout, R.id.exercise_prompt));
		tap(workout, R.id.toolbar_button_rewind);
		assertEquals("Watch: 6 second hold", text(workout, R.id.exercise_prompt));
		tap(workout, R.id.toolbar_button_fast_forward);
		tap(workout, R.id.toolbar_button_fast_forward);
		Intent instructions = tap(workout, R.id.toolbar_button_question);
		assertEquals(WorkoutInstructionActivity.class.getName(), target(instructions));
		assertEquals("pushup_instruction", instructions.getStringExtra("WORKOUT_INSTRUCTION_FILE_NAME"));
		assertEquals("pushup", instructions.getStringExtra("WORKOUT_INSTRUCTION_ID"));

		View hidden = workout.findViewById(R.id.hidden_toolbar);
		// The first tap on the toggle area hides the extra toolbar, and the second shows it again.
		tap(workout, R.id.workout_toggle_area);
		assertEquals(View.INVISIBLE, hidden.getVisibility());
		tap(workout, R.id.workout_toggle_area);
		assertEquals(View.VISIBLE, hidden.getVisibility());
		// The toolbars then hide on their own; the loop waits in real time, up to 15 s, idling the
		// looper after each 100 ms sleep.
		for (int i = 0; i < 150 && !WorkoutActivity.isToolbarsHidden(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(WorkoutActivity.isToolbarsHidden());

		WorkoutTimerView timer = workout.findViewById(R.id.workout_timer_view);
		SurfaceHolder holder = timer.getHolder();
		// The test calls the surface callback by hand, create and then destroy, before it draws
		// once itself.
		SurfaceHolder.Callback callback = shadowOf(timer).getFakeSurfaceHolder().getCallbacks().iterator().next();
		callback.surfaceCreated(holder);
		callback.surfaceDestroyed(holder);
		final List<Float> sweeps = new ArrayList<Float>();
		// This canvas only records the sweep of each arc, in drawing order.
		timer.doDraw(new Canvas() {
			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
				sweeps.add(sweep);
			}
		});
		WorkoutStateManager state = WorkoutStateManager.getInstance();
		// Each arc sweeps 360 degrees times the share of time remaining, so 30 s left of 60 s
		// gives 180 degrees; the first arc is for the whole workout and the second for the current
		// exercise, each within half a degree.
		assertEquals(360f * state.getWorkoutMillisRemaining() / state.getTotalWorkoutMillis(), sweeps.get(0), 0.5f);
		assertEquals(360f * state.getExerciseMillisRemaining() / state.getTotalExerciseMillis(), sweeps.get(1), 0.5f);

		// Back from the workout opens the start screen.
		assertEquals(StartWorkoutActivity.class.getName(), target(tap(workout, R.id.toolbar_button_back)));
	}

	@Test
	public void instructionsShowTheSlidesOfTheExerciseAndWrapAround() {
		// The plank instructions have two slides.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutInstructionActivity.class)
				.putExtra("WORKOUT_INSTRUCTION_FILE_NAME", "plank_instruction").putExtra("WORKOUT_INSTRUCTION_ID", "plank");
		WorkoutInstructionActivity screen = Robolectric.buildActivity(WorkoutInstructionActivity.class, intent).setup().get();

		assertNotNull(((ImageView) screen.findViewById(R.id.workout_instruction_image)).getDrawable());
		assertEquals("Rest on your forearms and toes.", text(screen, R.id.instruction_text));
		assertEquals("1 / 2", text(screen, R.id.instruction_frame_count));
		// Previous on the first slide wraps to the last, and next on the last wraps to the first;
		// the test waits for each slide change.
		tap(screen, R.id.instruction_previous);
		idleUntil(() -> text(screen, R.id.instruction_frame_count).equals("2 / 2"));
		assertEquals("Hold your body straight and your stomach tight.", text(screen, R.id.instruction_text));
		tap(screen, R.id.instruction_next);
		idleUntil(() -> text(screen, R.id.instruction_frame_count).equals("1 / 2"));
		assertEquals("Rest on your forearms and toes.", text(screen, R.id.instruction_text));
		tap(screen, R.id.instruction_close);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void doneAnimatesThenOpensCongratsAfterFiveSeconds() {
		// The thumbs-up animation has ten frames, is already running after start, and its frames
		// have real sizes.
		WorkoutDoneActivity done = Robolectric.buildActivity(WorkoutDoneActivity.class).setup().get();

		assertEquals("WORKOUT DONE!", text(done, R.id.workoutDone_TvDoneMessage));
		AnimationDrawable frames = (AnimationDrawable) done.findViewById(R.id.workoutDone_IvThumbsUp).getBackground();
		assertEquals(10, frames.getNumberOfFrames());
		assertTrue(frames.getFrame(4).getIntrinsicWidth() > 0);
		assertTrue(frames.isRunning());
		// Nothing is started at 4 s; by 5.5 s congrats has been started with launch source 102.
		idleFor(4000);
		assertEquals(null, shadowOf(done).getNextStartedActivity());
		idleFor(1500);
		Intent congrats = shadowOf(done).getNextStartedActivity();
		assertEquals(CongratsActivity.class.getName(), target(congrats));
		assertEquals(102, congrats.getIntExtra("CONGRATS_LAUNCH_SOURCE", 0));
	}

	@Test
	public void congratsCountsTheChosenWorkoutAndLeadsHomeOrToTheStore() {
		choose(2, 0);
		// Source 102 counts one completed set for the chosen capacity and level, so capacity 2,
		// level 0 goes to 1 while capacity 0 stays at 0.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CongratsActivity.class).putExtra("CONGRATS_LAUNCH_SOURCE", 102);
		CongratsActivity congrats = Robolectric.buildActivity(CongratsActivity.class, intent).setup().get();

		assertEquals(1, UserInfoStore.getWorkoutSetCompletedCount(congrats, 2, 0));
		assertEquals(0, UserInfoStore.getWorkoutSetCompletedCount(congrats, 0, 0));
		assertEquals(View.VISIBLE, congrats.findViewById(R.id.userStats_LlCongratsRoot).getVisibility());
		assertEquals(View.GONE, congrats.findViewById(R.id.userStats_LlStatsRoot).getVisibility());
		// The rate button opens the free app's store page, and the offer opens the paid app's
		// page.
		assertEquals("market://details?id=com.belrovia.arms.free", target(tap(congrats, R.id.rate_app_button)));
		assertEquals("market://details?id=com.belrovia.arms", target(tap(congrats, R.id.paid_application_offer)));
		assertEquals(HomeActivity.class.getName(), target(tap(congrats, R.id.congrats_start_over)));
		assertTrue(congrats.isFinishing());

		// Source 101 opens the stats view and does not count again, so the count stays at 1.
		intent.putExtra("CONGRATS_LAUNCH_SOURCE", 101);
		Robolectric.buildActivity(CongratsActivity.class, intent).setup();
		assertEquals(1, UserInfoStore.getWorkoutSetCompletedCount(congrats, 2, 0));
	}

	@Test
	public void infoShowsTheDisclaimerClosesAndMailsSupport() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

		assertTrue(text(info, R.id.info_disclaimer).startsWith("These workouts are for healthy adults."));
		// Contact support starts a chooser that wraps a send intent addressed to support, with
		// body text.
		Intent chooser = tap(info, R.id.info_contact_support);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertNotNull(mail.getStringExtra(Intent.EXTRA_TEXT));
		// Close finishes the info screen.
		tap(info, R.id.info_close);
		assertTrue(info.isFinishing());
	}
}
