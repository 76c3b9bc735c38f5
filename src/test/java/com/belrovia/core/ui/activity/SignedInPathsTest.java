/*
 * Drives the app's screens under Robolectric with a user signed in to Facebook, against the
 * backend server that AppTestSupport.freshApp starts anew for each test and that tearDown stops
 * again. The tests cover sign-in and its failures, the splash and home screens when signed in,
 * registering a workout with the backend after time on the workout screen, and the stats page
 * built from the backend's workout history. The helpers set up state that several tests share:
 * signIn stores an access token and the user's id, downloadContent runs the splash download first,
 * next reads which screen was started, and statsPage opens the congrats screen as the stats view.
 */
package com.belrovia.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Power20Backend;

import com.belrovia.arms.free.AppTestSupport;
import com.belrovia.core.R;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.social.FacebookManager;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignedInPathsTest {

	/**
	 * Facebook id of the signed-in user; the backend's user and workout records are looked up and
	 * compared by it.
	 */
	private static final String ID = "1000000001";
	/**
	 * App name that the backend's user and workout records must carry.
	 */
	private static final String APP = "android_com.belrovia.arms.free";

	private Power20Backend backend;
	private Context app;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.freshApp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Logging out clears the Facebook SDK's current access token, so a token set by one test
		// does not carry into the next.
		LoginManager.getInstance().logOut();
		backend.stop();
	}

	private void signIn() {
		// A current access token with these two permissions, together with the stored id, makes
		// the app treat the user as signed in; tests that need that state call this before they
		// build a screen.
		AccessToken.setCurrentAccessToken(new AccessToken(Arrays.asList("public_profile", "email")));
		SharedPreferencesUtil.getInstance(app).setLoggedInFacebookId(ID);
	}

	private static void downloadContent() throws InterruptedException {
		// Running the splash screen downloads the content that the login and workout screens read.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.settle();
		// Each call takes one recorded activity start off the record, so the loop ends once the
		// record is empty; without it, next() could return the screen the splash started rather
		// than the one the test triggers.
		while (shadowOf(splash).getNextStartedActivity() != null) {
			// forget what was started so far
		}
	}

	private static String next(android.app.Activity activity) {
		// This throws a NullPointerException when nothing was started, so callers use it only
		// where a start is expected.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private CongratsActivity statsPage() throws InterruptedException {
		// Launch source 101 opens the congrats screen as the stats view; WorkoutPathTest shows
		// that 102, the value the done screen sends, counts a completed workout instead.
		Intent intent = new Intent(app, CongratsActivity.class).putExtra("CONGRATS_LAUNCH_SOURCE", 101);
		CongratsActivity congrats = Robolectric.buildActivity(CongratsActivity.class, intent).setup().get();
		// The stats come from the backend, so the test settles before it reads the views.
		AppTestSupport.settle();
		return congrats;
	}

	@Test
	public void loginRegistersTheUserWelcomesAndOpensHomeAfterThreeSeconds() throws Exception {
		downloadContent();
		SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
		TextView welcome = login.findViewById(R.id.login_tvWelcomeText);
		assertEquals("Sign in with Facebook to keep your workout history.", welcome.getText().toString());

		// One click runs the whole sign-in; after settling, the welcome text names the user, the
		// backend holds the user with this app's name, and the email is both stored and added to
		// the mailing list.
		login.findViewById(R.id.login_button).performClick();
		AppTestSupport.settle();

		assertEquals("Welcome, Local User", welcome.getText().toString());
		assertEquals(APP, backend.getUsers().get(ID).get("app_name"));
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
		assertTrue(prefs.getLoggedInStatus());
		assertEquals(ID, prefs.getLoggedInFacebookId());
		assertEquals("user@example.com", prefs.getEmailAddress());
		assertEquals(Arrays.asList("user@example.com"), backend.getMailChimpList("YOUR_MAILCHIMP_LIST_ID"));
		// No screen starts right after sign-in; the move to home waits until three seconds of main
		// looper time have passed.
		assertNull(shadowOf(login).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(HomeActivity.class.getName(), next(login));
	}

	@Test
	public void failedLoginShowsSkipAgainAndSkipOpensHome() throws Exception {
		// With the backend in its updating state the login cannot complete, so the skip link is
		// offered and the logged-in flag stays false.
		backend.setUpdating(true);
		SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
		LoginButton button = login.findViewById(R.id.login_button);
		TextView skip = login.findViewById(R.id.login_tvSkip);
		button.performClick();
		AppTestSupport.settle();
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals("Skip", skip.getText().toString());
		assertFalse(SharedPreferencesUtil.getInstance(app).getLoggedInStatus());

		// a Facebook error without network also tells of the missing network
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// LoginButton keeps its registered callback in a private field; reading it lets the test
		// report an error the way the SDK would, without a real login attempt.
		Field callback = LoginButton.class.getDeclaredField("callback");
		callback.setAccessible(true);
		((FacebookCallback<?>) callback.get(button)).onError(new FacebookException("offline"));
		// With no network the dialog shows the no-network string, not the text of the error
		// itself.
		assertEquals(app.getString(R.string.no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Skip opens home at once, with no delay.
		skip.performClick();
		assertEquals(HomeActivity.class.getName(), next(login));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void publishPermissionLoginReportingSuccessAgainOpensHomeOnce() throws Exception {
		downloadContent();
		SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
		LoginButton button = login.findViewById(R.id.login_button);
		button.performClick();
		// the publish permission login reports to the same callback
		Field callback = LoginButton.class.getDeclaredField("callback");
		callback.setAccessible(true);
		((FacebookCallback<LoginResult>) callback.get(button)).onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
		AppTestSupport.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(HomeActivity.class.getName(), next(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void userDetailsThatCannotBeFetchedShowSkipAgain() throws Exception {
		// FacebookManager's static field "instance" is replaced with a subclass whose user-details
		// fetch reports null at once, so the screen's path for details that could not be fetched
		// runs.
		Field instance = FacebookManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, new FacebookManager() {
			@Override
			public void fetchFacebookUserDetails(Context ctx, LoginResult result, OnFacebookUserDetailsFetchCallback callback) {
				callback.onUserDetailsFetchComplete(null);
			}
		});
		SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
		login.findViewById(R.id.login_button).performClick();
		AppTestSupport.settle();
		// On null details the progress spinner is hidden and skip is shown again, and skip still
		// opens home.
		assertEquals(View.GONE, login.findViewById(R.id.splash_update_check_progress_spinner).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_tvSkip).getVisibility());
		login.findViewById(R.id.login_tvSkip).performClick();
		assertEquals(HomeActivity.class.getName(), next(login));
	}

	@Test
	public void splashWhenSignedInGoesHome() throws Exception {
		// Signed in before launch, the splash goes to home; SplashActivityTest shows a first
		// launch without sign-in going to the login screen.
		signIn();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.settle();
		assertEquals(HomeActivity.class.getName(), next(splash));
	}

	@Test
	public void homeWhenSignedInOpensStatsSharesAndLogsOut() throws Exception {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View stats = home.findViewById(R.id.home_IvUserStats);
		assertEquals(View.VISIBLE, stats.getVisibility());
		stats.performClick();
		// The stats icon starts the congrats screen with launch source 101, which is the stats
		// view.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CongratsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, intent.getIntExtra("CONGRATS_LAUNCH_SOURCE", 0));

		home.findViewById(R.id.home_facebook_icon).performClick();
		// The share is checked through its log line under the tag ShareDialog; only the part
		// before " image" must equal the shared link, so anything after it about the image is not
		// compared.
		assertEquals("shared http://www.example.com/", ShadowLog.getLogsForTag("ShareDialog").get(0).msg.split(" image")[0]);

		// When signed in, this view logs out: the SDK token is cleared, the stored Facebook id
		// becomes an empty string, the login screen is started and home finishes.
		home.findViewById(R.id.home_TvLogin).performClick();
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("", SharedPreferencesUtil.getInstance(app).getLoggedInFacebookId());
		assertEquals(SocialLoginActivity.class.getName(), next(home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void workoutIsRegisteredAfterFiveMinutesOnTheWorkoutScreen() throws Exception {
		downloadContent();
		signIn();
		WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
		// The pause/play tap comes before any time passes. After four minutes on the workout
		// screen the backend still holds nothing, and after the fifth minute it holds exactly one
		// record with this user's id and app name.
		workout.findViewById(R.id.toolbar_button_pause_play).performClick();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		AppTestSupport.settle();
		assertTrue(backend.getWorkouts().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		AppTestSupport.settle();

		assertEquals(1, backend.getWorkouts().size());
		Map<String, Object> registered = backend.getWorkouts().get(0);
		assertEquals(ID, registered.get("facebook_id"));
		assertEquals(APP, registered.get("app_name"));
	}

	@Test
	public void workoutLeftBeforeFiveMinutesIsNotRegistered() throws Exception {
		downloadContent();
		signIn();
		// Pausing the screen right after setup means leaving it; five minutes later no workout has
		// been registered.
		Robolectric.buildActivity(WorkoutActivity.class).setup().pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		AppTestSupport.settle();
		assertTrue(backend.getWorkouts().isEmpty());
	}

	@Test
	public void statsPageShowsTheHistoryFromTheBackendInBothTabsAndShares() throws Exception {
		signIn();
		// The backend's completed_on values are GMT strings in this pattern.
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Formatting and then parsing drops the milliseconds, so done is the exact moment the
		// posted strings carry; for example, 12:00:05.789 becomes 12:00:05.000.
		Date done = gmt.parse(gmt.format(new Date()));
		// Two workouts are posted straight to the backend's update endpoint, so the history holds
		// two entries with the same time.
		for (int i = 0; i < 2; i++) {
			HttpConnection.getInstance().sendPostRequestWithBody("http://127.0.0.1:" + backend.getPort() + "/update_user_workout",
					new JSONObject().put("facebook_id", ID).put("app_name", APP).put("completed_on", gmt.format(done)));
		}
		CongratsActivity congrats = statsPage();

		assertEquals(View.VISIBLE, congrats.findViewById(R.id.userStats_LlStatsRoot).getVisibility());
		assertEquals("2", ((TextView) congrats.findViewById(R.id.userStats_TvNumHst)).getText().toString());
		// With 2 workouts, which is under 16, the suggestion names the count and asks for 16.
		assertEquals("You did 2 workouts in the past 30 days. Try to do 16.",
				((TextView) congrats.findViewById(R.id.userStats_tvSuggestion)).getText().toString());
		ListView list = congrats.findViewById(R.id.userStats_LvStats);
		// The details tab shows the list and hides the pie chart; the summary tab below does the
		// reverse.
		congrats.findViewById(R.id.home_TvTabDetails).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, congrats.findViewById(R.id.userStats_RlPieChartRoot).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("ARMS WORKOUT", ((TextView) row.findViewById(R.id.statsHistory_TvExs)).getText().toString());
		// The row shows the stored GMT time in the device's zone and locale, in this pattern with
		// a trailing colon; formatting done here with the default zone must give the same text.
		assertEquals(new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(done) + ":",
				((TextView) row.findViewById(R.id.statsHistory_TvDate)).getText().toString());
		congrats.findViewById(R.id.home_TvTabSummary).performClick();
		assertEquals(View.VISIBLE, congrats.findViewById(R.id.userStats_RlPieChartRoot).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		congrats.findViewById(R.id.home_facebook_icon).performClick();
		assertTrue(ShadowLog.getLogsForTag("ShareDialog").get(0).msg.startsWith("shared http://www.example.com/"));
	}

	@Test
	public void suggestionIsPluralAwareAndAsksForSixteenOnlyUnderSixteen() throws Exception {
		// showExerciseSuggestion is called directly with chosen counts; no sign-in is needed for
		// this.
		CongratsActivity congrats = statsPage();
		TextView suggestion = congrats.findViewById(R.id.userStats_tvSuggestion);
		// A count of 1 uses the singular "workout" and still asks for 16; a count of 16 uses the
		// plural and drops the request, which leaves a trailing space after "days.".
		congrats.showExerciseSuggestion(1);
		assertEquals("You did 1 workout in the past 30 days. Try to do 16.", suggestion.getText().toString());
		congrats.showExerciseSuggestion(16);
		assertEquals("You did 16 workouts in the past 30 days. ", suggestion.getText().toString());
	}

	@Test
	public void failedStatsFetchShowsItsDialogThenTheCongratsPanel() throws Exception {
		signIn();
		// The backend's updating state makes the stats fetch fail.
		backend.setUpdating(true);
		CongratsActivity congrats = statsPage();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_workout_stats), shadowOf(dialog).getMessage());
		// While the failure dialog is shown the loader stays visible; it is hidden only after the
		// positive button is clicked and the main looper has run what the click posted.
		assertEquals(View.VISIBLE, congrats.findViewById(R.id.home_PvStatsLoader).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, congrats.findViewById(R.id.home_PvStatsLoader).getVisibility());
		// After the failure the congrats panel is shown and the stats panel stays hidden.
		assertEquals(View.VISIBLE, congrats.findViewById(R.id.userStats_LlCongratsRoot).getVisibility());
		assertEquals(View.GONE, congrats.findViewById(R.id.userStats_LlStatsRoot).getVisibility());
	}
}
