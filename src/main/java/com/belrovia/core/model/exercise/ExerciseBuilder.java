package com.belrovia.core.model.exercise;

import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; getInstance is not synchronized, so first use is expected from one
 * thread.
 */
public class ExerciseBuilder {

	public static ExerciseBuilder instance;
	public static ExerciseBuilder getInstance() {
		if(instance==null)
			instance = new ExerciseBuilder();
		return instance;
	}
	/**
	 * Builds a structured exercise based off a specific exercise tag, along 
	 * with user specific information like selected reps and stretch length.
	 * 
	 * @param exerciseId
	 * @param json
	 * @param reps
	 * @param stretchLength
	 * @return the built exercise, or null if the json could not be read
	 */
	public Exercise buildExercise(String exerciseId, JSONObject json, int reps,
			int stretchLength) {
		try {
			Exercise exercise = new Exercise();
			exercise.setId(exerciseId);
			exercise.setExerciseTitle(extractExerciseTitle(exerciseId)); 
			exercise.setPosition(json.getString("position"));
			exercise.setType(json.getString("type"));
			exercise.setInstructionImage(json.getString("instructionImage"));
			
			int numCompletionAndPreparationImages = 0;
			int numberOfAnimationReps = 0;
			
			// Timed exercises get a fixed 500 ms frame rate and fill the stretch time; rep
			// exercises keep the frame count and stretch the interval instead.
			if(json.getString("type").equals("timed")){
				
				int numPrepImages = json.has("preparationImages") ? json.getJSONArray("preparationImages").length() : 0;
				int numCompletionImages = json.has("completionImages") ? json.getJSONArray("completionImages").length() : 0;
				numCompletionAndPreparationImages = numPrepImages + numCompletionImages;
	
				// Default video frame rate of 500ms, which works out to 2fps
				int timedAnimationInterval = 500;
				
				// Stretch length is in seconds, calculate how many frames fit into it
				// (stretchLength(seconds) * 1000ms/second) / 500ms/frame) = # of frames
				int numberOfFrames = ((stretchLength * 1000) / timedAnimationInterval);
				// make sure we leave enough room for the complete frames
				numberOfAnimationReps = numberOfFrames - numCompletionAndPreparationImages;
				// For timed type, a stretch of 20 s with 2 preparation and 2 completion images
				// gives 40 frames, 36 of them demonstration frames.
				exercise.setImageInterval(timedAnimationInterval); 
				exercise.setHold(stretchLength);
			} else // Exercise must be rep type
			{
				// Throws JSONException when demonstrationImages is missing, so rep exercises
				// require it and the builder returns null.
				int numDemonstrationImages = json.getJSONArray("demonstrationImages").length();
				
				// The demonstration images are played once per requested rep
				numberOfAnimationReps = reps * numDemonstrationImages;
				
				// Spreads the stretch length over the total number of animation frames
				int repAnimationInterval = (stretchLength * 1000) / numberOfAnimationReps;
				// Integer division: 30 s over 3 reps of 4 images gives 30000/12 = 2500 ms; zero
				// reps or an empty image array divides by zero and throws ArithmeticException,
				// which is not caught here.
				exercise.setImageInterval(repAnimationInterval); 
				exercise.setReps(reps);
			} 
			
			// Collects all animation images for the exercise
			ArrayList<String> imagesSequence = new ArrayList<String>();
	
			// 1. Start with the preparation images (if has any)
			if(json.has("preparationImages"))
			{
				// Prepration images come first
				for(int i=0; i<json.getJSONArray("preparationImages").length(); i++)
				{
					imagesSequence.add(json.getJSONArray("preparationImages").getString(i));
				}			
			} 
	
			// 2. Continue using images to get our total animations
			int numDemonstrationImages = json.getJSONArray("demonstrationImages").length();
	
			// Cycles through the demonstration images in order; a negative count adds nothing.
			for (int repCount = 0; repCount < numberOfAnimationReps; repCount++) {
				imagesSequence.add(json.getJSONArray("demonstrationImages").getString(
						repCount % numDemonstrationImages)); // original exercise animation
			}
	
			// 3. Add completion images 
			if(json.has("completionImages"))
			{
				for(int i=0; i<json.getJSONArray("completionImages").length(); i++)
				{
					imagesSequence.add(json.getJSONArray("completionImages").getString(i));
				}
			}
	
			exercise.setImageSequence(imagesSequence);
	
			return exercise;
		} catch (JSONException e) {
			if(ApplicationSpecificConstants.ARSHADS_VERSION)
			{	
				DebugUtil.postAlertError("Error building exercise:"+exerciseId);
			}
			Log.e(this.getClass().toString() + "buildExercise","Error reading exercise json",e);
			return null;
		}

	}
	
	/**
	 * Reads the title from the locale-specific titles file; returns null when the id or file is
	 * absent.
	 */
	private String extractExerciseTitle(String exerciseId)
	{	
		String filePath = "text_assets/" + LocaleUtil.getLanguageDirectoryName() + "/exercise_titles.json";
		JSONObject exerciseJSON = JsonUtil.extractJSONObject(filePath);
		try {
			return exerciseJSON.getString(exerciseId);
		} catch (Exception e) {
			if(ApplicationSpecificConstants.ARSHADS_VERSION)
			{	
				DebugUtil.postAlertError("Error extracting exercise title of exercise:"+exerciseId+" in the "+filePath+" file");
			}
			Log.e(this.getClass().getName().toString() + "#extractExerciseTitle", "Error extracting exercise title", e);
			return null;
		}
	}
}
