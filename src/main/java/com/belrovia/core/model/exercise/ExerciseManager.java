/*
 * Singleton that plays the current exercise's animation. startExercise or startExerciseDemo stores
 * the exercise and the UI Handler, resets the image index and starts an ExerciseTimer. The timer's
 * ticks call back into nextAnimationImage, sendFlashTextNotification and updateWorkoutSpinner.
 * Each UI update is a Message to the stored Handler: what 1 carries image data in a Bundle, and
 * what 6 carries a string resource id. A start method must run before pause, resume, cancel or the
 * flash notification, since those use fields a start sets.
 */
package com.belrovia.core.model.exercise;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.StringUtil;

public class ExerciseManager {

	/**
	 * Created on the first getInstance call; resetExerciseManager sets it back to null so the next
	 * call builds a fresh manager.
	 */
	public static ExerciseManager instance;

	public static ExerciseManager getInstance() {

		if(instance == null){
			instance = new ExerciseManager();
		}
		return instance;
	}
	
	/**
	 * Position in the image sequence; each start method resets it to 0 and only nextAnimationImage
	 * moves it forward.
	 */
	private int currentImageIndex = 0;
	private Exercise currentExercise;
	public ExerciseTimer currentExerciseTimer;
	
	private Handler workoutUIImageHandler;
	
	
	public void nextAnimationImage()
	{
		try {
			// The index moves before the lookup, because the start methods already sent image 0.
			// Past the end of the list, get throws, the error is logged and no message is sent.
			currentImageIndex++;
			Message msg = new Message();
			msg.what=1;
			Bundle bundle = new Bundle();
			bundle.putString("IMAGE_FILE_NAME",getCurrentExercise().getImageSequence().get(currentImageIndex));
			msg.setData(bundle);
			workoutUIImageHandler.sendMessage(msg);
		} catch (Exception e) {	
			Log.e(this.getClass().getName().toString() + "#nextAnimationImage", "Error queueing next animation frame.",e);
		}
	}
	
	public void nextBackgroundImages(boolean demo)
	{
		try {
			
			Message msg = new Message();
			msg.what=1;
			Bundle bundle = new Bundle();
			// Sends the image at the current index without advancing, along with the background
			// position and the prompt text.
			bundle.putString("IMAGE_FILE_NAME",getCurrentExercise().getImageSequence().get(currentImageIndex));
			bundle.putString("BACKGROUND_POSITION", getCurrentExercise().getPosition()); 
			bundle.putString("EXERCISE_PROMPT",StringUtil.getWorkoutPrompt(demo, getCurrentExercise(), ContextUtil.getApplicationContext()));
			msg.setData(bundle);
			workoutUIImageHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.e(this.getClass().getName().toString() + "#nextBackgroundImages", "Error getting next background image",e);
		}	
	}
	
	public void updateWorkoutSpinner(long millisLeft, long totalMillis){
		// Both values are narrowed to int before they are stored.
		WorkoutStateManager.getInstance().setExerciseMillisRemaining((int)millisLeft);
		WorkoutStateManager.getInstance().setTotalExerciseMillis((int)totalMillis);
	}

	public void startExercise(Exercise exercise, Handler handler)
	{
		try {
			workoutUIImageHandler = handler;
			currentImageIndex = 0;
			currentExercise = exercise;
			// The run time is interval times image count, for example 500 ms × 64 images = 32000
			// ms, with 60 ms ticks. create must come before resume: it stores the time as paused
			// time, and resume only starts a timer that is paused. A zero length makes create call
			// onFinish at once.
			currentExerciseTimer =  new ExerciseTimer(currentExercise.getImageInterval() * currentExercise.getImageSequence().size(),60L);
			currentExerciseTimer.create();
			currentExerciseTimer.resume();

			nextBackgroundImages(false);
		} catch (Exception e) {
			Log.e(this.getClass().getName().toString() + "#startExercise", "Error starting exercise.",e);
		}
	}
	
	/**
	 * Unlike startExercise, this has no try block, so errors reach the caller.
	 */
	public void startExerciseDemo(Exercise exercise, Handler handler, int type){
		workoutUIImageHandler = handler;
		currentImageIndex = 0;
		currentExercise = exercise;
		currentExerciseTimer = new ExerciseTimer(getDemoTime(type), 60L);
		currentExerciseTimer.create();
		currentExerciseTimer.resume();

		nextBackgroundImages(true);
	}
	
	public void sendFlashTextNotification(){
		int resourceId = R.string.go_flash;

		// In demo mode the flash shows the get-ready text instead of go.
		if(WorkoutStateManager.getInstance().isDemo())
			resourceId = R.string.get_ready_flash;

		Message msg = new Message();
		msg.what=6;
		Bundle bundle = new Bundle();
		bundle.putInt("STRING_RESOURCE_ID",resourceId);
		msg.setData(bundle);
		workoutUIImageHandler.sendMessage(msg);
	}
	
	public boolean isPaused() {
		// Reports false before any exercise has started.
		return (currentExerciseTimer != null) ? currentExerciseTimer.isPaused() : false;		
	}

	public void pauseExercise() {
		currentExerciseTimer.pause();			
	}

	public void resumeExercise() {
		currentExerciseTimer.resume();					
	}
	
	public void cancelExercise()
	{
		currentExerciseTimer.cancel();
	}
	
	public static void resetExerciseManager()
	{
		instance = null;
	}
	
	public Exercise getCurrentExercise() {
		return currentExercise;
	}
	
	// Demo length in milliseconds for each variation type
	public int getDemoTime(int type){
		// Type 2, for example, gives 12000 ms. Any type other than 0 to 3 gives 0, which makes the
		// timer's create call onFinish right away.
		switch(type){
		case 0:
			return 15000;
		case 1:
			return 15000;
		case 2:
			return 12000;
		case 3:
			return 10000;
			default:
				return 0;
		}
	}
}
