/*
 * Drives the address screens end to end. HomeActivity prompts for an address after a delay,
 * AddEmailActivity checks an address and subscribes it, and EditEmailActivity, reached from the
 * promo screen, updates or unsubscribes it. Each test checks both the stored preference and the
 * list the backend holds after the requests.
 */
package com.belrovia.core.ui.activity;

import static com.belrovia.core.ui.activity.PromotionalActivityTest.next;
import static com.belrovia.core.ui.activity.PromotionalActivityTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import backend.Power20Backend;

import com.belrovia.arms.free.AppTestSupport;
import com.belrovia.core.R;
import com.belrovia.core.util.SharedPreferencesUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The e-mail list's MailChimp calls go to the backend stand-in (mailchimp.server), whose lists
 * are checked after each request.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {

	/**
	 * The list id the app subscribes addresses to; the backend's lists are read under it.
	 */
	private static final String GENERAL_LIST = "YOUR_MAILCHIMP_LIST_ID";

	private Power20Backend backend;
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.freshApp();
		// Drops the SplashActivity intent that OpeningActivity started during freshApp, so next()
		// sees only what each test starts.
		PromotionalActivityTest.drainStarted();
		// The same preference store that the screens read and write.
		prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Types the text, taps the button and waits until the request, if any, has ended. */
	private static void type(Activity activity, String text, int button) throws InterruptedException {
		((TextView) activity.findViewById(R.id.emailTextField)).setText(text);
		// A click that sends a request runs it on a background task. settle waits for that task
		// and for the result it posts to the main looper.
		activity.findViewById(button).performClick();
		AppTestSupport.settle();
	}

	/** Types the text, taps the button and returns the message of the dialog it leads to. */
	private static String submit(Activity activity, String text, int button) throws InterruptedException {
		type(activity, text, button);
		// Each rejected address leads to a dialog; dismissing it leaves the screen ready for the
		// next submit.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	@Test
	public void homeAsksForAnAddressAfterSixTenthsOfASecondWhenNoneIsStored() throws Exception {
		// Brings the content in through the splash screen before home is built.
		PromotionalActivityTest.content();
		// Home posts its prompt 600 ms after a moment that lies between before and after. By
		// before + 599 the prompt cannot have fired; by after + 600 it must have.
		long before = SystemClock.uptimeMillis();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		long after = SystemClock.uptimeMillis();
		idleUntil(before + 599);
		assertNull(next(home));
		idleUntil(after + 600);
		assertEquals(AddEmailActivity.class.getName(), next(home));

		// With an address stored, no prompt appears even a full second later.
		prefs.setEmailAddress("user@example.com");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idleUntil(SystemClock.uptimeMillis() + 1000);
		assertNull(next(home));
	}

	private static void idleUntil(long uptime) {
		// idleFor runs the looper across that span of simulated time, which moves the clock
		// forward to the given uptime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
	}

	@Test
	public void addEmailChecksTheAddressThenSubscribesItToTheGeneralList() throws Exception {
		AddEmailActivity add = Robolectric.buildActivity(AddEmailActivity.class).setup().get();
		// An empty field, an address with no @, and one with no dot after the @ are all rejected
		// before any request, and nothing is stored.
		assertEquals(str(R.string.no_email_error), submit(add, "", R.id.joinButton));
		assertEquals(str(R.string.invalid_email_error), submit(add, "user.example.com", R.id.joinButton));
		assertEquals(str(R.string.invalid_email_error), submit(add, "user@example", R.id.joinButton));
		assertFalse(prefs.hasEmailAddress());

		type(add, "user@example.com", R.id.joinButton);
		// On success the screen finishes and hides its progress bar. The address is stored, and it
		// is the only entry on the general list.
		assertTrue(add.isFinishing());
		assertEquals(View.GONE, add.findViewById(R.id.progressBar).getVisibility());
		assertEquals("user@example.com", prefs.getEmailAddress());
		assertEquals(Arrays.asList("user@example.com"), backend.getMailChimpList(GENERAL_LIST));
	}

	@Test
	public void promoScreenOpensEditEmailWhichUpdatesAndUnsubscribes() throws Exception {
		// the stored address is not on the list: the update subscribes the new one instead
		prefs.setEmailAddress("old@example.com");
		// With an address stored, the promo screen opens no add-address screen and shows the
		// stored address.
		PromotionalActivity promo = Robolectric.buildActivity(PromotionalActivity.class).setup().get();
		assertNull(next(promo));
		assertEquals("old@example.com", ((TextView) promo.findViewById(R.id.emailText)).getText().toString());
		promo.findViewById(R.id.editEmailButtonImageView).performClick();
		// The edit button opens EditEmailActivity, which is built here directly and shows the same
		// stored address.
		assertEquals(EditEmailActivity.class.getName(), next(promo));

		EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
		assertEquals("old@example.com", ((TextView) edit.findViewById(R.id.emailText)).getText().toString());
		// Update applies the same checks as join.
		assertEquals(str(R.string.no_email_error), submit(edit, "", R.id.updateButton));
		assertEquals(str(R.string.invalid_email_error), submit(edit, "new.example.com", R.id.updateButton));
		type(edit, "new@example.com", R.id.updateButton);
		assertTrue(edit.isFinishing());
		assertEquals("new@example.com", prefs.getEmailAddress());
		assertEquals(Arrays.asList("new@example.com"), backend.getMailChimpList(GENERAL_LIST));

		edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
		type(edit, "newer@example.com", R.id.updateButton);
		assertTrue(edit.isFinishing());
		assertEquals("newer@example.com", prefs.getEmailAddress());
		assertEquals(Arrays.asList("newer@example.com"), backend.getMailChimpList(GENERAL_LIST));

		edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
		// Unsubscribe clears the stored address and empties the list.
		edit.findViewById(R.id.unsubscribeButton).performClick();
		AppTestSupport.settle();
		assertTrue(edit.isFinishing());
		assertEquals(View.GONE, edit.findViewById(R.id.progressBar).getVisibility());
		assertFalse(prefs.hasEmailAddress());
		assertTrue(backend.getMailChimpList(GENERAL_LIST).isEmpty());
	}
}
