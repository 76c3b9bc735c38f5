/*
 * Home screen that fills its title, prompt, difficulty choices and logo from localized JSON assets
 * and sets the login or logout and stats controls from the Facebook access token. It routes taps
 * to the login, stats, info, promotional, sharing and workout screens. onCreate builds the
 * capacity map that onWorkoutCapacityClicked later reads by view tag, so the layout's capacity
 * tags must equal the indexes of the JSON entries. onPause sets isPaused and onResume clears it,
 * and that flag gates the delayed e-mail prompt posted in onStart. The static pendingTweet carries
 * tweet text through the Twitter authorization screen and back into onResume.
 */
package com.belrovia.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.syteto.android.Mira;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.mira.MiraFetchStatusAsyncTask;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.DateTimeUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.util.NetworkUtil;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.download.PromotionalDownloadManager;
import com.belrovia.core.web.social.FacebookManager;
import com.belrovia.core.web.social.TwitterManager;

import java.io.InputStream;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends CustomActivity implements
        View.OnClickListener {

    /**
     * Login and logout markers that showUserLoginStats stores as the login button's tag, so that
     * loginUserOrLogout can later tell which state the button shows.
     */
    private static final String BTN_LOGIN_TAG = "LOGIN";
    private static final String BTN_LOGOUT_TAG = "LOGOUT";
    /**
     * Maps each index of the home_screen.workout_capabilities JSON array to the text displayed for
     * that entry. An entry that failed to parse gets no key, so a lookup for it returns null.
     */
    private TreeMap<Integer, String> capacityIntegerToCapacityText;
    private boolean currentlyDownloadingPromotional;
    private ProgressBar promotionalProgressSpinner;
    private ImageView shoppingCartIcon;
    private LinearLayout primaryBackground;
    private ImageView homescreenLogo;
    private ImageView statsIcon;
    private ImageView btnFacebookShare;
    private ImageView mIvLogin, mIvUserStats;
    /**
     * Taken once in onCreate from the Facebook access token. onStart and onResume use this
     * snapshot, while showUserLoginStats reads the token afresh.
     */
    private boolean isLoggedIn = false;
    /**
     * Static, so the text outlives this activity instance while the Twitter authorization screen
     * is in front, and onResume can hand it back to TwitterManager.
     */
    private static String pendingTweet;
    /**
     * Read by the delayed runnable posted in onStart, so the e-mail screen is not opened over
     * another activity.
     */
    private boolean isPaused = false;

    public enum PROMOTIONAL_DOWNLOAD_MESSAGE {
        SUCCESS, FAILURE;
    }

    @Override
    public void onClick(View v) {
        // Only the login button and the stats icon are handled here; a tap on any other view id
        // does nothing.
        int id = v.getId();
        if (id == R.id.home_TvLogin) {
            loginUserOrLogout();
        } else if (id == R.id.home_IvUserStats) {
            launchStatsPage();
        }
    }

    /**
     * Plays the click sound and opens SocialLoginActivity. When the button's tag matches the
     * logout string, it first ends the Facebook session and blanks the stored Facebook id.
     */
    private void loginUserOrLogout() {
        SoundPoolPlayer.getInstance().playClickSound();
        Intent intent = new Intent(HomeActivity.this, SocialLoginActivity.class);
        // The tag is set by showUserLoginStats at the end of onCreate, before any tap can arrive,
        // so getTag() is not null here.
        if (mIvLogin.getTag().toString().equalsIgnoreCase(getString(R.string.home_logout))) {
            LoginManager.getInstance().logOut();
            SharedPreferencesUtil.getInstance(HomeActivity.this).setLoggedInFacebookId("");
        }
        startActivity(intent);
        // Home is finished, so pressing back on the login screen does not return to this instance.
        finish();
    }

    private void launchStatsPage() {
        SoundPoolPlayer.getInstance().playClickSound();
        Intent intent = new Intent(HomeActivity.this, CongratsActivity.class);
        // CongratsActivity receives 101 as its launch source from this screen.
        intent.putExtra("CONGRATS_LAUNCH_SOURCE", 101);
        startActivity(intent);
    }

    /**
     * Asks the server in the background whether Mira is switched on for this package, using the
     * key "android_" plus the package name. The listener starts Mira only on a true answer; on
     * false it only logs.
     */
    private void getMiraStatus() {
        Log.i("HomeActivity", "fetching mira status");
        new MiraFetchStatusAsyncTask(HomeActivity.this, new MiraFetchStatusAsyncTask.MiraStatusListener() {
            @Override
            public void onMiraStatusFetch(boolean isEnabled) {
                Log.i("MainApplication","Mira switch status for current app :: "+isEnabled);
                if (isEnabled) {
                    // Inside the anonymous listener, "this" is the listener, so getThis() supplies
                    // the activity as the Context.
                    Mira.start(getThis(), ApplicationSpecificConstants.MIRA_API_KEY);
                }
            }
        }, "android_"+getPackageName()).execute();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("HomeActivity", "on destroy called");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        // The status request is started before any view work, so it runs while the layout is being
        // filled.
        getMiraStatus();

        if (AccessToken.getCurrentAccessToken() != null) {
            isLoggedIn = true;
        }else{
            isLoggedIn = false;
        }
        mIvLogin = (ImageView) findViewById(R.id.home_TvLogin);
        mIvUserStats = (ImageView) findViewById(R.id.home_IvUserStats);
        // Hidden until showUserLoginStats at the end of onCreate decides, from the access token,
        // whether to show it.
        mIvUserStats.setVisibility(View.GONE);
        mIvUserStats.setOnClickListener(this);
        btnFacebookShare = ((ImageView) findViewById(R.id.home_facebook_icon));
        // The mask keeps only the size bits of screenLayout. The switch only logs, and small or
        // extra-large sizes produce no log line.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Log.d("SCREEN SIZE", "LARGE");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Log.d("SCREEN SIZE", "NORMAL");
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                Log.d("SCREEN SIZE", "UNDEFINED");
        }
        Log.d("Screen dpi", "" + getResources().getDisplayMetrics().densityDpi);
        Log.d("Closest density", ImageResolutionUtil.getInstance().getClosestDensity());
        DebugUtil.printHashKey();
        // Must be created before initializeDifficultyLevels, which puts an entry into it for each
        // capacity it parses.
        capacityIntegerToCapacityText = new TreeMap<Integer, String>();
        promotionalProgressSpinner = (ProgressBar) findViewById(R.id.home_screen_promotional_progress_spinner);
        shoppingCartIcon = (ImageView) findViewById(R.id.home_shopping_icon);
        primaryBackground = (LinearLayout) findViewById(R.id.home_screen_background);
        homescreenLogo = (ImageView) findViewById(R.id.home_screen_logo);
        Drawable primaryBackgroundDrawable = getResources().getDrawable(R.drawable.primary_background);
        primaryBackground.setBackgroundDrawable(primaryBackgroundDrawable);
        // The four asset loaders each catch their own errors, so a broken asset leaves only that
        // part of the screen with its layout defaults and the rest still loads.
        initializeDifficultyLevels();
        setCapabilityPrompt();
        setApplicationTitle();
        setSideImage();

        // Only when the ApplicationSpecificConstants flag is set are all JSON asset files under
        // power20_root checked.
        if (ApplicationSpecificConstants.ARSHADS_VERSION) {
            DebugUtil.checkAllJsonFiles("power20_root");
        }
        mIvLogin.setOnClickListener(this);
        mIvUserStats.setOnClickListener(this);
        // Runs last, after both listeners are attached, and gives the login button its tag and
        // image.
        showUserLoginStats();
    }

    /**
     * Shows the stats icon and the logout image when a Facebook access token exists; otherwise it
     * hides the icon and shows the login image. The tag is set with the image so the button's
     * state and its click handling agree.
     */
    private void showUserLoginStats() {
        if (AccessToken.getCurrentAccessToken() != null) {
            mIvUserStats.setVisibility(View.VISIBLE);
            mIvLogin.setImageResource(R.drawable.logout_icon);
            mIvLogin.setTag(BTN_LOGOUT_TAG);
        }else{
            mIvUserStats.setVisibility(View.GONE);
            mIvLogin.setImageResource(R.drawable.login_icon);
            mIvLogin.setTag(BTN_LOGIN_TAG);
        }
    }

    /**
     * Reads home_screen.application_title from the localized primary.json and applies it to the
     * title view.
     */
    private void setApplicationTitle() {
        JSONObject textAssetSelection = JsonUtil
                .extractJSONObject("text_assets/"
                        + LocaleUtil.getLanguageDirectoryName()
                        + "/primary.json");
        try {
            // Exception is caught rather than only JSONException, so a null asset object or a
            // missing key ends in the log branch instead of crashing onCreate.
            JSONObject homeScreenTitle = textAssetSelection.getJSONObject("home_screen").getJSONObject(
                    "application_title");
            TextView titleText = (TextView) findViewById(R.id.home_screen_application_title);
            JsonUtil.setTextFromJson(homeScreenTitle, titleText);
        } catch (Exception e) {
            if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                DebugUtil.postAlertError("Error parsing json on application_title");
            }
            Log.e(getClass().getName().toString() + "#setCapabilityPrompt",
                    "Error setting capability prompt JSON", e);
        }
    }

    /**
     * Reads the logo file name from other_assets/primary.json, opens that file through
     * WhiteLabelDirectory and shows it as the home screen logo.
     */
    private void setSideImage() {
        JSONObject assetSelection = JsonUtil
                .extractJSONObject("other_assets/primary.json");
        try {
            String homeScreenImage = assetSelection.getString("home_screen_primary_logo");
            InputStream circleImage = WhiteLabelDirectory.getInstance().getFile(homeScreenImage);
            // The bitmap is decoded when the drawable is built, so the stream can be closed right
            // after.
            BitmapDrawable homeScreenDrawable = new BitmapDrawable(getResources(), circleImage);
            homescreenLogo.setImageDrawable(homeScreenDrawable);
            // Closing is guarded because the directory lookup may hand back no stream.
            if (circleImage != null) {
                circleImage.close();
            }
        } catch (Exception e) {
            if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                DebugUtil
                        .postAlertError("Error parsing json or retrieving image from home_screen_primary_logo");
            }
            Log.e(getClass().getName().toString() + "#setSideImage",
                    "Error extracting primary logo", e);
        }
    }

    /**
     * Reads home_screen.workout_capability_prompt from the localized primary.json and sets it on
     * the prompt text view.
     */
    private void setCapabilityPrompt() {
        JSONObject textAssetSelection = JsonUtil
                .extractJSONObject("text_assets/"
                        + LocaleUtil.getLanguageDirectoryName()
                        + "/primary.json");
        try {
            JSONObject promptJSON = textAssetSelection.getJSONObject("home_screen").getJSONObject(
                    "workout_capability_prompt");
            TextView prompt = (TextView) findViewById(R.id.pushup_capability_text);
            JsonUtil.setTextFromJson(promptJSON, prompt);
        } catch (Exception e) {
            if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                DebugUtil.postAlertError("Error parsing json on workout_capability_prompt");
            }
            Log.e(getClass().getName().toString() + "#setCapabilityPrompt",
                    "Error setting capability prompt JSON", e);
        }
    }

    /**
     * For each workout_capabilities entry, it looks up the view named by the entry's "id" string
     * and applies the entry's text size and text to it. It also records the displayed text under
     * the entry's index.
     */
    private void initializeDifficultyLevels() {
        JSONObject textAssetSelection = JsonUtil
                .extractJSONObject("text_assets/"
                        + LocaleUtil.getLanguageDirectoryName()
                        + "/primary.json");
        JSONArray workoutCapabilitiesArray;
        try {
            JSONObject homeScreenJSON = textAssetSelection.getJSONObject("home_screen");
            workoutCapabilitiesArray = homeScreenJSON.getJSONArray("workout_capabilities");
        } catch (Exception e) {
            Log.e(getClass().getName().toString() + "#initializeDifficultyLevels",
                    "Error retrieving capability JSON", e);
            // Without the array there is nothing to fill, so the map stays empty and every later
            // lookup returns null.
            return;
        }
        for (int i = 0; i < workoutCapabilitiesArray.length(); i++) {
            try {
                JSONObject currentWorkoutCapabilityJSON = workoutCapabilitiesArray.getJSONObject(i);
                String currentResourceId = currentWorkoutCapabilityJSON.getString("id");
                // getIdentifier returns 0 for an unknown name. The view lookup then yields null,
                // the getText call below throws, and the catch skips only this entry.
                TextView currentDifficultyLevelTextView = (TextView) findViewById(getResources()
                        .getIdentifier(currentResourceId, "id", getPackageName()));
                JsonUtil.setTextSizeFromJson(currentWorkoutCapabilityJSON,
                        currentDifficultyLevelTextView);
                JsonUtil.setTextFromJson(currentWorkoutCapabilityJSON,
                        currentDifficultyLevelTextView);
                // The key is the array position, not the JSON id. For example, the third entry is
                // stored under 2, and a view tagged "2" selects it.
                capacityIntegerToCapacityText.put(i, currentDifficultyLevelTextView.getText()
                        .toString());
            } catch (Exception e) {
                if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                    DebugUtil.postAlertError("Error parsing json on workout capability of index: "
                            + i);
                }
                Log.e(getClass().getName().toString() + "#initializeDifficultyLevels",
                        "Error setting capability text from JSON", e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the runnable posted in onStart that another activity now covers this one.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Passes the saved tweet text back to TwitterManager so it can finish a tweet that was
        // waiting on authorization.
        TwitterManager.getInstance().checkForTwitterCallback(this, pendingTweet);
        if (!isLoggedIn) {
            // The drawable is mutated first, so other users of the same resource keep their alpha.
            btnFacebookShare.getDrawable().mutate().setAlpha(128);
            btnFacebookShare.setEnabled(false);
        }
        Log.i("HomeActivity","Current gmt time :: "+ DateTimeUtil.currentTimeToGMT());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Final, so the runnable below can use it.
        final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(this);
        // Ask for an e-mail address after 0.6 seconds unless the activity has been paused meanwhile
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Both branches require that no e-mail address is stored, so the test amounts to
                // that check alone, whatever the login state.
                if((!isLoggedIn && !prefs.hasEmailAddress())
                        || (isLoggedIn && !prefs.hasEmailAddress()) ) {
                    Intent i = new Intent(getApplicationContext(), AddEmailActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The intent is built even when paused, but it is started only if the activity
                    // is in front.
                    if (!isPaused) {
                        startActivity(i);
                    }
                }
            }
        }, 600);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void facebookClick(View view) {
        SoundPoolPlayer.getInstance().playClickSound();
        // Without a network the share dialog is not built; a dismissable error is shown instead.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            AlertMessageUtil.showDismissableError(this, getString(R.string.no_network));
            return;
        }
        // The callback manager is a local of this call and the three callbacks have empty bodies,
        // so the result of the share is not acted on here.
        CallbackManager fbCallbackManager = CallbackManager.Factory.create();
        ShareDialog fbShareDialog = new ShareDialog(this);
        fbShareDialog.registerCallback(fbCallbackManager, new FacebookCallback< Sharer.Result >() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        FacebookManager.getInstance().shareStatusOnFacebook(HomeActivity.this, fbShareDialog);

    }

    /**
     * The spinner is handed to the download manager so it can show progress on this screen.
     */
    public void showPromoApps(View v) {
        PromotionalDownloadManager.getInstance().startPromotionalDownload(this,
                promotionalProgressSpinner);
    }

    /**
     * Sends the tweet at once when authorized. Otherwise it keeps the text in the static field and
     * opens TwitterAuthActivity, and onResume passes the text back when this screen returns.
     */
    public void processTwitterAuth(Boolean isAuthorized, String pendingTweet) {
        if (isAuthorized) {
            TwitterManager.getInstance().sendTweet(this, pendingTweet);
        } else {
            HomeActivity.pendingTweet = pendingTweet;
            startActivity(new Intent().setClass(this, TwitterAuthActivity.class));
        }
    }

    /**
     * Opens the tweet dialog pre-filled with the default_tweet_start string.
     */
    public void showSendTweetDialog(View v) {
        SoundPoolPlayer.getInstance().playClickSound();
        TwitterManager.getInstance().getSendTweetDialog(this,
                getResources().getString(R.string.default_tweet_start));
    }

    public void showInfoScreen(View view) {
        Intent i = new Intent(this, InfoActivity.class);
        startActivity(i);
        // Slides the info screen in from the bottom while this screen stays in place;
        // InfoActivity.finish plays the reverse slide.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary_transition);
    }

    /**
     * Stores the chosen capacity and its text in WorkoutSelectionStore, records the size of the
     * information icon for ChooseWorkoutActivity, then moves there and finishes Home.
     */
    public void onWorkoutCapacityClicked(View view) {
        SoundPoolPlayer.getInstance().playClickSound();
        Intent i = new Intent(this, ChooseWorkoutActivity.class);
        // The view tag must be a decimal string, or parseInt throws NumberFormatException. Tag "1"
        // selects capacity 1 and the text stored under key 1, and that text is null if entry 1
        // failed to load.
        int correspondingWorkoutCapacity = Integer.parseInt(view.getTag().toString());
        WorkoutSelectionStore.getInstance().completeWorkoutSelectionInitialization(
                correspondingWorkoutCapacity,
                capacityIntegerToCapacityText.get(correspondingWorkoutCapacity));
        View informationI = findViewById(R.id.information_i);
        // Stores the shorter side of the information icon in a static of ChooseWorkoutActivity
        // before that activity is started. The value is read from the laid-out view, so it is 0 if
        // the view has not been measured yet.
        ChooseWorkoutActivity.previousInformationISideLength = Math.min(informationI.getHeight(), informationI.getWidth());
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finished after the transition is set, so back from the workout screen does not return to
        // this instance.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Context getThis() {
        return this;
    }
}
