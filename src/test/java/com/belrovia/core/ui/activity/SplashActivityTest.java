/*
 * Checks the splash screen's content download against the backend server that
 * AppTestSupport.freshApp starts, covering a full first install, later partial updates, and the
 * dialogs for a failed download, no network and a file list that is not JSON. The last test drives
 * FileDownloadManager's image-failure bookkeeping directly and counts the DOWNLOAD_FAILED messages
 * that reach its splash handler.
 */
package com.belrovia.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import backend.Power20Backend;

import com.belrovia.arms.free.AppTestSupport;
import com.belrovia.core.R;
import com.belrovia.core.model.FileDownload;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.web.download.FileDownloadManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Power20Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.freshApp();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void firstInstallDownloadsEveryListedFileThenOpensLogin() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.settle();

		File root = WhiteLabelDirectory.getInstance().getRoot();
		assertTrue(new File(root, "text_assets/english/primary.json").isFile());
		assertTrue(new File(root, "other_assets/exercises.json").isFile());
		assertTrue(new File(root, "other_assets/workouts/workout_0_0.json").isFile());
		assertTrue(new File(root, "other_assets/images/home_screen/logo.png").isFile());
		assertEquals("100.0%", ((TextView) splash.findViewById(R.id.splash_download_percent_text_view)).getText().toString());
		assertEquals(SocialLoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLaterUpdateOfImagesAloneKeepsTheTexts() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppTestSupport.settle();
		// Setting the stored last-update value for the true flag back to 0 makes the next splash
		// run download again; the text and exercise files from the first run must still be there
		// afterwards.
		UserInfoStore.setLastUpdate(RuntimeEnvironment.getApplication(), 0, true);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.settle();

		File root = WhiteLabelDirectory.getInstance().getRoot();
		assertTrue(new File(root, "other_assets/images/home_screen/logo.png").isFile());
		assertTrue(new File(root, "text_assets/english/primary.json").isFile());
		assertTrue(new File(root, "other_assets/exercises.json").isFile());
		assertEquals(SocialLoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLaterUpdateOfTextsAndImagesRemovesTheStashedCopy() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppTestSupport.settle();
		UserInfoStore.setLastUpdate(RuntimeEnvironment.getApplication(), 0, true);
		// Both flags are reset here, so the second run downloads the texts as well; afterwards the
		// texts are in place and the stashed root is left empty.
		UserInfoStore.setLastUpdate(RuntimeEnvironment.getApplication(), 0, false);

		Robolectric.buildActivity(SplashActivity.class).setup();
		AppTestSupport.settle();

		assertTrue(new File(WhiteLabelDirectory.getInstance().getRoot(), "text_assets/english/primary.json").isFile());
		assertEquals(0, WhiteLabelDirectory.getInstance().getStashedRoot().list().length);
	}

	@Test
	public void failedDownloadOffersRetryOrExit() throws Exception {
		// In its updating state the backend fails the download; the test checks the dialog's
		// title, the start of its message and its retry and exit buttons.
		backend.setUpdating(true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppTestSupport.settle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.download_failure_title), shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(app.getString(R.string.download_failure_server_being_updated)));
		assertEquals(app.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(app.getString(R.string.exit_option), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void noNetworkShowsTheNoInternetDialog() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the dialog is already shown after setup, before any settle.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), shadowOf(dialog).getTitle());
	}

	@Test
	public void aListThatIsNotJsonEndsInTheFailureDialog() throws Exception {
		// A separate server on a free local port answers every path that starts with /check_ by
		// saying an update is needed, and every other path with text that is not JSON, so the file
		// list cannot be parsed.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().startsWith("/check_")
					? "{\"update_necessary\":true,\"current_time_seconds\":1}" : "not json").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// This property points the app's requests at that server instead of the backend.
		System.setProperty("power20.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			AppTestSupport.settle();
		} finally {
			server.stop(0);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_failure_title), shadowOf(dialog).getTitle());
	}

	@Test
	public void aThirdImageFailureEndsTheRunOnceAndStartsNoMoreImages() {
		FileDownloadManager manager = FileDownloadManager.getInstance();
		int[] failures = new int[1];
		manager.setSplashScreenHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages whose what is the DOWNLOAD_FAILED ordinal are counted.
				failures[0] += msg.what == SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_FAILED.ordinal() ? 1 : 0;
			}
		});
		// Images a and b are already pending, and c is still waiting in the queue.
		FileDownload a = new FileDownload("a", "other_assets", true, "");
		FileDownload b = new FileDownload("b", "other_assets", true, "");
		FileDownload queued = new FileDownload("c", "other_assets", true, "");
		manager.setImageDownloadQueue(new ArrayList<>(Arrays.asList(queued)));
		manager.setImageDownloadPending(new ArrayList<>(Arrays.asList(a, b)));
		manager.setImageDownloadSuccessFailureTracker(new HashMap<>());
		// A count of 2 for each pending image makes its failed notification the third failure for
		// that image.
		manager.getImageDownloadSuccessFailureTracker().put(a, 2);
		manager.getImageDownloadSuccessFailureTracker().put(b, 2);

		// The third failure of a ends the run with one DOWNLOAD_FAILED; the failure of b after
		// that must not report again, and c must stay in the queue, unstarted.
		manager.notifyImageDownload(a, false);
		manager.notifyImageDownload(b, false);
		assertEquals(1, failures[0]);
		assertEquals(Arrays.asList(queued), manager.getImageDownloadQueue());
	}
}
