/*
 * Runs a workout screen. It reads the chosen workout's exercise list from a JSON asset, hands it
 * to WorkoutManager together with workoutImageHandler, and draws the frames, backgrounds, prompts
 * and flashed text that arrive as messages on that handler. Frames and backgrounds are decoded
 * into two reused bitmaps, which are sized from the first frame and the demo background. Toolbar
 * buttons pause or resume, skip, rewind and open instructions, and their icons switch between demo
 * and execution colors. A wake lock is held from onResume to onPause. When a Facebook access token
 * exists, a single delayed task registers the workout after five minutes if the screen is still
 * resumed.
 */
package com.belrovia.core.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belrovia.core.R;
import com.belrovia.core.SessionStorage;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.UserLogin;
import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.model.workout.WorkoutManager;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.thread.ToolbarFadeTimer;
import com.belrovia.core.ui.FlashAnimation;
import com.belrovia.core.ui.view.CroppedSidesImageView;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.workout.RegisterWorkoutAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutActivity extends CustomActivity {
	/**
	 * Static, so the hidden state outlives this activity instance; it is exposed through the
	 * static accessors at the end of the class.
	 */
	private static boolean toolbarsHidden;
	private CroppedSidesImageView workoutBackgroundImage;
	private CroppedSidesImageView workoutImage;
	private TextView exercisePrompt;
	private TextView exerciseTitle;
	private String workoutFileName;
	/**
	 * Decode targets reused through inBitmap; each decode result is written back here, and
	 * onDestroy recycles whatever these fields hold last.
	 */
	private Bitmap workoutBackgroundImageBitmap;
	private Bitmap workoutImageBitmap;
	/**
	 * Both stay null until the first frame message, and the handler takes a null
	 * frameBitmapOptions as the sign to call setupBitmapFactoryOptions.
	 */
	private BitmapFactory.Options frameBitmapOptions;
	private BitmapFactory.Options backgroundBitmapOptions;

	private ImageView rewindButton;
	private ImageView pausePlayButton;
	private ImageView fastForwardButton;
	private ImageView backButton;
	private ImageView questionButton;
	private PowerManager.WakeLock wakeLock;

	private ArrayList<View> toolbarViews;
	/**
	 * Both default to 1 when no workout is chosen; they pick the JSON file and are passed as
	 * extras to the next screen.
	 */
	private int workoutCapacity;
	private int workoutLevel;
	/**
	 * Cleared in onPause and set again in onResume; the five-minute callback calls the register
	 * service only while this is true.
	 */
	private boolean workoutSessionResumed = true;
	/**
	 * 5 minutes × 60 seconds × 1000 ms = 300000 ms.
	 */
	private static final int WORKOUT_REG_INTERVAL = 300000;//5 minutes register interval
	private boolean isLoggedIn = false;

	private FlashAnimation flashingDemoText;

    /**
     * Lets showWorkoutDoneScreen and showCongratsScreen start their next screen at most once, even
     * if a completion message repeats.
     */
    private boolean activityFinished;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.workout_screen);


		// Must run before the JSON is read, because it also sets workoutCapacity and workoutLevel.
		workoutFileName = buildWorkoutFileName();
		workoutImage = (CroppedSidesImageView) findViewById(R.id.workout_image);
		workoutBackgroundImage = (CroppedSidesImageView) findViewById(R.id.workout_background);

		exercisePrompt = (TextView) findViewById(R.id.exercise_prompt);
		exerciseTitle = (TextView) findViewById(R.id.exercise_title);


		rewindButton = (ImageView) findViewById(R.id.toolbar_button_rewind);
		pausePlayButton = (ImageView) findViewById(R.id.toolbar_button_pause_play);
		fastForwardButton = (ImageView) findViewById(R.id.toolbar_button_fast_forward);
		backButton = (ImageView) findViewById(R.id.toolbar_button_back);
		questionButton = (ImageView) findViewById(R.id.toolbar_button_question);
		
		findViewById(R.id.translucent_top_toolbar).getBackground().setAlpha(128);//128 bcoz its 1/2 of 255 (which is maximum value) so making it 1/2 translucent
		
		// get the logged in information
		isLoggedIn = AccessToken.getCurrentAccessToken() != null;
		
		// Disable screen dimming during the workout
		workoutBackgroundImage.setKeepScreenOn(true);


		toolbarViews = new ArrayList<View>();

		addToolbarControls();

		// addToolbarControls must run first: index 0 is hidden_toolbar, passed on its own, and
		// sublist 1..size holds the four buttons.
		ToolbarFadeTimer.getInstance().initializeToolbarFadeTimer(toolbarViews.subList(1, toolbarViews.size()), toolbarViews.get(0));
		ToolbarFadeTimer.getInstance().resetTimer();

		flashingDemoText = new FlashAnimation((TextView) findViewById(R.id.workout_flashing_text));

		
        // Paid builds keep the ad view in the layout but give it zero height, so it takes no
        // space.
        if (ApplicationSpecificConstants.FREE_APPLICATION) {
            adView = (AdView)this.findViewById(R.id.workout_adview);            		
            adView.setAdListener(new MyAdListener());
            AdRequest adRequest = new AdRequest.Builder().build();                        
            adView.loadAd(adRequest);
        } else {
            View adBanner = this.findViewById(R.id.workout_adview);
            adBanner.getLayoutParams().height = 0;
            adBanner.invalidate();
        }

		try {
			// For example, capacity 2 and level 3 read other_assets/workouts/workout_2_3.json.
			InputStream is = WhiteLabelDirectory.getInstance().getFile("other_assets/workouts/" + workoutFileName + ".json");

			// The whole file goes into one buffer sized by available() and is filled by a single
			// read.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer);

			JSONObject workoutJSON = new JSONObject(json);
			JSONArray exerciseJSONArray = workoutJSON.getJSONArray("exercises");

			// The handler passed here receives the frame, completion and flash messages handled
			// below.
			WorkoutManager.getInstance().startWorkout(exerciseJSONArray, workoutImageHandler, 0);

		} catch (Exception e) {
			Log.e(this.getClass().getName().toString() + "#WorkoutManager", "Error reading exercise file", e);
		}

		// The timer starts only here, once per onCreate, so a login picked up later in onResume
		// does not start it.
		if (isLoggedIn) {
			// start the timer of 5 minutes
			Log.i("WorkoutActivity", "user is logged in");
			startRegisterWorkoutTimer();

		}

	}

	/**
	 * Sets workoutCapacity and workoutLevel as a side effect. For example, a selection with
	 * capacity 3 and level 2 yields workout_3_2, and no selection yields workout_1_1.
	 */
	private String buildWorkoutFileName() {
		WorkoutSelection workoutSelection = WorkoutSelectionStore.getInstance().getChosenWorkout();

		workoutCapacity = 1;
		workoutLevel = 1;

		if (workoutSelection != null) {
			workoutCapacity = workoutSelection.getCapacity();
			workoutLevel = workoutSelection.getWorkoutLevel();
		}

		return "workout_" + workoutCapacity + "_" + workoutLevel;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (workoutBackgroundImageBitmap != null) {
			workoutBackgroundImageBitmap.recycle();
		}
		if (workoutImageBitmap != null) {
			workoutImageBitmap.recycle();
		}

	}

	/**
	 * Reads only the image bounds (inJustDecodeBounds) of the frame and of the chosen workout's
	 * background to learn their dimensions. It then allocates mutable ARGB_8888 bitmaps of those
	 * sizes for later decodes to reuse through inBitmap. inScaled is turned off so density scaling
	 * cannot change the decoded size away from the reused bitmap.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupBitmapFactoryOptions(String imageFileName) throws IOException {

		frameBitmapOptions = new BitmapFactory.Options();
		frameBitmapOptions.inJustDecodeBounds = true;

		InputStream is = null;

		try {
			is = WhiteLabelDirectory.getInstance().getFile(imageFileName);
		} catch (Exception e) {
			Log.e(this.getClass().getName().toString() + "#handleMessage", "Error getting workout frame asset input stream from assets folder", e);

		}
		BitmapFactory.decodeStream(is, null, frameBitmapOptions);
		if (is != null) {
			is.close();
		}

		frameBitmapOptions.inJustDecodeBounds = false;
		frameBitmapOptions.inScaled = false;

		// Later frames are decoded into this bitmap through inBitmap, so they must fit its size
		// (an exact match before API 19).
		workoutImageBitmap = Bitmap.createBitmap(frameBitmapOptions.outWidth, frameBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			frameBitmapOptions.inMutable = true;
			frameBitmapOptions.inBitmap = workoutImageBitmap;
		}
		// A sample size of 1 decodes at full size, which inBitmap reuse requires before API 19.
		frameBitmapOptions.inSampleSize = 1;

		backgroundBitmapOptions = new BitmapFactory.Options();
		backgroundBitmapOptions.inJustDecodeBounds = true;

		is = null;

		try {
			is = WhiteLabelDirectory.getInstance().getFile(WorkoutSelectionStore.getInstance().getChosenWorkout().getDemoBackground());
		} catch (Exception e) {
			Log.e(this.getClass().getName().toString() + "#handleMessage", "Error getting background asset input stream from assets folder", e);

		}

		BitmapFactory.decodeStream(is, null, backgroundBitmapOptions);
		if (is != null) {
			is.close();
		}

		workoutBackgroundImageBitmap = Bitmap.createBitmap(backgroundBitmapOptions.outWidth, backgroundBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);

		backgroundBitmapOptions.inJustDecodeBounds = false;
		backgroundBitmapOptions.inScaled = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			backgroundBitmapOptions.inMutable = true;
			backgroundBitmapOptions.inBitmap = workoutBackgroundImageBitmap;
		}

		backgroundBitmapOptions.inSampleSize = 1;
	}

	private Handler workoutImageHandler = new Handler() {
		/*
		 * handle a message from the workoutManager in order to fetch the appropriate image for the screen
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(Message msg) {
			// Message 1 carries a frame plus an optional background and prompt, message 3 ends the
			// workout, and message 6 flashes a string resource.
			if (msg.what == 1) {
				try {
					// For example, IMAGE_FILE_NAME abc gives
					// other_assets/images/workout_frames/abc.png.
					String imageFileName = "other_assets/images/workout_frames/" + msg.getData()
							.getString("IMAGE_FILE_NAME") + ".png";//frame image from assets

					InputStream is = null;

					// The first frame message sizes the reused bitmaps from this same frame.
					if (frameBitmapOptions == null) {
						setupBitmapFactoryOptions(imageFileName);
					}
					try {
						is = WhiteLabelDirectory.getInstance().getFile(imageFileName);
					} catch (Exception e) {
						Log.e(this.getClass().getName().toString() + "#handleMessage", "Error getting workout frame asset input stream from assets folder", e);
					}

					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//bitmap reuse via inBitmap requires API level 11
							// Re-pointed before each decode because the field holds the previous
							// decode's result; on success decodeStream returns the bitmap it
							// reused, so one allocation serves every frame.
							frameBitmapOptions.inBitmap = workoutImageBitmap;
							workoutImageBitmap = BitmapFactory.decodeStream(is, null, frameBitmapOptions);
						} else {
							// inBitmap reuse is unavailable before API level 11
							workoutImageBitmap = BitmapFactory.decodeStream(is);
						}
					} finally {
						if (is != null) {
							is.close();
						}
					}

					workoutImage.setImageBitmap(workoutImageBitmap);

					// Order matters: the frame goes to index 0 first and the background then takes
					// index 0, which leaves the background behind the frame and both behind the
					// toolbars.
					moveToBack(workoutImage);
					moveToBack(workoutBackgroundImage);

					// The background and button colors change only when a position is given.
					// "standing" picks the normal background and any other value picks the zoomed
					// one, each in its demo or execution form.
					if (msg.getData().containsKey("BACKGROUND_POSITION")) {
						boolean isDemo = WorkoutStateManager.getInstance().isDemo();

						changeControlButtonColor(isDemo);

						WorkoutSelection ws = WorkoutSelectionStore.getInstance().getChosenWorkout();

						String backgroundImageFileName;

						if (msg.getData().getString("BACKGROUND_POSITION").equals("standing")) {
							backgroundImageFileName = isDemo ?
									ws.getDemoBackground() :
									ws.getExecutionBackground();
						} else {
							backgroundImageFileName = isDemo ?
									ws.getDemoBackgroundZoomed() :
									ws.getExecutionBackgroundZoomed();
						}
						// Points inBitmap at the latest background result so that the next decode
						// reuses it.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							backgroundBitmapOptions.inBitmap = workoutBackgroundImageBitmap;
						}

						is = null;

						try {
							is = WhiteLabelDirectory.getInstance().getFile(backgroundImageFileName);
						} catch (Exception e) {
							Log.e(this.getClass().getName().toString() + "#handleMessage", "Error getting background asset input stream from assets folder", e);

						}

						try {
							workoutBackgroundImageBitmap = BitmapFactory.decodeStream(is, null, backgroundBitmapOptions);
						} finally {
							if (is != null) {
								is.close();
							}
						}

						workoutBackgroundImage.setImageBitmap(workoutBackgroundImageBitmap);
					}

					// The title turns blue in demo mode and yellow in execution.
					if (msg.getData().containsKey("EXERCISE_PROMPT")) {
						exercisePrompt.setText(msg.getData().getString("EXERCISE_PROMPT"));
						exerciseTitle.setText(ExerciseManager.getInstance().getCurrentExercise().getExerciseTitle().toUpperCase());
						exerciseTitle.setTextColor(
								WorkoutStateManager.getInstance().isDemo() ?
										getResources().getColor(R.color.demonstration_blue) :
										getResources().getColor(R.color.execution_yellow));
					}
				} catch (OutOfMemoryError e) {
					// Each view steps down one density, and a copy of the message is re-sent so
					// that the same frame is tried again. Message.obtain(msg) is used because the
					// original message is recycled once handleMessage returns.
					Log.e(this.getClass().getName().toString() + "#handleMessage", "Out of memory, suggesting a garbage collect.", e);

					int backgroundDensity = ImageResolutionUtil.getInstance().getNextLowestDensity(workoutBackgroundImage.getCurrentDensity());
					int workoutImageDensity = ImageResolutionUtil.getInstance().getNextLowestDensity(workoutImage.getCurrentDensity());
					workoutBackgroundImage.setCurrentDensity(backgroundDensity);
					workoutImage.setCurrentDensity(workoutImageDensity);

					Message message = Message.obtain(msg);
					workoutImageHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(this.getClass().getName().toString() + "#handleMessage", "Error while processing workout background and frame bitmaps", e);
				}
			} else if (msg.what == 3) {
				// A repeated completion message is ignored through the activityFinished guard.
				showWorkoutDoneScreen();
			} else if (msg.what == 6) {
				int stringResourceId = msg.getData().getInt("STRING_RESOURCE_ID");
				flashingDemoText.flash(stringResourceId);
			}
		}
	};

	/**
	 * Order matters: onCreate takes index 0 as the toolbar passed to the fade timer by itself, and
	 * the rest as its buttons.
	 */
	private void addToolbarControls() {
		toolbarViews.add(findViewById(R.id.hidden_toolbar));
		toolbarViews.add(findViewById(R.id.toolbar_button_back));
		toolbarViews.add(findViewById(R.id.toolbar_button_pause_play));
		toolbarViews.add(findViewById(R.id.toolbar_button_fast_forward));
		toolbarViews.add(findViewById(R.id.toolbar_button_rewind));
	}

	public void onResume() {
		super.onResume();
		// get the logged in information
		isLoggedIn = AccessToken.getCurrentAccessToken() != null;

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new full wake lock is taken on each resume and released in onPause, so the two calls
		// must stay paired.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Power20WakeLock");
		wakeLock.acquire();

		// Brings the play/pause icon back in line with the pause state, since onPause paused the
		// exercise.
		changeControlButtonColor(WorkoutStateManager.getInstance().isDemo());
        
        if (ApplicationSpecificConstants.FREE_APPLICATION) {
            String congratsAdUnitId = getResources().getString(R.string.congrats_ad_unit_prod);
            
            SessionStorage.preLoadInterstitials(
                    getApplicationContext(), 
                    new WorkoutAdListener(), 
                    congratsAdUnitId);
        }
        
		// Lets the pending register callback fire again after a pause.
		workoutSessionResumed = true;
	}

	/**
	 * Starts the register workout timer and helps in registering the workout after 5 minutes have completed.
	 */
	private void startRegisterWorkoutTimer() {
		Log.i("WorkoutActivity", " strated workout timer for five minutes");
		// The callback runs once, WORKOUT_REG_INTERVAL after onCreate; if the screen is paused at
		// that moment, registration is skipped and is not retried.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (workoutSessionResumed) {
					// For example, package com.example.app gives android_com.example.app.
					String appName = "android_" + getPackageName();

					callWorkoutRegisterService(appName);
				}
			}
		}, WORKOUT_REG_INTERVAL);
	}

	/**
	 * Calls the service for registering the workout containing the workout information
	 */
	private void callWorkoutRegisterService(String appName) {
		Log.i("WorkoutActivity", "calling register workout service");

		String facebookId = SharedPreferencesUtil.getInstance(WorkoutActivity.this).getLoggedInFacebookId();

		UserLogin login = new UserLogin();

		login.setFacebookId(facebookId);
		login.setAppName(appName);

		// The task runs only when a Facebook id is stored in preferences; the access-token check
		// alone does not start it.
		if (facebookId != null) {
			RegisterWorkoutAsyncTask registerWorkoutAsyncTask = new RegisterWorkoutAsyncTask(WorkoutActivity.this, new RegisterWorkoutAsyncTask.RegisterWorkoutListener() {
				public void onWorkoutTaskRegistered(ServiceResponse response) {
					Log.i("WorkoutActivity", "Registration of workout success :: " + response.getStatusMessage() + " " + response.getResponse().toString());
				}

				public void onWorkoutRegFailed(String message) {
					Log.i("WorkoutActivity", "registration of workout history failed :: " + message);
				}
			}, login);

			registerWorkoutAsyncTask.execute();

		}

	}

	public void onPause() {
		super.onPause();
		workoutSessionResumed = false;
		ExerciseManager.getInstance().pauseExercise();
		ToolbarFadeTimer.getInstance().cancelTimer();
		try {
			// Releasing a wake lock that is not held throws, so a failure here is only logged.
			wakeLock.release();
		} catch (Exception e) {
			Log.e(this.getClass().getName().toString() + "#onPause", "Wakelock threw an exception upon release.", e);
		}
	}


	/**
	 * Moves the view to index 0 of its parent, the bottom of the drawing order. Each pass brings
	 * the current first child to the front. For example, [A,B,V,C] with V at index 2 becomes
	 * [B,V,C,A], then [V,C,A,B].
	 */
	public void moveToBack(View view) {
		ViewGroup viewGroup = ((ViewGroup) view.getParent());
		int index = viewGroup.indexOfChild(view);
		for (int i = 0; i < index; i++) {
			viewGroup.bringChildToFront(viewGroup.getChildAt(0));
		}
	}

	public void back(View view) {
		onBackPressed();
	}

	/**
	 * Starts StartWorkoutActivity with a left slide and finishes, instead of returning through the
	 * back stack.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(this, StartWorkoutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	/**
	 * Hides all five toolbar views, hidden_toolbar included, and cancels the fade timer, or shows
	 * them and restarts the timer; the timer call inside each loop simply repeats once per view.
	 */
	public void toggleToolbars(View view) {
		if (toolbarsHidden) {
			for (View v : toolbarViews) {
				v.setVisibility(View.VISIBLE);
				ToolbarFadeTimer.getInstance().resetTimer();
			}
			toolbarsHidden = false;
		} else {
			for (View v : toolbarViews) {
				v.setVisibility(View.INVISIBLE);
				ToolbarFadeTimer.getInstance().cancelTimer();
			}
			toolbarsHidden = true;
		}
	}


    /**
     * Handles the event from AdListener for Workout page
     */
    private class WorkoutAdListener extends AdListener {
        @Override
        public void onAdLoaded() {            
            Log.i("WorkoutActivity", "ad preloaded and ready to be consumed.");
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
        }
    }

	/**
	 * Same guard and extras as showWorkoutDoneScreen, but it opens CongratsActivity.
	 */
	private void showCongratsScreen() {
        if (activityFinished) {
            return;
        }
        
        activityFinished = true;
		Intent intent = new Intent(this, CongratsActivity.class);
		intent.putExtra("WORKOUT_CAPACITY", workoutCapacity);
		intent.putExtra("WORKOUT_LEVEL", workoutLevel);


        startActivity(intent);
		
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	private void showWorkoutDoneScreen() {
        if (activityFinished) {
            return;
        }
        activityFinished = true;
		Intent intent = new Intent(this, WorkoutDoneActivity.class);
		intent.putExtra("WORKOUT_CAPACITY", workoutCapacity);
		intent.putExtra("WORKOUT_LEVEL", workoutLevel);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	public void pausePlayWorkout(View view) {
		SoundPoolPlayer.getInstance().playClickSound();

		// The fade timer is cancelled while paused and reset on resume; the icons are then redrawn
		// so that play or pause matches the new state.
		if (ExerciseManager.getInstance().isPaused()) {
			ExerciseManager.getInstance().resumeExercise();
			ToolbarFadeTimer.getInstance().resetTimer();
		} else {
			ExerciseManager.getInstance().pauseExercise();
			ToolbarFadeTimer.getInstance().cancelTimer();
		}
		changeControlButtonColor(WorkoutStateManager.getInstance().isDemo());
	}

	public void fastForwardWorkout(View view) {
		SoundPoolPlayer.getInstance().playClickSound();
		ToolbarFadeTimer.getInstance().resetTimer();
		WorkoutManager.getInstance().nextExercise(true);
	}

	public void rewindWorkout(View view) {
		SoundPoolPlayer.getInstance().playClickSound();
		ToolbarFadeTimer.getInstance().resetTimer();
		WorkoutManager.getInstance().previousExercise();
	}

	/**
	 * Opens the instruction screen on top without finishing this one; onPause pauses the exercise
	 * while it is shown.
	 */
	public void showInstruction(View view) {
		String instructionImageFileName = ExerciseManager.getInstance().getCurrentExercise().getInstructionImage();
		String exerciseId = ExerciseManager.getInstance().getCurrentExercise().getId();

		Intent intent = new Intent(this, WorkoutInstructionActivity.class);

		intent.putExtra("WORKOUT_INSTRUCTION_FILE_NAME", instructionImageFileName);
		intent.putExtra("WORKOUT_INSTRUCTION_ID", exerciseId);

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary_transition);
	}

	/**
	 * Blue selectors in demo mode and gold in execution; the middle button shows play while paused
	 * and pause while running.
	 */
	private void changeControlButtonColor(boolean isDemo) {


		rewindButton.setImageResource(
				isDemo ?
						R.drawable.rw_blue_selector :
						R.drawable.rw_gold_selector
		);
		if (ExerciseManager.getInstance().isPaused()) {
			pausePlayButton.setImageResource(
					isDemo ?
							R.drawable.play_blue_selector :
							R.drawable.play_gold_selector
			);
		} else {
			pausePlayButton.setImageResource(
					isDemo ?
							R.drawable.pause_blue_selector :
							R.drawable.pause_gold_selector
			);
		}
		fastForwardButton.setImageResource(
				isDemo ?
						R.drawable.ff_blue_selector :
						R.drawable.ff_gold_selector
		);
		backButton.setImageResource(
				isDemo ?
						R.drawable.back_blue_selector :
						R.drawable.back_gold_selector
		);
		questionButton.setImageResource(
				isDemo ?
						R.drawable.question_blue_selector :
						R.drawable.question_gold_selector
		);


	}

	/**
	 * Reads the static flag that toggleToolbars flips, so it reflects the state shared across
	 * instances.
	 */
	public static boolean isToolbarsHidden() {
		return toolbarsHidden;
	}

	public static void setToolbarsHidden(boolean hidden) {

		toolbarsHidden = hidden;
	}
    
    
    /**
     * Call back for the workout ad
     */
    private class MyAdListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i("WorkoutActivity", "onAdFailedToLoad :: for API reasons.");
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
        }
    }
}
