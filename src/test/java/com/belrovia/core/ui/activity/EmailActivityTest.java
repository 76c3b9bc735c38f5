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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * MailChimp can't be reached here and MailChimpUtil's key is the code's placeholder: the served
 * ecwid-mailchimp client rejects that key while building the request's address, before any
 * connection, so every request ends in the code's error path and nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {

	private Power20Backend backend;
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.freshApp();
		PromotionalActivityTest.drainStarted();
		prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Types the text, taps the button and returns the message of the dialog it leads to. */
	private static String submit(Activity activity, String text, int button) throws InterruptedException {
		((TextView) activity.findViewById(R.id.emailTextField)).setText(text);
		activity.findViewById(button).performClick();
		AppTestSupport.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	@Test
	public void homeAsksForAnAddressAfterSixTenthsOfASecondWhenNoneIsStored() throws Exception {
		PromotionalActivityTest.content();
		long before = SystemClock.uptimeMillis();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		long after = SystemClock.uptimeMillis();
		idleUntil(before + 599);
		assertNull(next(home));
		idleUntil(after + 600);
		assertEquals(AddEmailActivity.class.getName(), next(home));

		prefs.setEmailAddress("user@example.com");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idleUntil(SystemClock.uptimeMillis() + 1000);
		assertNull(next(home));
	}

	private static void idleUntil(long uptime) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
	}

	@Test
	public void addEmailChecksTheAddressThenSubscribeEndsInTheServerErrorDialog() throws Exception {
		AddEmailActivity add = Robolectric.buildActivity(AddEmailActivity.class).setup().get();
		assertEquals(str(R.string.no_email_error), submit(add, "", R.id.joinButton));
		assertEquals(str(R.string.invalid_email_error), submit(add, "user.example.com", R.id.joinButton));
		assertEquals(str(R.string.invalid_email_error), submit(add, "user@example", R.id.joinButton));

		assertEquals("Wrong apikey: YOUR_MAILCHIMP_API_KEY", submit(add, "user@example.com", R.id.joinButton));
		assertEquals(str(R.string.server_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(add.isFinishing());
		assertEquals(View.GONE, add.findViewById(R.id.progressBar).getVisibility());
		assertFalse(prefs.hasEmailAddress());

		add.findViewById(R.id.closeButtonImageView).performClick();
		assertTrue(add.isFinishing());
	}

	@Test
	public void promoScreenOpensEditEmailWhichUpdatesAndUnsubscribes() throws Exception {
		prefs.setEmailAddress("old@example.com");
		PromotionalActivity promo = Robolectric.buildActivity(PromotionalActivity.class).setup().get();
		assertNull(next(promo));
		assertEquals("old@example.com", ((TextView) promo.findViewById(R.id.emailText)).getText().toString());
		promo.findViewById(R.id.editEmailButtonImageView).performClick();
		assertEquals(EditEmailActivity.class.getName(), next(promo));

		EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
		assertEquals("old@example.com", ((TextView) edit.findViewById(R.id.emailText)).getText().toString());
		assertEquals(str(R.string.no_email_error), submit(edit, "", R.id.updateButton));
		assertEquals(str(R.string.invalid_email_error), submit(edit, "new.example.com", R.id.updateButton));
		assertEquals("Wrong apikey: YOUR_MAILCHIMP_API_KEY", submit(edit, "new@example.com", R.id.updateButton));
		assertEquals("old@example.com", prefs.getEmailAddress());
		assertFalse(edit.isFinishing());

		// the stored address is removed before the request, so it stays removed after the failure
		assertEquals("Wrong apikey: YOUR_MAILCHIMP_API_KEY", submit(edit, "", R.id.unsubscribeButton));
		assertFalse(prefs.hasEmailAddress());
		assertEquals(View.GONE, edit.findViewById(R.id.progressBar).getVisibility());
		assertFalse(edit.isFinishing());
	}
}
