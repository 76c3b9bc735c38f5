/*
 * Holds one process-wide boolean, read and written through static methods, telling callers whether
 * to finish back to the home screen.
 */
package com.belrovia.core.util;

public class MiscellaneousFlags {	
	private static boolean finishToHomeScreen;

	public static boolean isFinishToHomeScreen() {
		return finishToHomeScreen;
	}

	public static void setFinishToHomeScreen(boolean finishToHomeScreen) {
		MiscellaneousFlags.finishToHomeScreen = finishToHomeScreen;
	}
}
