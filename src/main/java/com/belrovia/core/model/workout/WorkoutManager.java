/*
 * Loads a map of exercise definitions from a JSON asset at construction, then steps through a
 * workout given as a JSON array of entries. Each entry runs first as a demo and then as the real
 * exercise. startWorkout resets the position and starts the first demo. nextExercise and
 * previousExercise switch between demo and real using the demo flag in the shared
 * WorkoutStateManager, and have ExerciseManager run each step against the UI handler. Timings are
 * recomputed by rebuilding Exercise objects from the JSON on every call.
 */
package com.belrovia.core.model.workout;

import android.os.Handler;
import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.exercise.Exercise;
import com.belrovia.core.model.exercise.ExerciseBuilder;
import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.IOUtility;
import com.belrovia.core.util.SoundPoolPlayer;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutManager {
	private static WorkoutManager instance;
	/**
	 * Maps each exercise name to its model JSON; stays null if reading or parsing fails, in which
	 * case every lookup throws and extractExercise returns null.
	 */
	private JSONObject possibleExercises;
	private JSONArray currentWorkout;
	/**
	 * Stays the same across the demo and real phases of one entry; nextExercise moves it forward
	 * only when leaving a real phase.
	 */
	private int currentExerciseIndex=0;
	private Handler workoutUIImageHandler;
	private int workoutLevel;

	/**
	 * Failures are only logged, so the instance is still built and handed out.
	 */
	public WorkoutManager() {
		try {
			InputStream inputStream = WhiteLabelDirectory
					.getInstance().getFile(
							"other_assets/exercises.json");
			// Reads until the end of the stream, whatever available() says, and closes it.
			String jsonDefString = IOUtility.convertStreamToString(inputStream);
			this.possibleExercises = new JSONObject(jsonDefString);
		} 
        catch (IOException e) {
			Log.e(this.getClass().getName().toString()+"#WorkoutManager", "Error reading exercise file", e);
		} 
        catch (JSONException e) {
			Log.e(this.getClass().getName().toString()+"#WorkoutManager", "Error parsing JSON", e);
		}

	}

	/**
	 * The first call reads and parses the exercise file, so it pays the file cost.
	 */
	public static WorkoutManager getInstance() {
		if (instance == null) {
			instance = new WorkoutManager();
		}
		return instance;
	}

	/**
	 * The next getInstance builds a new manager and reads the exercise file again.
	 */
	public static void resetWorkoutManager() {
		instance = null;
	}
	
	public void startWorkout(JSONArray currentWorkout,Handler workoutUIImageHandler,int workoutLevel){
		this.currentWorkout = currentWorkout;
		this.currentExerciseIndex=0;
		this.workoutUIImageHandler = workoutUIImageHandler;
		this.workoutLevel = workoutLevel;
		Exercise currentExercise = extractExercise(currentExerciseIndex);
		
		// The flag is set before the demo starts so the first nextExercise call treats the current
		// phase as a demo.
		WorkoutStateManager.getInstance().setDemo(true);
		ExerciseManager.getInstance().startExerciseDemo(currentExercise,workoutUIImageHandler,workoutLevel);
		// Remaining time starts equal to the total, since no entry has run yet.
		int totalWorkoutMillis = determineTotalWorkoutMillis();
		WorkoutStateManager.getInstance().setTotalWorkoutMillis(totalWorkoutMillis);
		WorkoutStateManager.getInstance().setWorkoutMillisRemaining(totalWorkoutMillis);
	}
	
	/**
	 * Each entry must carry "count" (reps) and "interval" ints. Any exception, including an index
	 * past the end, is logged and turns into a null return.
	 */
	private Exercise extractExercise (int exerciseIndex){
		try {
			JSONObject rawExerciseJSON = currentWorkout.getJSONObject(exerciseIndex);
			int reps = rawExerciseJSON.getInt("count");
			int stretchLength = rawExerciseJSON.getInt("interval");
			String exerciseName = getExerciseName(rawExerciseJSON);
			JSONObject exerciseModel = getExerciseJson(exerciseName);
			return ExerciseBuilder.getInstance().buildExercise(exerciseName, exerciseModel, reps, stretchLength);
		}
		catch (Exception e){
			// The extra on-screen alert appears only when this build flag is set; the log line
			// below is always written.
			if (ApplicationSpecificConstants.ARSHADS_VERSION){
				DebugUtil.postAlertError("Error parsing exercise json of index:"+exerciseIndex+" in a workout file");
			}
			Log.e(this.getClass().getName().toString() + "#extractExercise","Error parsing exercise in workout file",e);
			return null;
		}
	}
	
	/**
	 * Sums every entry's full time. For example, entries of 30000, 45000 and 60000 ms give 135000.
	 */
	private int determineTotalWorkoutMillis() {
		
		int totalWorkoutMillis = 0;
		for (int i = 0; i < currentWorkout.length(); i++) {
			totalWorkoutMillis += extractExercise(i).getTotalExerciseTimeMillis();
		}
		return totalWorkoutMillis;
	}
	
	/**
	 * Starts at the current entry, so that entry counts in full even if part of it has run.
	 */
	private int determineRemainingWorkoutMillis() {
		int remainingWorkoutMillis = 0;
		for (int i = currentExerciseIndex; i < currentWorkout.length(); i++) {
			remainingWorkoutMillis += extractExercise(i).getTotalExerciseTimeMillis();
		}
		return remainingWorkoutMillis;
	}
	
	/**
	 * Reads the name from "exercise", or else from "exercises"; getString throws if neither key is
	 * present.
	 */
	private String getExerciseName(JSONObject rawExerciseJSON) throws JSONException {
		if (rawExerciseJSON.has("exercise")) {
			return rawExerciseJSON.getString("exercise");
		}
		else {
			return rawExerciseJSON.getString("exercises");
		}
	}
	
	private JSONObject getExerciseJson(String exerciseName) throws JSONException {
		return possibleExercises.getJSONObject(exerciseName);
	}
	
	/**
	 * Example with two entries: demo 0 goes to real 0 (index unchanged), and real 0 goes to demo 1
	 * (index becomes 1). From real 1 the index becomes 2, which reaches the length, so the
	 * completion message goes out instead.
	 */
	public void nextExercise(boolean silently) {
		//kill the current exercise
		ExerciseManager.getInstance().cancelExercise();
		
		if (WorkoutStateManager.getInstance().isDemo()){
			//The next exercise should be a real exercise. dont increment the exercise index
			if (!silently){
				SoundPoolPlayer.getInstance().playEndSound();
			}
		}
		else{
			//The next exercise should be a demo exercise. Increment the exercise index
			if (!silently){
				SoundPoolPlayer.getInstance().playBeginSound();
			}
			currentExerciseIndex++;
		}

		// After a demo, the index is unchanged and therefore still in range, so this branch is
		// reached only when leaving the last real phase.
		if (currentExerciseIndex>=currentWorkout.length()){
			// we have no more exercises
			sendCompletedWorkoutMessage();
		}
		else{
			//invert isDemo for the next exercise
			WorkoutStateManager.getInstance().setDemo(!WorkoutStateManager.getInstance().isDemo());
			Log.i("current index", currentExerciseIndex+ "");
			Exercise currentExercise = extractExercise(currentExerciseIndex);
			if (WorkoutStateManager.getInstance().isDemo()){
				// Remaining workout time is refreshed only when a demo starts, so it drops once
				// per entry rather than once per phase.
				WorkoutStateManager.getInstance().setWorkoutMillisRemaining(determineRemainingWorkoutMillis());
				ExerciseManager.getInstance().startExerciseDemo(currentExercise, workoutUIImageHandler, workoutLevel); 
			}
			else {
				ExerciseManager.getInstance().startExercise(currentExercise, workoutUIImageHandler);
			}
		}
	}
	
	/**
	 * Under one second into a phase, this steps back one phase. It lowers the index and replays
	 * nextExercise silently. For example, from real 2 the index goes to 1, then back to 2 with
	 * demo on, which gives demo 2. From demo 2 the index goes to 1 and demo is turned off, which
	 * gives real 1. Otherwise it restarts the current phase.
	 */
	public void previousExercise() {
		int totalExerciseTime = WorkoutStateManager.getInstance().getTotalExerciseMillis();
		int exerciseMillisRemaing = WorkoutStateManager.getInstance().getExerciseMillisRemaining();
		// Both values come from the shared state, so this is how far the running exercise has got.
		int timeElasped = totalExerciseTime - exerciseMillisRemaing;
		
		Log.i("time elasped", timeElasped + "");
		
		boolean isDemo = WorkoutStateManager.getInstance().isDemo();
		
		ExerciseManager.getInstance().cancelExercise();
			
		// The demo of the first entry is excluded, since stepping back from it would leave the
		// index at -1; that phase is restarted instead.
		if (timeElasped < 1000 && !(currentExerciseIndex == 0 && isDemo)) {
			currentExerciseIndex--;
			nextExercise(true);
		}
		else {
			Exercise currentExercise = extractExercise(currentExerciseIndex);
			if (isDemo){
				ExerciseManager.getInstance().startExerciseDemo(currentExercise, workoutUIImageHandler, workoutLevel);
			}
			else {
				ExerciseManager.getInstance().startExercise(currentExercise, workoutUIImageHandler);
			}
		}
	}
	
	private void sendCompletedWorkoutMessage() {
		// Code 3 signals the end of the workout; the handler must use the same code to recognise
		// it.
		this.workoutUIImageHandler.sendEmptyMessage(3);		
	}
	
	/**
	 * Replaces the array without resetting the index or the totals; startWorkout is what resets
	 * them.
	 */
	public void setCurrentWorkout(JSONArray currentWorkout) {
		this.currentWorkout = currentWorkout;
	}
	
	public void setWorkoutUIImageHandler(Handler handler) {
		this.workoutUIImageHandler = handler;
	}
}
