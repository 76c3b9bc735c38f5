/*
 * Shows an exercise instruction screen: an image named by the WORKOUT_INSTRUCTION_FILE_NAME extra,
 * plus text slides read from the locale's exercise_instructions.json under the key given by
 * WORKOUT_INSTRUCTION_ID. currentSlideIndex picks the slide. nextFrame and previousFrame move it
 * with wrap-around through setCurrentSlideIndex, then play a slide-out animation whose end
 * listener redraws the text through instantiateSlideText and slides it back in. When the text
 * cannot be read, slideInstructionText is null and the navigation and drawing methods log and
 * return early. Every close goes through finish, which adds a slide-out-to-bottom transition.
 */
package com.belrovia.core.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutInstructionActivity extends CustomActivity {

	/**
	 * Zero-based; setCurrentSlideIndex keeps it within 0 to length − 1.
	 */
	private int currentSlideIndex = 0;
	/**
	 * Null when loading failed; the methods that index it check for null first.
	 */
	private String[] slideInstructionText;
	private TextView instructionTextView;
	private TextView slideStatusTextView;
	/**
	 * Raw "text_size" value from the JSON; it is scaled by JsonUtil.getScaledTextSize before being
	 * applied.
	 */
	private int instructionTextSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.workout_instruction_screen);

		// extract information from intent as what type of exercise instructions to view
		String workoutInstructionFileName =
                getIntent().getStringExtra("WORKOUT_INSTRUCTION_FILE_NAME");
		String exerciseInstructionIdentifier =
                getIntent().getStringExtra("WORKOUT_INSTRUCTION_ID");

		// set instruction image
		ImageView workoutInstructionImageView = (ImageView) findViewById(R.id.workout_instruction_image);

		// set instruction text
		this.setInstructionTextView((TextView) findViewById(R.id.instruction_text));
		this.setSlideStatusTextView((TextView) findViewById(R.id.instruction_frame_count));

		// If the extra is missing, Java string concatenation turns the null into the file name
		// "null.png".
		String filePath ="other_assets/images/workout_instructions/" + workoutInstructionFileName + ".png";
		// Any failure here is logged and the screen continues without the instruction image.
		try {
			InputStream workoutInstructionFileInputStream =
							WhiteLabelDirectory.getInstance().getFile(filePath);
			workoutInstructionImageView.setImageBitmap(
							BitmapFactory.decodeStream(workoutInstructionFileInputStream));
			if (workoutInstructionFileInputStream != null) {
				workoutInstructionFileInputStream.close();
			}
		} catch (Exception exception) {

			if (ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error retrieving instruction file with name:" + filePath);
			}

			Log.e(getClass().getName().toString() + "#onCreate", "Error setting workout instruction image", exception);
		}

		// getTextInstructions also sets instructionTextSize, so it must run before
		// instantiateSlideText reads that size.
		this.setSlideInstructionText(
						this.getTextInstructions(exerciseInstructionIdentifier));
		this.instantiateSlideText();
	}

	/**
	 * This function should be called on instantiation to set the actual text of the first slide, as well
	 * as set the instruction count on the first slide. The count of instruction that is set will be in
	 * increment of 1 and not begin from 0.
	 */
	private void instantiateSlideText() {
		if(this.getSlideInstructionText() == null){
			Log.e(getClass().getName().toString() + "#instantiateSlideText",
							"Text could not be displayed because the text instructions were not properly instantiated.");
			return;
		}

		// For index 0 of 4 slides, the status reads "1 / 4".
		String slideStatus =
						(getCurrentSlideIndex() + 1) + " / " + getSlideInstructionText().length;

		this.getSlideStatusTextView().setText(slideStatus);

		String text = this.getSlideInstructionText()[getCurrentSlideIndex()];
		this.getInstructionTextView().setText(text);

		float textScaledSize = JsonUtil.getScaledTextSize(this.getInstructionTextSize());
		this.getInstructionTextView().setTextSize(textScaledSize);
	}

	/**
	 * This function is used to retrieve the instruction text from the JSON file using the exerciseID.
	 * Returns null if the text could not be read.
	 */
	private String[] getTextInstructions(String exerciseInstructionIdentifier){
		String[] texts;

		try {
			String locale = LocaleUtil.getLanguageDirectoryName();
			String textInstructionsFileName = "text_assets/"+locale + "/exercise_instructions.json";
			// The file is parsed twice, once for "text_size" and once for the slide object. A
			// missing key or an identifier with no array throws and is caught below.
			this.setInstructionTextSize(
							JsonUtil.extractJSONObject(textInstructionsFileName).getInt("text_size"));
			JSONObject jsonInstructions =
							JsonUtil.extractJSONObject(textInstructionsFileName)
											.getJSONObject("instruction_slide_text");

			JSONArray jsonTextArray = jsonInstructions.getJSONArray(exerciseInstructionIdentifier);
			texts = new String[jsonTextArray.length()];

			for (int i = 0; i < texts.length; i++) {
				texts[i] = jsonTextArray.getString(i);
			}

		} catch (Exception exception){

			if (ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error retrieving workout instructions of exercise " + exerciseInstructionIdentifier);
			}

			Log.e(getClass().getName().toString() + "#getTextInstructions", "Error reading in exercise instruction text.", exception);
			// Null is the failure signal that every caller checks.
			texts = null;
		}

		return texts;
	}

	/**
	 * Call-back function for <i>Next</i> button on the workout instruction screen.
	 *
	 * Causes animation to slide in to the left and reveal "next" instruction view.
	 */
	public void nextFrame(View view) {

		if(this.getSlideInstructionText() == null){
			Log.e(getClass().getName().toString() + "#nextFrame",
							"Text could not be displayed because the text instructions were not properly instantiated.");
			return;
		}

		// The current slide is redrawn before the index advances; the new slide's text is drawn in
		// onAnimationEnd, while the view is off-screen.
		this.instantiateSlideText();

		// Wraps around; with 3 slides, index 2 + 1 gives (3 + 3) % 3 = 0.
		this.setCurrentSlideIndex(this.getCurrentSlideIndex() + 1);

		final TextView instructionText = (TextView) findViewById(R.id.instruction_text);

		Animation slideOutLeftAnim = AnimationUtils.loadAnimation(this,
						R.anim.slide_out_left_completely);

		final Animation slideInR2LCompletelyAnim =
						AnimationUtils.loadAnimation(WorkoutInstructionActivity.this,
										R.anim.slide_in_right_completely);
		// The listener chains the two animations so the text swap and the slide-in happen only
		// after the slide-out has finished.
		slideOutLeftAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				instantiateSlideText();

				instructionText.startAnimation(slideInR2LCompletelyAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		instructionText.startAnimation(slideOutLeftAnim);

	}

	/**
	 * Call-back function for <i>Previous</i> button on the workout instruction screen.
	 *
	 * Causes animation to slide in to the right and reveal "previous" instruction view.
	 */
	public void previousFrame(View view) {

		if(this.getSlideInstructionText() == null){
			Log.e(getClass().getName().toString() + "#previousFrame",
							"Text could not be displayed because the text instructions were not properly instantiated.");
			return;
		}

		// Going back from the first slide wraps to the last; with 3 slides, (−1 + 3) % 3 = 2.
		this.setCurrentSlideIndex(this.getCurrentSlideIndex() - 1);

		final TextView instructionText = (TextView) findViewById(R.id.instruction_text);

		Animation slideOutRightAnim = AnimationUtils.loadAnimation(this,
						R.anim.slide_out_right_completely);

		final Animation slideInL2RCompletelyAnim =
						AnimationUtils.loadAnimation(WorkoutInstructionActivity.this,
								R.anim.slide_in_left_completely);
		slideOutRightAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				instantiateSlideText();

				instructionText.startAnimation(slideInL2RCompletelyAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		instructionText.startAnimation(slideOutRightAnim);
	}

	/**
	 * Closes the screen with a slide-out-to-bottom transition
	 */
	@Override
	public void finish() {
		super.finish();
		// Because this override wraps finish, close() and any other caller get the same
		// transition. The 0 means no enter animation for the screen revealed underneath.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	/**
	 * Call-back function for <i>Close</i> button on the workout instruction screen.
	 *
	 * Closes this activity.
	 */
	public void close(View view) {
		this.finish();
	}

	public String[] getSlideInstructionText() {
		return slideInstructionText;
	}

	public void setSlideInstructionText(String[] slideInstructionText) {
		this.slideInstructionText = slideInstructionText;
	}

	public int getCurrentSlideIndex() {
		return currentSlideIndex;
	}

	public void setCurrentSlideIndex(int currentSlideIndex) {
		// Adding the length before % keeps the result non-negative, since Java's % takes the sign
		// of the dividend; this works for inputs down to −length. It needs a non-null array with
		// at least one slide.
		this.currentSlideIndex = (currentSlideIndex + this.getSlideInstructionText().length) % this.getSlideInstructionText().length;
	}

	public TextView getInstructionTextView() {
		return instructionTextView;
	}

	public void setInstructionTextView(TextView instructionTextView) {
		this.instructionTextView = instructionTextView;
	}

	public TextView getSlideStatusTextView() {
		return slideStatusTextView;
	}

	public void setSlideStatusTextView(TextView slideStatusTextView) {
		this.slideStatusTextView = slideStatusTextView;
	}

	public int getInstructionTextSize() {
		return instructionTextSize;
	}

	public void setInstructionTextSize(int instructionTextSize) {
		this.instructionTextSize = instructionTextSize;
	}
}
