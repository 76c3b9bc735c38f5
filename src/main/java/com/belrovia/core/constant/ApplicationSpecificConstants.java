package com.belrovia.core.constant;

/**
 * Values that differ between the builds of the application. The build's opening activity sets the
 * non-final fields before any shared code reads them.
 */
public class ApplicationSpecificConstants {
	public static boolean PRODUCTION;
	public static String APPLICATION_NAME;
	public static String PACKAGE_NAME;
	public static String PAID_PACKAGE_NAME;
	public static boolean FREE_APPLICATION;
	public static boolean ARSHADS_VERSION;
	public static String FACEBOOK_APP_ID;

	public static final String MIRA_API_KEY = "YOUR_MIRA_API_KEY";

	/**
	 * Number of past days the user's stats cover.
	 */
	public static final int MAX_DAYS_COUNT = 30;

	/**
	 * When set, WhiteLabelDirectory reads files from the unit test asset manager.
	 */
	public static boolean unit_testing_flag;

	/**
	 * The application name used in content paths and urls, for example "arms".
	 */
	public static String getAppName() {
		return APPLICATION_NAME;
	}
}
