/*
 * Holds process-wide static references to the application Context and to the current Activity.
 * Each getter returns null until its setter has been called, and the other utilities here read
 * these fields.
 */
package com.belrovia.core.util;

import android.app.Activity;
import android.content.Context;

public class ContextUtil {
	private static Context applicationContext;
	private static Activity currentActivity;
	
	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationContext(final Context applicationContext) {
		ContextUtil.applicationContext = applicationContext;
	}
	
	public static void setActivity(final Activity currentActivity) {
		ContextUtil.currentActivity = currentActivity;
	}
	
	public static Activity getActivity(){
		return ContextUtil.currentActivity;
	}
}
