/*
 * Reads and writes a handful of per-user values in one private preferences file: social login
 * tokens, last text and image update times, a first-install flag and per-workout completion
 * counts. Each setter opens an editor, puts one value and commits it. Each getter reads with a
 * fixed default when the key is absent.
 */
package com.belrovia.core.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores user information in Shared Preferences
 */
public class UserInfoStore {

    /**
     * Used both as the preferences file name and as the prefix of most keys.
     */
    public final static String PREFERENCES = "com.belrovia.core.store.UserInfoStore";

    //SharedPreferences keys
    public static final String INITIAL_INSTALLATION_DONE = PREFERENCES + ".initialInstallationDone";
    public static final String FACEBOOK_TOKEN = PREFERENCES + ".facebookToken";

    public static final String TWITTER_TOKEN = PREFERENCES + ".twitterToken";
    public static final String TWITTER_SECRET = PREFERENCES + ".twitterSecret";

    public static final String LAST_TEXT_UPDATE = PREFERENCES + ".textUpdateTime";
    public static final String LAST_IMAGE_UPDATE = PREFERENCES + ".imageUpdateTime";

    private static SharedPreferences getPreferences(Context context)
    {
        // MODE_PRIVATE keeps the file readable only by this application.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The flag picks which of the two timestamps is written, so text and image updates are tracked
     * separately.
     */
    public static void setLastUpdate(Context context, int time, boolean isImageDownload)
    {
        SharedPreferences.Editor edit = getPreferences(context).edit();

        if(isImageDownload)
            edit.putInt(LAST_IMAGE_UPDATE, time);
        else
            edit.putInt(LAST_TEXT_UPDATE, time);

        // commit writes to storage before returning; its boolean success result is not checked
        // here or in the other setters.
        edit.commit();
    }

    public static int getLastUpdate(Context context, boolean isImageDownload)
    {
        // Returns 0 when the chosen timestamp has never been stored.
        return getPreferences(context).getInt(isImageDownload ? LAST_IMAGE_UPDATE : LAST_TEXT_UPDATE, 0);
    }

    public static void setFacebookToken(Context context, String theFacebookToken)
    {
        SharedPreferences.Editor edit = getPreferences(context).edit();

        edit.putString(FACEBOOK_TOKEN, theFacebookToken);

        edit.commit();
    }

    public static String getFacebookToken(Context context)
    {
        // Unlike the Twitter getters, this returns null rather than an empty string when no token
        // is stored.
        return getPreferences(context).getString(FACEBOOK_TOKEN, null);
    }

    public static void setTwitterToken(Context context, String theTwitterToken)
    {
        SharedPreferences.Editor edit = getPreferences(context).edit();

        edit.putString(TWITTER_TOKEN, theTwitterToken);

        edit.commit();
    }

    public static String getTwitterToken(Context context)
    {
        return getPreferences(context).getString(TWITTER_TOKEN, "");
    }

    public static void setTwitterSecret(Context context, String theTwitterSecret)
    {
        SharedPreferences.Editor edit = getPreferences(context).edit();

        edit.putString(TWITTER_SECRET, theTwitterSecret);

        edit.commit();
    }

    public static String getTwitterSecret(Context context)
    {
        return getPreferences(context).getString(TWITTER_SECRET, "");
    }

    public static void setInitialInstallationDone(Context context, boolean initialInstallationDone)
    {
        SharedPreferences.Editor edit = getPreferences(context).edit();

        edit.putBoolean(INITIAL_INSTALLATION_DONE, initialInstallationDone);

        edit.commit();
    }

    public static boolean isInitialInstallationDone(Context context)
    {
        return getPreferences(context).getBoolean(INITIAL_INSTALLATION_DONE, false);
    }

    public static void incrementWorkoutSetCompletedCount(Context context, int capacity, int selection)
    {
        // These keys carry no preferences prefix; e.g. capacity 20 and selection 3 give the key
        // 20_3.
        String key = capacity + "_" + selection;

        SharedPreferences.Editor edit = getPreferences(context).edit();

        // The current count is read before writing, so the first increment on an unset key stores
        // 1.
        int value = getWorkoutSetCompletedCount(context, capacity, selection);

        edit.putInt(key, value+1);

        edit.commit();
    }

    public static int getWorkoutSetCompletedCount(Context context, int capacity, int selection)
    {
        String key = capacity + "_" + selection;

        return getPreferences(context).getInt(key, 0);
    }

    public static void clearTwitterCredentials(Context context)
    {
        SharedPreferences.Editor edit = getPreferences(context).edit();

        // Empty strings match the Twitter getters' defaults, so cleared credentials read the same
        // as credentials that were never stored.
        edit.putString(TWITTER_SECRET, "");
        edit.putString(TWITTER_TOKEN, "");

        edit.commit();
    }
}
