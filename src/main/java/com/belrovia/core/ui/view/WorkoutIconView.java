package com.belrovia.core.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.activity.ChooseWorkoutActivity;
import com.belrovia.core.ui.activity.StartWorkoutActivity;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.download.PromotionalDownloadManager;

import java.io.InputStream;

/**
 * Square workout tile: either a promo tile or a workout showing a pressed/unpressed image, lock
 * state and completion count.
 */
public class WorkoutIconView extends LinearLayout {
	private WorkoutSelection workoutIcon;
	
	public WorkoutIconView(final ChooseWorkoutActivity context,
			WorkoutSelection workoutIcon, final ProgressBar progressSpinner) {		

		super(context);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflate.inflate(R.layout.workout_icon_view, this, true);
		
		// Set before initView, which reads the field, and the click handler reads it through the
		// getter later.
		this.setWorkoutIcon(workoutIcon);
		
		//render any application specific features
		initView(this.workoutIcon, context, progressSpinner);
	}
	
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		//scaled text size for margins
		float textSize = JsonUtil.getScaledTextSize(ChooseWorkoutActivity.CHOOSE_WORKOUT_BORDER_PADDING);

		//  Square view: a third of the screen width less the side margins, scaled down slightly
		int dimension = (int)((((ImageResolutionUtil.getInstance().getScreenWidth() - (2 * textSize)) / 3)) * .95);
		
		// Ignores the parent's measure specs; the size depends only on screen width.
		setMeasuredDimension(dimension,dimension);
    }
	
	// Instantiates and initializes the icon

	public void initView(final WorkoutSelection workoutIcon, final ChooseWorkoutActivity context, final ProgressBar progressSpinner) {
		try {
			ImageView levelImage = (ImageView)findViewById(R.id.workout_level_image);
			ImageView lockImage = (ImageView)findViewById(R.id.workout_lock_image);
			TextView medalImage = (TextView)findViewById(R.id.workout_medal_image);
			
			// Promo tiles use a fixed selector resource and never read white-label files.
			if (workoutIcon.isPromoSelection()) {
				levelImage.setImageResource(R.drawable.more_workouts_selector);
				//no lock or medal for a promo
				lockImage.setVisibility(View.GONE);
				medalImage.setVisibility(View.GONE);
			} else {
				//  Get each image through the white label directory manager,
				//  using the workout icon's file names
				InputStream selected =  WhiteLabelDirectory.getInstance().getFile(workoutIcon.getSelectedImageFileName());
				InputStream unselected =  WhiteLabelDirectory.getInstance().getFile(workoutIcon.getUnselectedImageFileName());
				
				BitmapDrawable selectedBitmapDrawable = new BitmapDrawable(getContext().getResources(), selected);
				BitmapDrawable unselectedBitmapDrawable = new BitmapDrawable(getContext().getResources(), unselected);	
				// Both images are decoded by now, so their streams are done with.
				if (selected != null) selected.close();
				if (unselected != null) unselected.close();
	
				// Create the selector - the selected image is shown while pressed
				StateListDrawable selectorDrawable = new StateListDrawable();
				// Order matters: StateListDrawable uses the first matching state, and the empty
				// state set matches everything, so it must come last.
				selectorDrawable.addState(new int[] {android.R.attr.state_pressed}, selectedBitmapDrawable);
				selectorDrawable.addState(new int[] {}, unselectedBitmapDrawable);
				levelImage.setImageDrawable(selectorDrawable);
				
				// Create the lock image
				lockImage.setVisibility(workoutIcon.isLocked() ? View.VISIBLE : View.GONE);
	
				// Create the medal image
				if (workoutIcon.getCompletionCount() > 0) {
					medalImage.setText(String.valueOf(workoutIcon.getCompletionCount()));
					medalImage.setVisibility(View.VISIBLE);
				} else {
					medalImage.setVisibility(View.GONE);
				}
			}
			
			//scaled text size for margins
			float textSize = JsonUtil.getScaledTextSize(12);
			
			//text size used as the field padding
			int dimension = (int)((((ImageResolutionUtil.getInstance().getScreenWidth() - (2 * textSize)) - (6 * textSize)) / 3));
			
			ViewGroup.LayoutParams layoutParams = levelImage.getLayoutParams();
			// Same object as layoutParams; both lines write to the image's one params instance.
			levelImage.getLayoutParams().height = dimension;
			layoutParams.width = dimension;
	
			//  Attach the click handler
			levelImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SoundPoolPlayer.getInstance().playClickSound();
					
					//  Promotional download
					if (workoutIcon.isPromoSelection()) {
						// Promo tiles start a download with the activity's spinner instead of
						// opening a workout.
						PromotionalDownloadManager.getInstance().startPromotionalDownload(context, progressSpinner);
						
					//  A locked workout, show the locked dialog
					} else if (workoutIcon.isLocked()) {
						// Free and paid builds show the same dialog with a different message
						// container inside it.
						if (ApplicationSpecificConstants.FREE_APPLICATION) {
							context.findViewById(R.id.workout_locked_dialog).setVisibility(View.VISIBLE);
							context.findViewById(R.id.free_locked_message_container).setVisibility(View.VISIBLE);
						} else {
							context.findViewById(R.id.workout_locked_dialog).setVisibility(View.VISIBLE);	
							context.findViewById(R.id.paid_locked_message_container).setVisibility(View.VISIBLE);
						}
	
					//  A normal workout, continue to the next screen
					} else {
						// The chosen workout is stored before starting the next activity, which
						// reads it from the store.
						WorkoutSelectionStore.getInstance().setChosenWorkout(WorkoutIconView.this.getWorkoutIcon());	
						Intent intent = new Intent(context,StartWorkoutActivity.class);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						// Finishing removes the chooser from the back stack, so going back skips
						// it.
						context.finish();
					}
				}
			});
		}
		catch (Exception e) {
			Log.e(this.getClass().getName().toString()+"#initView", "Error inititalizing main workout icon selector in workout selection", e);		
		}
	}
	
	public WorkoutSelection getWorkoutIcon() {
		return workoutIcon;
	}

	public void setWorkoutIcon(WorkoutSelection workoutIcon) {
		this.workoutIcon = workoutIcon;
	}
}
