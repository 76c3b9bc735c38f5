package com.belrovia.core.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.view.CenturyGothicBoldTextView;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.util.MiscellaneousFlags;
import com.belrovia.core.util.SoundPoolPlayer;

import org.json.JSONObject;

/**
 * StartWorkoutActivity shows the level and title of the workout chosen in ChooseWorkoutActivity
 * along with a short disclaimer, and lets the user start the workout.
 * 
 * @see ChooseWorkoutActivity
 */
public class StartWorkoutActivity extends CustomActivity 
{	
	/**
	 * Copied from the chosen workout in onCreate; both stay 0 when no workout selection is
	 * available.
	 */
	private int workoutCapacity = 0;
	private CenturyGothicBoldTextView mCenturyGothicBoldTextView;
	private int workoutLevel = 0;
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.start_workout_screen);
		// A null selection means there is nothing to show, so the screen is left unfilled and the
		// user is sent through the restart dialog instead.
		WorkoutSelection workoutSelectionObj = WorkoutSelectionStore.getInstance().getChosenWorkout();
		mCenturyGothicBoldTextView = (CenturyGothicBoldTextView) findViewById(R.id.start_workout_label);
	    // INVISIBLE rather than GONE keeps the label's space, so the rest of the layout does not
	    // shift for this app.
	    if(ApplicationSpecificConstants.getAppName().equalsIgnoreCase("mom_and_baby")) {
	    	mCenturyGothicBoldTextView.setVisibility(View.INVISIBLE);
	    }
		if(workoutSelectionObj != null)
		{
			workoutCapacity = workoutSelectionObj.getCapacity();
			workoutLevel = workoutSelectionObj.getWorkoutLevel();
			String workoutTitle = workoutSelectionObj.getWorkoutTitle();
			
			((TextView)findViewById(R.id.start_workout_screen_workout_capacity)).setText(workoutSelectionObj.getCapacityText() + " LEVEL");
			
			((TextView)findViewById(R.id.start_workout_screen_workout_selection)).setText(workoutTitle);
			instantiateShortDisclaimerTextView();
		} else {
			// Passing false makes the dialog non-cancelable, so pressing OK and restarting is the
			// only way out.
			showWarningMessage(R.string.low_memory,R.string.low_memory_message, false);
		}
		
	}
	
	private void instantiateShortDisclaimerTextView() {
		TextView shortDisclaimerTextView = (TextView) findViewById(R.id.start_workout_short_disclaimer);
		
		// The asset path depends on the current language directory, so each locale reads its own
		// primary.json.
		String textAssetPath = "text_assets/" + LocaleUtil.getLanguageDirectoryName() + "/primary.json";
		JSONObject textAsAJson = JsonUtil.extractJSONObject(textAssetPath);

		// Any failure here, including a missing section or a missing file, is logged and not
		// rethrown; the disclaimer view then keeps whatever the layout gave it.
		try {
			JSONObject disclaimerJson = textAsAJson.getJSONObject("start_workout_screen").getJSONObject("short_disclaimer");
			
			JsonUtil.setTextFromJson(disclaimerJson, shortDisclaimerTextView);
			JsonUtil.setTextSizeFromJson(disclaimerJson, shortDisclaimerTextView);
	
		} catch (Exception e) {
			if(ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error parsing json of short_discalimer in start_workout_screen section of:"+textAssetPath);
			}
			Log.e(this.getClass().getName().toString() + "#instantiateShortDisclaimerTextView", "Error retrieving short disclaimer json", e);
		}
	}
	
	/*
	 * When the person presses the left arrow in the app then this
	 * method gets called
	 */
	public void goBack(View v)
	{
		onBackPressed();
	}
	
	
	/*
	 * Overriding onBackPressed so that the user can go back
	 * to the previous screen (ChooseWorkoutActivity) and choose from the list
	 * of different workout choices
	 */
	public void onBackPressed()
	{
		// Back explicitly starts ChooseWorkoutActivity and finishes this screen rather than
		// relying on the back stack holding it.
		Intent intent = new Intent(this, ChooseWorkoutActivity.class);
		startActivity(intent);
		/*
		 *  Called to have an animation when an activity is finished.
		 */
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		// finish() comes after overridePendingTransition so the slide animation is applied to this
		// transition.
		finish();
	}
	
	
	/*
	 * Called when the user taps the start workout button; the app launches the workout
	 * screen
	 * @param v View passed when this method is triggered
	 */
	public void startWorkout(View v)
	{
		SoundPoolPlayer.getInstance().playClickSound();
		Intent intent = new Intent(this, WorkoutActivity.class);
		startActivity(intent);
		/*
		 *  Called to have an animation when an activity is finished.
		 */
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		// Finishing here keeps this screen out of the back stack, so leaving the workout does not
		// return to it.
		finish();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// When the finish-to-home flag is set, this screen closes itself on resume so the stack
		// unwinds toward the home screen.
		if(MiscellaneousFlags.isFinishToHomeScreen() == true){
			finish();
		}
	}
	
	public void showInfoScreen(View v) {
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
		// This screen is not finished, so closing the info screen returns here; the stationary
		// transition keeps this screen still while the info screen slides up.
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary_transition);
	}
	
	/**
	 * cancelable only controls whether the dialog can be cancelled; OK always leads to the
	 * restart.
	 */
	private void showWarningMessage(int title, int message, final boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(title));
		builder.setMessage(getResources().getString(message));
		builder.setPositiveButton(getResources().getString(R.string.ok_title), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				showRestartingDialog();
			}
		});
		builder.setCancelable(cancelable);
		builder.show();
	}
	

	public void showRestartingDialog() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.restarting_application));
		// Not cancelable, so the 2000 ms wait always runs through to the relaunch.
		progressDialog.setCancelable(false);
		// after a short delay, dismiss the dialog and restart the application
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				restartApplication();
			}
		}, 2000);
		 // To display the above message, show() is called on the dialog
		progressDialog.show();
	}

	
	public void restartApplication() {
		// relaunch the application from its launcher activity
		Intent mStartActivity = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		// CLEAR_TOP with the launcher intent brings the launcher activity back to the top,
		// clearing activities above it if it is already in the task.
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
		// Finishing this screen keeps it from remaining behind the relaunched launcher activity.
		finish();
	}

}
