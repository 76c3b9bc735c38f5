/*
 * Workout picker that shows a horizontal list of icons built by WorkoutIconAdapter from
 * WorkoutSelectionStore. Tapping an icon reads the workout number from the view's tag and checks
 * whether that workout is locked. An open workout launches StartWorkoutActivity. A locked one
 * shows a dialog with either the free or the paid message. Workout 0 is never locked. Any other
 * workout needs at least one completed set of the workout before it, at the chosen workout's
 * capacity level. Back always leads to HomeActivity.
 */
package com.belrovia.core.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.devsmart.android.ui.HorizontalListView;
import com.belrovia.core.R;
import com.belrovia.core.adapter.WorkoutIconAdapter;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.MiscellaneousFlags;
import com.belrovia.core.util.SoundPoolPlayer;

public class ChooseWorkoutActivity extends CustomActivity {
	public static final int WORKOUT_ICON_PADDING = 12;
	public static final int CHOOSE_WORKOUT_BORDER_PADDING = 12;
	private WorkoutIconAdapter workoutIconAdapter;
	private HorizontalListView workoutIconListView;
	private final String WORKOUT_IMAGE_PREFIX_TAG = "workout_";
	/**
	 * Side length applied to the info button in onCreate. Being static, the value is shared by
	 * every instance of this activity.
	 */
	public static int previousInformationISideLength = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_workout_screen);

		View infoButton = findViewById(R.id.choose_workout_information_i);
		// The chained assignment gives the button the same height and width, so it is square.
		infoButton.getLayoutParams().height = infoButton.getLayoutParams().width = previousInformationISideLength;
		try {
			workoutIconListView = (HorizontalListView) findViewById(R.id.workout_icon_listview);
			// Converts the 12-unit border padding into pixels for this screen.
			float numberOfPixelsWrtScreenResolution = JsonUtil.getScaledTextSize(CHOOSE_WORKOUT_BORDER_PADDING);
			// Splits the width left after both borders into three icons, then takes 95 percent.
			// For example, a 1080 px screen with 24 px padding gives (1080 - 48) / 3 * 0.95 = 326.
			int iconWidth = (int) ((ImageResolutionUtil.getInstance().getScreenWidth() - (2 * numberOfPixelsWrtScreenResolution)) / 3 * 0.95);
			// Makes the list exactly one icon width tall.
			workoutIconListView.getLayoutParams().height = iconWidth;
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.choose_workout_promotional_progress_spinner);
			workoutIconAdapter = new WorkoutIconAdapter(this, WorkoutSelectionStore.getInstance().getWorkoutSelections(), progressBar);
			workoutIconListView.setAdapter(workoutIconAdapter);
		} catch (Exception e) {
			Log.e(getClass().getName().toString() + "#onCreate", "Error setting up the workout selection listview",
					e);
		}
	}

	public boolean isWorkoutLocked(int workoutNumber, int level) {
		if (workoutNumber == 0) {
			return false;
		}
		// Looks up the completed-set count of the previous workout, number - 1, at the given
		// level.
		int workoutSetsCompleted = UserInfoStore.getWorkoutSetCompletedCount(ChooseWorkoutActivity.this, level,
				workoutNumber - 1);
		if (workoutSetsCompleted == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void goBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back always opens HomeActivity with a slide from the left, then closes this screen,
		// rather than returning to whatever came before.
		startActivity(new Intent(this, HomeActivity.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	public void showInfoScreen(View v) {
		startActivity(new Intent(this, InfoActivity.class));
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary_transition);
	}

	public void goToPower20Paid(View v) {
		// The market: scheme opens the store listing for the paid package.
		Uri uri = Uri.parse("market://details?id=" + ApplicationSpecificConstants.PAID_PACKAGE_NAME);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void dismissWorkoutLockedDialog(View v) {
		// Hides the dialog together with its paid message, so the next time it is shown only the
		// message chosen then is visible.
		findViewById(R.id.workout_locked_dialog).setVisibility(View.GONE);
		findViewById(R.id.paid_locked_message_container).setVisibility(View.GONE);
	}

	public void dismissApplicationOfferDialog(View v) {
		// Hides the dialog together with its free offer message, for the same reason as the paid
		// case.
		findViewById(R.id.workout_locked_dialog).setVisibility(View.GONE);
		findViewById(R.id.free_locked_message_container).setVisibility(View.GONE);
	}

	public void chooseWorkout(View view) {
		SoundPoolPlayer.getInstance().playClickSound();
		// A tag such as "workout_3" becomes "3" and then 3. A tag without a number after the
		// prefix makes parseInt throw.
		String workoutId = view.getTag().toString().replace(WORKOUT_IMAGE_PREFIX_TAG, "");
		int number = Integer.parseInt(workoutId);
		// The lock check uses the capacity of the workout already chosen in the store as its
		// level.
		int level = WorkoutSelectionStore.getInstance().getChosenWorkout().getCapacity();
		boolean workoutLocked = isWorkoutLocked(number, level);
		if (workoutLocked) {
			// The free build shows the offer to buy. The paid build shows the message that the
			// workout is locked.
			if (ApplicationSpecificConstants.FREE_APPLICATION) {
				findViewById(R.id.workout_locked_dialog).setVisibility(View.VISIBLE);
				findViewById(R.id.free_locked_message_container).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.workout_locked_dialog).setVisibility(View.VISIBLE);
				findViewById(R.id.paid_locked_message_container).setVisibility(View.VISIBLE);
			}
		} else {
			Intent launchMainScreen = new Intent(this, StartWorkoutActivity.class);
			startActivity(launchMainScreen);
			// Removes this picker from the back stack once a workout starts.
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the flag is set, this screen closes as soon as it resumes.
		if(MiscellaneousFlags.isFinishToHomeScreen()) {
            finish();
    	}
	}
}
