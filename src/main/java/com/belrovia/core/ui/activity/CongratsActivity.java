/*
 * Presents either a congratulations panel or the user's workout statistics, with actions for
 * sharing, rating the app and promo apps. onCreate reads the launch source, wires the views, shows
 * any preloaded ad in the free build, and in the paid build decides whether a new workout is
 * unlocked. History is then loaded by fetchWorkoutHistory, either directly or once the unlock
 * animation ends. fetchWorkoutHistory runs WorkoutHistoryAsyncTask and passes the number of
 * history entries to toggleStatsView, which fills the pie chart and suggestion through
 * initStatsView. Facebook share results return through onActivityResult into callbackManager, and
 * the static pendingTweet carries a tweet across the Twitter authorization screen.
 */
package com.belrovia.core.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.belrovia.core.R;
import com.belrovia.core.SessionStorage;
import com.belrovia.core.adapter.StatsHistoryAdapter;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.UserLogin;
import com.belrovia.core.model.workout.UserWorkoutHistory;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.PercentView;
import com.belrovia.core.ui.view.BauhausBoldTextView;
import com.belrovia.core.util.AdGeneratorUtil;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.NetworkUtil;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.download.PromotionalDownloadManager;
import com.belrovia.core.web.social.FacebookManager;
import com.belrovia.core.web.social.TwitterManager;
import com.belrovia.core.web.workout.WorkoutHistoryAsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shown after a workout or from the home screen. This shows the
 * workout stats of the user and allows for them to rate the app.
 */
public class CongratsActivity extends CustomActivity implements View.OnClickListener {
  public static final int LAUNCHED_FROM_HOME = 1;
  public static final int LAUNCHED_FROM_WORKOUT = 2;
  /**
   * Delay in milliseconds (10000, ten seconds) that loadInStatsAfterAnim waits before swapping the
   * congrats panel for the stats panel.
   */
  private static final long STATS_SHOW_INTERVAL = 10000L;
  private PercentView mPvStatsPercentage;
  private BauhausBoldTextView mTvExcerciseSuggestion;
  private LinearLayout mLlStatsRoot;
  private LinearLayout mLlCongratsRoot;
  private ListView mLvStatsHistory;
  private RelativeLayout mRlPieChartRoot;
  /**
   * Tab flag read by togglePieOrList; onClick sets it before every toggle, so the tab that was
   * tapped decides what is shown.
   */
  private boolean showPieChart = true;
  private TextView mTvTabSummary;
  private TextView mTvTabDetails;
  /**
   * Ad generator taken from SessionStorage, in the free build only; stays null when nothing was
   * preloaded.
   */
  private AdGeneratorUtil mPreloadedAd;

  private ProgressBar promotionalProgressSpinner;
  /**
   * Created in onCreate, so it exists before facebookClick registers a share callback on it and
   * before onActivityResult forwards results to it.
   */
  private CallbackManager callbackManager;
  
  private ImageView newWorkoutImage;

  //Specifies the launch source.
  private int launchSource = 0;
  //Keeps track of whether the activity is paused.
  //This is needed to avoid showing dialogs if the
  //activity is not in the foreground.
  private boolean isPaused = false;
  
  /** the tweet that's pending being sent out on Twitter. */
  private static String pendingTweet;
  //The ImageView that's used for sharing messages on Facebook.
  private ImageView btnFacebookShare;
  /**
   * Set only in the paid build when the launch source is 102; onResume reads it to decide whether
   * to start the unlock animation.
   */
  private boolean unlockedNewWorkout;
  /**
   * Fade-in loaded only on unlock; its listener calls fetchWorkoutHistory when it ends, so in that
   * case stats wait for the animation.
   */
  private Animation workoutUnlockedAnimation;
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.congrats_screen);
    // Must run before the branches below, which all read launchSource.
    processLaunchIntent();

    callbackManager = CallbackManager.Factory.create();
    mPvStatsPercentage = (PercentView) findViewById(R.id.userStats_PvStats);
    mTvExcerciseSuggestion = (BauhausBoldTextView) findViewById(R.id.userStats_tvSuggestion);
    mLlStatsRoot = (LinearLayout) findViewById(R.id.userStats_LlStatsRoot);
    mLlCongratsRoot = (LinearLayout) findViewById(R.id.userStats_LlCongratsRoot);
    mLvStatsHistory = (ListView) findViewById(R.id.userStats_LvStats);
    btnFacebookShare = (ImageView) findViewById(R.id.home_facebook_icon);
    promotionalProgressSpinner = (ProgressBar) findViewById(R.id.home_screen_promotional_progress_spinner);
    mRlPieChartRoot = (RelativeLayout) findViewById(R.id.userStats_RlPieChartRoot);
    
    mTvTabSummary = (TextView) findViewById(R.id.home_TvTabSummary);
    mTvTabDetails = (TextView) findViewById(R.id.home_TvTabDetails);
    mTvTabSummary.setOnClickListener(this);
    mTvTabDetails.setOnClickListener(this);
    showPreloadedAd();
    
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // Facebook login decides whether stats are fetched; the value is captured by the animation
    // listener below, so it reflects login state at creation time.
    boolean hasAccessToken = (accessToken != null);
    
    int workoutCapacity = 0;  
    int workoutLevel = 0;
    // With no chosen workout, capacity and level stay 0, so the completion counter is read and
    // bumped under the key (0, 0).
    WorkoutSelection workoutSelection = WorkoutSelectionStore.getInstance().getChosenWorkout();
    if(workoutSelection != null){
    	workoutCapacity = workoutSelection.getCapacity();
    	workoutLevel = workoutSelection.getWorkoutLevel();
    }
    if (ApplicationSpecificConstants.FREE_APPLICATION) {
    	fetchWorkoutHistory(hasAccessToken);
    	findViewById(R.id.paid_application_offer).setVisibility(View.VISIBLE);
    	// 102 is also the value processLaunchIntent assigns when the intent has no launch-source
    	// extra.
    	if (launchSource == 102) {
    		UserInfoStore.incrementWorkoutSetCompletedCount(this, workoutCapacity, workoutLevel);
    	}
    } else {
    	if (launchSource == 102) {
    		//Only unlock a new workout if
    		//1) The workout set has never been completed.
    		//2) The current workout is not the max one.
    		int numWorkoutsCompleted =  UserInfoStore.getWorkoutSetCompletedCount(this, workoutCapacity,workoutLevel);
    		int maxWorkouts = WorkoutSelectionStore.getInstance().getWorkoutSelections().size();
    		// Unlocks only on the first completion of this set and only while a further workout
    		// exists; with 5 selections, level 2 gives 4 >= 5 false and unlocks, while level 3
    		// gives 5 >= 5 and does not.
    		unlockedNewWorkout = (numWorkoutsCompleted == 0) && !(workoutLevel + 2 >= maxWorkouts);
    		
    		if (unlockedNewWorkout) {
    			findViewById(R.id.userStats_LlStatsRoot).setVisibility(View.GONE);
    			findViewById(R.id.userStats_LlCongratsRoot).setVisibility(View.VISIBLE);
    			findViewById(R.id.new_workout_layout).setVisibility(View.VISIBLE);
    			//Need to wire up the animation that happens right when
    			//the user unlocks a new workout.
    			newWorkoutImage = (ImageView) findViewById(R.id.new_workout_image);
    			workoutUnlockedAnimation = AnimationUtils.loadAnimation(
    					newWorkoutImage.getContext(), R.anim.fade_in);

    			workoutUnlockedAnimation.setAnimationListener(new Animation.AnimationListener() {    				
    				public void onAnimationStart(Animation animation) {
    				}
    				public void onAnimationRepeat(Animation animation) {
    				}
    				public void onAnimationEnd(Animation animation) {
    					fetchWorkoutHistory(hasAccessToken);
    				}
    			});

    			//Now set the image for the next workout.
    			String nextWorkoutName = WorkoutSelectionStore.getInstance().getWorkoutSelections().get(workoutLevel + 1).getUnselectedImageFileName();
    			InputStream imageStream = WhiteLabelDirectory.getInstance().getFile(nextWorkoutName);
    			// BitmapDrawable decodes the stream in its constructor, so the stream can be
    			// closed right after; the null check guards the close when the file lookup yields
    			// nothing.
    			Drawable workoutUnlockedDrawable = new BitmapDrawable(getResources(), imageStream);
    			newWorkoutImage.setImageDrawable(workoutUnlockedDrawable);
    			if (imageStream != null) {
    				try {
    					imageStream.close();
    				} catch (IOException e) {
    				}
    			}
    		}else {
    			findViewById(R.id.whew_girl).setVisibility(View.VISIBLE);
    			fetchWorkoutHistory(hasAccessToken);
    		}
    	}else {
    		fetchWorkoutHistory(hasAccessToken);
    	}

    	// Incremented after the unlock check, so that check sees the count from before this
    	// completion; only the first completion of a set unlocks.
    	if (launchSource == 102) {
    		UserInfoStore.incrementWorkoutSetCompletedCount(this, workoutCapacity, workoutLevel);
    	}
    }
  }
  
  @Override 
  protected void onPause() {
	  super.onPause();
	  isPaused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    isPaused = false;
    //Only show the new workout view on the paid applications.
    if (!ApplicationSpecificConstants.FREE_APPLICATION) {
        // View.post queues the runnable on the UI thread, so the animation starts after the layout
        // is attached rather than during onResume itself.
        findViewById(R.id.rate_app_button).post(new Runnable() {      
            public void run() {
            	if(unlockedNewWorkout){
              		  newWorkoutImage.startAnimation(workoutUnlockedAnimation);
              	  }
            }
        });
    }

    // Hands over the tweet stored before the authorization screen was opened, so it can be sent
    // once the user returns.
    TwitterManager.getInstance().checkForTwitterCallback(this, pendingTweet);

    //Disable the Facebook button if the user is not logged in.
    boolean loggedIn = (AccessToken.getCurrentAccessToken() != null) ;
    if (!loggedIn) {
       // mutate keeps the half-transparent alpha (128 of 255) on this drawable alone instead of on
       // state shared with other users of the same resource.
       btnFacebookShare.getDrawable().mutate().setAlpha(128);
       btnFacebookShare.setEnabled(false);
    }   
  } 
  
  /**
   * The info screen slides in from the bottom while this screen stays in place.
   */
  public void showInfoScreen(View view) {
    SoundPoolPlayer.getInstance().playClickSound();
    Intent goToInfoScreenIntent = new Intent(this, InfoActivity.class);
    startActivity(goToInfoScreenIntent);
    overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary_transition);
  }
  
  /**
   * Free build only: the listener is attached before any show so ad events are logged; the ad is
   * shown immediately only if it has already loaded, otherwise this method does nothing more.
   */
  public void showPreloadedAd() {
    if (ApplicationSpecificConstants.FREE_APPLICATION) {
      mPreloadedAd = SessionStorage.getPreLoadAdGenerator();
      if (mPreloadedAd != null) {
        mPreloadedAd.setAdListener(new CongratsAdListener());
        if (mPreloadedAd.isAdLoaded()) {
          Log.i("CongratsActivity", "Showing preloaded ad now");
          mPreloadedAd.showAd();
        }
      }
    }
  }

  @Override
  public void onClick(View v) {

    // Both tabs play the click sound, then set showPieChart to the chosen view before
    // togglePieOrList applies it.
    switch (v.getId()) {
      case R.id.home_TvTabSummary: {
        SoundPoolPlayer.getInstance().playClickSound();
        showPieChart = true;
        togglePieOrList();
        break;
      }
      case R.id.home_TvTabDetails: {
        SoundPoolPlayer.getInstance().playClickSound();
        showPieChart = false;
        togglePieOrList();
        break;
      }
    }

  }  
  
  private void loadInStatsAfterAnim() {
    Log.i("CongratsActivity", "staring to show stats");
    boolean loggedIn = (AccessToken.getCurrentAccessToken() != null);
    if (loggedIn) {
      Runnable showStats = new Runnable() {
        @Override
        public void run() {
          Log.i("CongratsActivity", "showing stats");
          findViewById(R.id.userStats_LlStatsRoot).setVisibility(View.VISIBLE);
          findViewById(R.id.userStats_LlCongratsRoot).setVisibility(View.GONE);
        }
      };
      final Handler handler = new Handler();
      handler.postDelayed(showStats, STATS_SHOW_INTERVAL);
    }
  }
  
  /**
   * Passes this activity and the spinner to PromotionalDownloadManager, which starts the
   * promotional download.
   */
  public void showPromoApps(View v) {
    SoundPoolPlayer.getInstance().playClickSound();
    Log.i("CongratsActivity", "User selected showing promo apps.");
    PromotionalDownloadManager.getInstance().startPromotionalDownload(this, promotionalProgressSpinner);
  }
  
  /**
   * An explicit extra wins (its 102 default never applies because hasExtra was checked); a missing
   * extra also gives 102, and a null intent leaves launchSource at 0.
   */
  private void processLaunchIntent() {
    Intent launchIntent = getIntent();
    if (launchIntent != null) {
      if (launchIntent.hasExtra("CONGRATS_LAUNCH_SOURCE")) {
        launchSource = launchIntent.getIntExtra("CONGRATS_LAUNCH_SOURCE", 102);
      } else {
        launchSource = 102;
      }
    }
  }
  
  /**
   * Swaps pie chart and list visibility and gives the active tab the transparent border and the
   * other the black one.
   */
  private void togglePieOrList() {
    if (showPieChart) {
      //Need to show pie chart.
      mRlPieChartRoot.setVisibility(View.VISIBLE);
      mLvStatsHistory.setVisibility(View.GONE);
      mTvTabSummary.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_border_transparent));
      mTvTabDetails.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_border_black));
    } else {
      //Need to show list.
      mRlPieChartRoot.setVisibility(View.GONE);
      mLvStatsHistory.setVisibility(View.VISIBLE);
      mTvTabSummary.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_border_black));
      mTvTabDetails.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_border_transparent));
    }
    // After the views are set, the flag is inverted, so it then holds the opposite of the tab now
    // shown; onClick overwrites it before the next toggle.
    showPieChart = !showPieChart;
  }

  /**
   * Called with the result of the Twitter authorization check.
   *
   * @param isAuthorized whether the tweet can be sent right away.
   * @param message a String representing the message tweet.
   */
  public void processTwitterAuth(Boolean isAuthorized, String message) {
    // Authorized users get the tweet sent at once; otherwise the message is kept and the
    // authorization screen opened.
    if (isAuthorized) {
      // send the tweet message
      TwitterManager.getInstance().sendTweet(this, message);
    } else {
      // just keep track of the tweet message and start up the activity
      CongratsActivity.pendingTweet = message;
      Intent twitterIntent = new Intent().setClass(this,
          TwitterAuthActivity.class);
      startActivity(twitterIntent);
    }
  }

  /**
   * TwitterManager builds the send dialog, seeded with the default finish-of-workout text.
   */
  public void showSendTweetDialog(View v) {
    SoundPoolPlayer.getInstance().playClickSound();
    TwitterManager.getInstance().getSendTweetDialog(this,
        getResources().getString(R.string.default_tweet_finish));
  }

  public void startOver(View v) {
    SoundPoolPlayer.getInstance().playClickSound();
    this.finish();
  }
  
  /**
   * Every finish, including startOver and the default back press, also opens HomeActivity with a
   * left-to-right slide.
   */
  @Override
  public void finish() {
	  super.finish();
      Intent intent = new Intent(this, HomeActivity.class);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }
  
  public void rateApplication(View v) 
  {
	  Log.i("CongratsActivity", "rateApplication - button clicked");
	  SoundPoolPlayer.getInstance().playClickSound();
	  Intent i = new Intent(Intent.ACTION_VIEW);
	  i.setData(Uri.parse("market://details?id="+ApplicationSpecificConstants.PACKAGE_NAME));
	  startActivity(i);
  }

  public void getPower20Paid(View v) 
  {
	  Intent i = new Intent(Intent.ACTION_VIEW);
	  // Same as rateApplication but opens the paid package's listing and plays no click sound.
	  i.setData(Uri.parse("market://details?id="+ApplicationSpecificConstants.PAID_PACKAGE_NAME));
	  startActivity(i);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
  }

  public void facebookClick(View v) {
    // Without a network only an error is shown; no share dialog is built.
    if (NetworkUtil.isNetworkAvailable(this)) {
      SoundPoolPlayer.getInstance().playClickSound();

      // A new ShareDialog is made on each click and its callback registered on the shared
      // callbackManager; all three outcomes only log.
      ShareDialog shareDialog = new ShareDialog(this);
      shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
          Log.i("CongratsActivity", "User successfully posted facebook status");
        }

        @Override
        public void onCancel() {
          Log.i("CongratsActivity", "User cancelled share request");
        }

        @Override
        public void onError(FacebookException error) {
          Log.i("CongratsActivity", "API experiences problems while posting, try again");
        }
      });
      
      FacebookManager.getInstance().shareStatusOnFacebook(this, shareDialog);
    } else {
      AlertMessageUtil.showDismissableError(this, getString(R.string.no_network));
    }
  }

  /**
   * When the Facebook SDK is used to share to Facebook, the result needs
   * to be passed to the registered FacebookCallbackManager.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Without this forward, the ShareDialog callbacks registered in facebookClick never fire.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  private void showWorkOutPercentagePieChart(int workoutsDone) {
    mRlPieChartRoot.setVisibility(View.VISIBLE);
    if (null != mPvStatsPercentage) {
      // 16 is the same workout target the suggestion text names.
      mPvStatsPercentage.setPercentage(workoutsDone, 16);
    }
    TextView numOfWorkOutTV = (TextView) findViewById(R.id.userStats_TvNumHst);
    // Concatenating with "" turns the count into text; setText with a bare int would treat it as a
    // resource id.
    numOfWorkOutTV.setText(""+workoutsDone);
    numOfWorkOutTV.setVisibility(View.VISIBLE);
  }

  /**
   * For example, 5 workouts gives "You did 5 …" with the plural word picked by getQuantityString,
   * then the day span from MAX_DAYS_COUNT, then "Try to do 16." because 5 is under 16.
   */
  public void showExerciseSuggestion(int workoutsDone) {
    if (null != mTvExcerciseSuggestion) {
      String suggestion =
          "You did <font color='#000000'>" + workoutsDone + "</font> " + getResources().getQuantityString(R.plurals.workout_num, workoutsDone)
          + " " + "in the past <font color='#000000'>" + ApplicationSpecificConstants.MAX_DAYS_COUNT
          + "</font> days. ";
      //Suggest at least 16 workouts.
      if (workoutsDone < 16) {
        suggestion +=
            "Try to do <font color='#000000'>16</font>.";
      }

      // Html.fromHtml renders the font tags, so the numbers appear in black.
      mTvExcerciseSuggestion.setText(Html.fromHtml(suggestion));
      mTvExcerciseSuggestion.setVisibility(View.VISIBLE);

    }

  }

  /**
   * This toggles whether the stats are shown or if the user is prompted to login.
   * @param showStats a boolean that specifies if the stats should be shown (true) or login (false).
   * @param workoutsDone an int that represents how many workouts the user has completed.
   */
  private void toggleStatsView(boolean showStats, int workoutsDone) {
    // The loader is hidden on both branches, so it disappears whether stats or the congrats panel
    // follow.
    findViewById(R.id.home_PvStatsLoader).setVisibility(View.GONE);

    if (showStats) {
      initStatsView(workoutsDone);
      mLlStatsRoot.setVisibility(View.VISIBLE);
      mLlCongratsRoot.setVisibility(View.GONE);
    } else {
      mLlStatsRoot.setVisibility(View.GONE);
      mLlCongratsRoot.setVisibility(View.VISIBLE);
    }
  }

  private void initStatsView(int workoutsDone) {
    // Fills the suggestion, the pie chart and the rating label before toggleStatsView makes the
    // stats root visible.
    showExerciseSuggestion(workoutsDone);
    showWorkOutPercentagePieChart(workoutsDone);
    ((TextView) findViewById(R.id.userStats_tvRatingText)).setText(getResources().getString(R.string.user_stats_rate_this_app));
  }

  /**
   * Get the workout history of the user and show it in the stats views.
   * 
   * @param loggedIn boolean that specified whether the stats should be shown.
   */
  private void fetchWorkoutHistory(final boolean loggedIn) {
    Log.i("CongratsActivity", "fetch workoutlog in status :: " + loggedIn);
    // Without a login the congrats panel is shown and no request is made.
    if (!loggedIn) {
      toggleStatsView(false, 0);
      return;
    }
    
    //Check network connection, and fail if not available.
    if (!NetworkUtil.isNetworkAvailable(this)) {
      // No network means an error toast and the congrats panel, again with no request.
      AlertMessageUtil.showDismissableError(this, getString(R.string.no_network));
      toggleStatsView(false, 0);
      return;
    }
    String facebookId = SharedPreferencesUtil.getInstance(this).getLoggedInFacebookId();

    // Identifies this app to the service as "android_" followed by the package name.
    String appName = "android_"+this.getPackageName();
    UserLogin loginVO = new UserLogin();
    loginVO.setFacebookId(facebookId);
    loginVO.setAppName(appName);

    new WorkoutHistoryAsyncTask(this, new WorkoutHistoryAsyncTask.WorkoutHistoryListener() {
      @Override
      public void onWorkoutFetchCompleted(UserWorkoutHistory result) {
        if (null != result) {
          Log.i("CongratsActivity", "workout fetched :: " + result.getWorkoutHistory().size());
          StatsHistoryAdapter s = new StatsHistoryAdapter(getThis(), result.getWorkoutHistory());
          mLvStatsHistory.setAdapter(s);
          // The number of history entries is what the pie chart and suggestion report as workouts
          // done.
          toggleStatsView(loggedIn, result.getWorkoutHistory().size());
        } else {
          Log.i("CongratsActivity", "Got null response for workout history.");
        }
      }

      @Override
      public void onWorkoutFetchFailed(String errorMessage) {
        Log.i("CongratsActivity", "workout fetched failed");
        // With a network the failure is reported as missing stats; without one, as no network.
        String message = NetworkUtil.isNetworkAvailable(getThis()) ? getString(R.string.no_workout_stats) : getString(R.string.no_network);
        showStatsFailureDialog(message);
      }
    }, loginVO).execute();
  }
  

  /**
   * Tapping OK dismisses the dialog and shows the congrats panel in place of the stats.
   */
  private void showStatsFailureDialog(String errorMessage) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(errorMessage);

	    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	        dialog.dismiss();
	        toggleStatsView(false, 0);
	      }
	    });
	    // Not cancelable, so the OK button is the only way out and the panel switch always
	    // follows.
	    builder.setCancelable(false);
	    // While paused the dialog is skipped entirely, so the stats view is left as it was.
	    if (!isPaused) {
	      builder.show();
	    }
	  }

  /**
   * Attached in showPreloadedAd; each callback only logs the ad event.
   */
  private class CongratsAdListener extends AdListener {
    @Override
    public void onAdClosed() {
      Log.i("CongratsActivity", "ad was closed by user");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
      Log.i("CongratsActivity", "ad failed to load for user");
    }

    @Override
    public void onAdLeftApplication() {
      Log.i("CongratsActivity", "ad left the application context");
    }

    @Override
    public void onAdOpened() {
      Log.i("CongratsActivity", "ad opened up for user impression");
    }

    @Override
    public void onAdLoaded() {
      Log.i("CongratsActivity", "ad is loaded and ready for an impression");
    }
  }
  
  /**
   * Gives anonymous listeners this activity, since this inside them refers to the listener.
   */
  private Context getThis() {
    return this;
  }
}
