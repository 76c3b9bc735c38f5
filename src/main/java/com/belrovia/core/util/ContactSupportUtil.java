package com.belrovia.core.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public class ContactSupportUtil {
	private static final String TAG = "ContactSupportUtil";
	private static final String SUPPORT_EMAIL_ADDRESS = "support@example.com";
	private static final int EMAIL_LOGS_REQUEST_CODE = 1;

	/**
	 * Opens an e-mail to support carrying this application's log. It is started for a result, so
	 * the calling activity's onActivityResult runs when the user comes back.
	 */
	public static void emailLogs(Activity activity) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { SUPPORT_EMAIL_ADDRESS });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support request: " + activity.getPackageName());
		emailIntent.putExtra(Intent.EXTRA_TEXT, readLog());
		// The chooser also handles a device without an e-mail application.
		activity.startActivityForResult(Intent.createChooser(emailIntent, "Send logs"), EMAIL_LOGS_REQUEST_CODE);
	}

	/**
	 * The log lines this process can read, or an empty text when the log cannot be read.
	 */
	private static String readLog() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
			return IOUtility.convertStreamToString(process.getInputStream());
		} catch (IOException e) {
			Log.e(TAG, "Could not read the log", e);
			return "";
		}
	}
}
