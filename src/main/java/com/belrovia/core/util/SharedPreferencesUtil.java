/*
 * Reads and writes a few entries in the private "Power20Prefs" preferences file: the user's email
 * address, a logged-in flag, a Facebook id, and whether the launch email popup has been shown. A
 * single instance is shared, and each getInstance call replaces its context. Every method reopens
 * the file from that context, and every write is committed synchronously before the method
 * returns. MailChimpUtil stores or deletes the email address here after its requests.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * A class that manages all of the SharedPreferences information, mainly in regards to the user's email address.
 */
public class SharedPreferencesUtil {

	public static final String PREFS_NAME = "Power20Prefs";	
	private static SharedPreferencesUtil instance;
	private Context context;
	/**
	 * These static strings are the preference keys, not the stored values.
	 */
	private static String emailAddress = "emailAddress";
	private static String isLoggedIn = "loggedInStatus";
	private static String facebookId = "facebookId";
	private static String launchEmailPopupShown = "launchEmailPopupShown";




	public static SharedPreferencesUtil getInstance(Context context){
		if(instance == null){
			instance = new SharedPreferencesUtil();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * Works as a check-and-set. The first call finds no flag, records true, and returns false, so
	 * every later call returns true. This lets the popup be offered only once.
	 */
	public boolean hasLaunchEmailPopupShown(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		if(settings.getBoolean(launchEmailPopupShown, false)){
			return true;
		} else {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(launchEmailPopupShown, true);
			editor.commit();
			return false;
		}
	}
	
	/**
	 * Tests only whether the key exists. setEmailAddress removes the key for null or empty input,
	 * so an empty address never counts as present.
	 */
	public boolean hasEmailAddress(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Log.i("SharedPreferencesUtil","has email address :: "+settings.contains(emailAddress));
		return settings.contains(emailAddress);
	}

	public void setEmailAddress(String emailToSet){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// A null or empty address deletes the entry instead of storing a blank.
		if(emailToSet != null && emailToSet.length() > 0){
			editor.putString(emailAddress, emailToSet);
		} else {
			editor.remove(emailAddress);
		}
		editor.commit();
	}

	public String getEmailAddress(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Returns "" when no address is stored.
		return settings.getString(emailAddress, "");
	}

	public void deleteEmailAddress(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(emailAddress);
		editor.commit();
	}

	public boolean getLoggedInStatus(){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(isLoggedIn, false);	
	}

	public void setLoggedInStatus(boolean loggedIn){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(isLoggedIn, loggedIn);
		editor.commit();
	}

	//Facebook
	public void setLoggedInFacebookId(String fbId)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putString(facebookId, fbId);
		editor.commit();
	}

	public String getLoggedInFacebookId()
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Returns null when no id has been stored.
		return settings.getString(facebookId, null);		
	}
}
