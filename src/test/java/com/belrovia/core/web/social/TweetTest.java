/*
 * Drives the tweet flows of HomeActivity, CongratsActivity and TwitterAuthActivity under
 * Robolectric against the Power20Backend that AppTestSupport.freshApp returns for each test, and
 * reads posted texts back with getTweets. twitter4j's REST base URL is switched between the
 * backend's /twitter/ path and a port nothing listens on, which makes a post succeed or fail.
 * keepOAuthOnTheMachine sends HTTP connections to such a port through the default ProxySelector.
 * setUp saves that selector, and tearDown puts it back and stops the backend, so one test's
 * routing does not leak into the next. Results are read from the latest dialog ShadowAlertDialog
 * recorded and from the intents an activity starts.
 */
package com.belrovia.core.web.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import backend.Power20Backend;

import com.belrovia.arms.free.AppTestSupport;
import com.belrovia.core.R;
import com.belrovia.core.constant.IntentConstants.TWITTER_AUTHORIZATION_RESPONSE;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.ui.activity.CongratsActivity;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.TwitterAuthActivity;
import com.google.api.client.auth.oauth.OAuthHmacSigner;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import twitter4j.conf.ConfigurationContext;

@RunWith(RobolectricTestRunner.class)
public class TweetTest {

	private Power20Backend backend;
	private Context app;
	/**
	 * The default ProxySelector as it was before the test, put back in tearDown.
	 */
	private ProxySelector proxies;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.freshApp();
		app = RuntimeEnvironment.getApplication();
		// Each test sets the URL again because the shared configuration may still hold the closed
		// port a previous test left in it.
		twitterAt("http://127.0.0.1:" + backend.getPort() + "/twitter/");
		proxies = ProxySelector.getDefault();
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(proxies);
		backend.stop();
	}

	/** twitter4j reads its system properties once per JVM; each test's stand-in has its own port. */
	private static void twitterAt(String url) throws Exception {
		// The method is found with getDeclaredMethod and opened with setAccessible so it can be
		// called from here. Invoking it on the shared ConfigurationContext instance changes the
		// address of every later Twitter call in this JVM.
		Method set = Class.forName("twitter4j.conf.ConfigurationBase").getDeclaredMethod("setRestBaseURL", String.class);
		set.setAccessible(true);
		set.invoke(ConfigurationContext.getInstance(), url);
	}

	/** Sends TwitterAuthActivity's requests for Twitter's own addresses to a closed local port. */
	private static void keepOAuthOnTheMachine() throws Exception {
		// ProxySelector.of gives the same HTTP proxy for every address, and nothing listens on
		// that port, so each connection is refused at once instead of leaving the machine.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closedPort())));
	}

	private static int closedPort() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket closes on return, so the
		// number names a port nothing is listening on.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static CharSequence latestTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
	}

	private static String send(Activity activity) throws InterruptedException {
		activity.findViewById(R.id.tweet_button).performClick();
		// The click must open a dialog titled Tweet whose view is the editable text. Its text is
		// read before the positive button sends it, so the caller learns what should reach the
		// backend.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tweet", shadowOf(dialog).getTitle());
		String text = ((EditText) shadowOf(dialog).getView()).getText().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
		return text;
	}

	private HomeActivity homeBackFromAuth(TWITTER_AUTHORIZATION_RESPONSE response) {
		// Builds HomeActivity the way TwitterAuthActivity returns to it: the response's ordinal
		// sits under the same key that twitterCallbackHandsTheResultBackToHome reads from the
		// started intent.
		Intent intent = new Intent(app, HomeActivity.class).putExtra("1", response.ordinal());
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	@Test
	public void authorizedTweetsFromHomeAndCongratsArePosted() throws Exception {
		// Home and Congrats prefill different texts, default_tweet_start and default_tweet_finish,
		// and each post must end in the success dialog.
		assertEquals(app.getString(R.string.default_tweet_start), send(Robolectric.buildActivity(HomeActivity.class).setup().get()));
		assertEquals(app.getString(R.string.twitter_tweet_post_success_title), latestTitle());
		assertEquals(app.getString(R.string.default_tweet_finish), send(Robolectric.buildActivity(CongratsActivity.class).setup().get()));
		assertEquals(app.getString(R.string.twitter_tweet_post_success_title), latestTitle());

		// getTweets keeps posting order, so this checks both texts and that Home's came first.
		assertEquals(Arrays.asList(app.getString(R.string.default_tweet_start), app.getString(R.string.default_tweet_finish)), backend.getTweets());
	}

	@Test
	public void notAuthorizedKeepsTheTweetOpensTwitterSignInAndSendsItOnReturn() throws Exception {
		// With posting pointed at a closed port the call fails. HomeActivity answers this by
		// starting TwitterAuthActivity instead of posting, so nothing reaches the backend.
		twitterAt("http://127.0.0.1:" + closedPort() + "/twitter/");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String text = send(home);
		assertEquals(TwitterAuthActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(backend.getTweets().isEmpty());

		// Posting must reach the backend again before the return from sign-in is simulated.
		twitterAt("http://127.0.0.1:" + backend.getPort() + "/twitter/");
		// A new HomeActivity sends the text typed in the first one, so the pending text must be
		// kept outside that first activity instance.
		homeBackFromAuth(TWITTER_AUTHORIZATION_RESPONSE.SUCCESS);
		AppTestSupport.settle();
		assertEquals(Collections.singletonList(text), backend.getTweets());
		assertEquals(app.getString(R.string.twitter_tweet_post_success_title), latestTitle());
	}

	@Test
	public void failedSignInOrSendShowsTheFailureDialog() throws Exception {
		// A FAILURE result alone, with no send before it, must bring up the failure dialog.
		homeBackFromAuth(TWITTER_AUTHORIZATION_RESPONSE.FAILURE);
		assertEquals(app.getString(R.string.twitter_tweet_post_failure_title), latestTitle());

		// Clears the recorded dialogs so the next check cannot pass on the failure dialog from the
		// step above.
		ShadowAlertDialog.reset();
		twitterAt("http://127.0.0.1:" + closedPort() + "/twitter/");
		// Passing true with a text makes HomeActivity post right away, and the closed port makes
		// that post fail.
		Robolectric.buildActivity(HomeActivity.class).setup().get().processTwitterAuth(true, "text");
		AppTestSupport.settle();
		assertEquals(app.getString(R.string.twitter_tweet_post_failure_title), latestTitle());
		assertTrue(backend.getTweets().isEmpty());
	}

	@Test
	public void twitterSignInThatCannotReachTwitterShowsItsErrorAndFinishes() throws Exception {
		// TwitterAuthActivity's first OAuth request cannot connect, and that must lead to the
		// preliminary-auth error dialog.
		keepOAuthOnTheMachine();
		TwitterAuthActivity auth = Robolectric.buildActivity(TwitterAuthActivity.class).setup().get();
		AppTestSupport.settle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.unsuccessful_twitter_auth_title), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.unsuccessful_preliminary_twitter_auth_message), shadowOf(dialog).getMessage());
		// Confirming the dialog is what must finish the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
		assertTrue(auth.isFinishing());
	}

	@Test
	public void twitterCallbackHandsTheResultBackToHome() throws Exception {
		keepOAuthOnTheMachine();
		TwitterAuthActivity auth = Robolectric.buildActivity(TwitterAuthActivity.class).setup().get();
		AppTestSupport.settle();
		// getTwitterWebViewClient is private, so it is called through reflection with a fresh
		// OAuthHmacSigner to get the client that watches the sign-in page.
		Method client = TwitterAuthActivity.class.getDeclaredMethod("getTwitterWebViewClient", OAuthHmacSigner.class);
		client.setAccessible(true);
		WebView view = new WebView(auth);

		// A token is stored first so that reading back an empty value proves the denied callback
		// clears it. A finished page carrying denied must send FAILURE to HomeActivity.
		UserInfoStore.setTwitterToken(app, "kept");
		((WebViewClient) client.invoke(auth, new OAuthHmacSigner())).onPageFinished(view, "http://localhost/?denied=abc");
		Intent home = shadowOf(auth).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(TWITTER_AUTHORIZATION_RESPONSE.FAILURE.ordinal(), home.getIntExtra("1", -1));
		assertEquals("", UserInfoStore.getTwitterToken(app));

		((WebViewClient) client.invoke(auth, new OAuthHmacSigner())).onPageFinished(view,
				"http://localhost/?oauth_token=t%2B1&oauth_verifier=v%3D2");
		AppTestSupport.settle();
		// A callback page with oauth_token and oauth_verifier hides the WebView; the
		// percent-encoded values are what such a page carries.
		assertEquals(View.INVISIBLE, view.getVisibility());
		// the token exchange cannot reach Twitter here, so home hears of a failure
		assertEquals(TWITTER_AUTHORIZATION_RESPONSE.FAILURE.ordinal(), shadowOf(auth).getNextStartedActivity().getIntExtra("1", -1));
		// After handing the failure to HomeActivity, TwitterAuthActivity finishes itself.
		assertTrue(auth.isFinishing());
	}
}
