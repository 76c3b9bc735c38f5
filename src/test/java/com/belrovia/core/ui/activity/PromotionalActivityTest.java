/*
 * Covers the promotional apps screen. Home downloads the promotional content, which fills the
 * promo screen's list, and each item opens a store link. The choose screen's last tile and the
 * congrats screen's More apps button both open the promo screen. Each download failure shows one
 * error dialog, and items missing a required field are dropped. The package-level helpers here are
 * also used by EmailActivityTest to bring in content, drain started intents, and read activity
 * names and strings.
 */
package com.belrovia.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import backend.Power20Backend;

import com.belrovia.arms.free.AppTestSupport;
import com.belrovia.core.R;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.util.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromotionalActivityTest {

	/**
	 * Holds the content root for the failing backend in the failure test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Power20Backend backend;
	/**
	 * A second backend, started only by the failure test; tearDown stops it when it is set.
	 */
	private Power20Backend other;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.freshApp();
		// Drops the intent that OpeningActivity started during freshApp.
		drainStarted();
	}

	@After
	public void tearDown() {
		backend.stop();
		if (other != null) {
			other.stop();
		}
	}

	/** Brings the content through the splash screen. */
	static void content() throws Exception {
		// Runs the splash screen's download to completion, then drops the intents it started, so
		// the next screen's intents are the first ones left to read.
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppTestSupport.settle();
		drainStarted();
	}

	static HomeActivity home() throws Exception {
		content();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so the empty loop runs until no
	 * started intent is left.
	 */
	static void drainStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The class name of the activity started last, or null. */
	static String next(Activity activity) {
		// Removes the intent it reads, so two calls return two different intents.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * Searches the view tree depth-first for the first TextView whose text equals the given
	 * string, and returns null if none matches. This lets tests press buttons by their label.
	 */
	static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private PromotionalActivity promoScreen(Activity from) {
		// Builds the promo screen from the intent the given activity started, so the intent's
		// extras reach it.
		return Robolectric.buildActivity(PromotionalActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void homeDownloadsThePromotionalAppsAndTheScreenOpensTheirStoreLinks() throws Exception {
		HomeActivity home = home();
		// The spinner shows while the download runs and is hidden once settle has let the download
		// finish. The two bitmaps come from the two apps in the served content.
		home.findViewById(R.id.home_shopping_icon).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_screen_promotional_progress_spinner).getVisibility());
		AppTestSupport.settle();
		assertEquals(View.GONE, home.findViewById(R.id.home_screen_promotional_progress_spinner).getVisibility());
		assertEquals(2, PromotionalApplicationInfoStore.getInstance().getFileToBitmap().size());

		PromotionalActivity promo = promoScreen(home);
		// No address is stored in this test, so the promo screen goes straight on to the
		// add-address screen.
		assertEquals(AddEmailActivity.class.getName(), next(promo));
		AdapterView<?> list = promo.findViewById(R.id.promotional_apps_listview);
		assertEquals(2, promo.getPromoAdapter().getCount());
		assertNotNull(promo.getPromoAdapter().getPromotionalApplicationItems().get(0).getImage());
		// Tapping the second item's image opens its paid package link with ACTION_VIEW.
		list.getChildAt(1).findViewById(R.id.promotional_item_image).performClick();
		Intent store = shadowOf(promo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.belrovia.abs", store.getDataString());

		// The button labelled Back finishes the screen.
		findText(promo.getWindow().getDecorView(), "Back").performClick();
		assertTrue(promo.isFinishing());
	}

	@Test
	public void chooseScreenTileAndCongratsOpenThePromoScreen() throws Exception {
		// Taps the first capacity on home, then builds the choose screen directly.
		home().findViewById(R.id.home_capacity_0).performClick();
		ChooseWorkoutActivity choose = Robolectric.buildActivity(ChooseWorkoutActivity.class).setup().get();
		AdapterView<?> tiles = choose.findViewById(R.id.workout_icon_listview);
		// The last tile's level image leads to the promo screen once its work has settled.
		tiles.getChildAt(tiles.getChildCount() - 1).findViewById(R.id.workout_level_image).performClick();
		AppTestSupport.settle();
		assertEquals(PromotionalActivity.class.getName(), next(choose));

		CongratsActivity congrats = Robolectric.buildActivity(CongratsActivity.class).setup().get();
		AppTestSupport.settle();
		// The congrats screen's More apps button also opens the promo screen.
		findText(congrats.getWindow().getDecorView(), "More apps").performClick();
		AppTestSupport.settle();
		assertEquals(PromotionalActivity.class.getName(), next(congrats));
	}

	@Test
	public void failedDownloadsAndNoNetworkShowOneDialogEach() throws Exception {
		HomeActivity home = home();
		// A content root with an empty applications folder and a promotional_info.json that is not
		// JSON.
		File root = temp.newFolder();
		new File(root, "applications").mkdir();
		File json = new File(root, "promotional_material/english/promotional_info.json");
		json.getParentFile().mkdirs();
		Files.write(json.toPath(), "not json".getBytes());
		other = Power20Backend.start(0, root);
		// Pointing power20.server at the second backend takes effect on the next click, without
		// rebuilding home.
		System.setProperty("power20.server", "http://127.0.0.1:" + other.getPort() + "/");
		View icon = home.findViewById(R.id.home_shopping_icon);

		// Counting the shown dialogs checks that one failure leads to exactly one dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		icon.performClick();
		AppTestSupport.settle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		// A body that is not JSON gives the generic unexpected-response message.
		assertEquals("Unexpected response from server, Please try again.", message());

		// the JSON is served but its images are not
		Files.copy(new File("src/main/assets/power20_root/promotional_material/english/promotional_info.json").toPath(),
				json.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The JSON is now valid but no images are served, so the image download fails.
		icon.performClick();
		AppTestSupport.settle();
		assertEquals(str(R.string.download_failure_promotional_content), message());

		// setUpdating makes the backend report that it is being updated, and the app shows its own
		// message for that. None of these failures opens the promo screen.
		other.setUpdating(true);
		icon.performClick();
		AppTestSupport.settle();
		assertEquals(str(R.string.download_failure_server_being_updated), message());
		assertNull(next(home));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the check fails before any request is made. The no-internet
		// dialog appears without settling, and the spinner stays hidden.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		icon.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.no_internet), shadowOf(dialog).getTitle());
		assertEquals(str(R.string.no_internet_promotional_message), shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, home.findViewById(R.id.home_screen_promotional_progress_spinner).getVisibility());
	}

	/**
	 * Each download-failure dialog has the generic error title. This helper returns the message
	 * and dismisses the dialog.
	 */
	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.error), shadowOf(dialog).getTitle());
		String text = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return text;
	}

	@Test
	public void itemsMissingARequiredFieldAreSkipped() throws Exception {
		// The header and title shared by every item below. Of the six items, b lacks
		// paid_package_url, c has a text_size that isn't a number, d lacks app_description and e
		// lacks image_name. Only a and f remain, in their original order.
		String texts = "\"app_header\":{\"text\":\"H\",\"text_size\":14},\"app_title\":{\"text\":\"T\",\"text_size\":20},";
		PromotionalApplicationInfoStore store = PromotionalApplicationInfoStore.getInstance();
		// An empty bitmap map: an item stays in the list even with no image loaded for it.
		store.setFileToBitmap(new HashMap<>());
		store.setPromotionalJsonObjects(new JSONArray("["
				+ "{" + texts + "\"app_description\":{\"text\":\"D\",\"text_size\":12},\"paid_package_url\":\"market://a\",\"image_name\":\"a.png\"},"
				+ "{" + texts + "\"app_description\":{\"text\":\"D\",\"text_size\":12},\"image_name\":\"b.png\"},"
				+ "{" + texts + "\"app_description\":{\"text\":\"D\",\"text_size\":\"big\"},\"paid_package_url\":\"market://c\",\"image_name\":\"c.png\"},"
				+ "{" + texts + "\"paid_package_url\":\"market://d\",\"image_name\":\"d.png\"},"
				+ "{" + texts + "\"app_description\":{\"text\":\"D\",\"text_size\":12},\"paid_package_url\":\"market://e\"},"
				+ "{" + texts + "\"app_description\":{\"text\":\"D\",\"text_size\":12},\"paid_package_url\":\"market://f\",\"image_name\":\"f.png\"}]"));
		// A stored address keeps the promo screen from opening the add-address screen.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setEmailAddress("user@example.com");

		PromotionalActivity promo = Robolectric.buildActivity(PromotionalActivity.class).setup().get();
		assertNull(shadowOf(promo).getNextStartedActivity());
		assertEquals(2, promo.getPromoAdapter().getCount());
		assertEquals("market://a", promo.getPromoAdapter().getPromotionalApplicationItems().get(0).getPaidPackageUrl());
		assertEquals("market://f", promo.getPromoAdapter().getPromotionalApplicationItems().get(1).getPaidPackageUrl());
	}
}
