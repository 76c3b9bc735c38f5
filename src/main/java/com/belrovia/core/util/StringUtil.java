/*
 * Builds the text prompt shown for an exercise and sets a TextView's text with a size scaled to
 * the device's screen-size class.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.model.exercise.Exercise;

/**
 * A class responsible for managing the textual parts of the app, dealing primarily with either a timed/counted workout.
 */
public class StringUtil {

	/**
	 * Picks one of four strings: demonstration or execution, each crossed with "timed" or any
	 * other type. Timed exercises show getHold(), and all other types show getReps(). For example,
	 * a timed exercise with hold 30 outside demonstration becomes "<execution timed prefix> 30
	 * <execution timed suffix>".
	 */
	public static String getWorkoutPrompt(boolean demonstration, Exercise exercise, Context context){
		String message = "";
		if (demonstration)
		{
			String demoPrefix = context.getResources().getString(R.string.demonstration_exercise_prompt_prefix);
			if (exercise.getType().equals("timed"))
			{
				message= demoPrefix + " " + exercise.getHold() + " " + context.getResources().getString(R.string.demonstration_exercise_suffix_prompt_timed);
			}
			else //counted
			{
				message= demoPrefix + " " + exercise.getReps() + " " + context.getResources().getString(R.string.exercise_suffix_prompt_counted);
			}
		}
		else
		{
			if(exercise.getType().equals("timed"))
			{
				message  = context.getResources().getString(R.string.execution_exercise_prefix_prompt_timed) + " " + exercise.getHold() + " " + context.getResources().getString(R.string.execution_exercise_suffix_prompt_timed);
			}
			else //counted
			{
				message= context.getResources().getString(R.string.execution_exercise_prefix_prompt_counted) + " " + exercise.getReps() + " " + context.getResources().getString(R.string.exercise_suffix_prompt_counted);
			}
		}
		
		return message;
	}

	public static void setTextAndFontSize(String str, int textSize, TextView textView)
	{
		float textScaleFactor=1;
		// Masking screenLayout keeps only the screen-size bits, so the comparisons below ignore
		// the other layout flags.
		int screenSize=ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK;
		
		// Large screens scale the text by 1.5 and extra-large screens by 2, while all others keep
		// the given size. For example, textSize 20 on a large screen is set as 30 scaled pixels.
		if (screenSize==Configuration.SCREENLAYOUT_SIZE_LARGE){
			textScaleFactor=1.5f;
		}
		else if (screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE){
			textScaleFactor=2;			
		}	
		textView.setTextSize(textSize * textScaleFactor);	
		textView.setText(str);
	}
}
