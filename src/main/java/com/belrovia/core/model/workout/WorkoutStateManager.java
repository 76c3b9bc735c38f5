/*
 * Holds shared timing numbers for the running exercise and the whole workout, plus the flag that
 * says whether the current phase is a demo, in one lazily created instance that is never reset.
 */
package com.belrovia.core.model.workout;

import android.util.Log;

public class WorkoutStateManager {
	private static WorkoutStateManager instance;
	/**
	 * All four counters start at 1 rather than 0 until a setter replaces them.
	 */
	private int exerciseMillisRemaining=1;
	private int totalExerciseMillis=1;
	private int totalWorkoutMillis=1;
	private int workoutMillisRemaining=1;
    private boolean demo;
	
	public int getExerciseMillisRemaining() {
		return exerciseMillisRemaining;
	}
	public void setExerciseMillisRemaining(int exerciseMillisRemaining) {
		this.exerciseMillisRemaining = exerciseMillisRemaining;
	}
	public int getTotalExerciseMillis() {
		return totalExerciseMillis;
	}
	public void setTotalExerciseMillis(int totalExerciseMillis) {
		this.totalExerciseMillis = totalExerciseMillis;
	}
	/**
	 * No reset method exists here, so values remain from the previous workout until they are set
	 * again.
	 */
	public static WorkoutStateManager getInstance() {
		if(instance == null){
			instance = new WorkoutStateManager();
		}
		return instance;
	}
	public int getTotalWorkoutMillis() {
		return totalWorkoutMillis;
	}
	public void setTotalWorkoutMillis(int totalWorkoutMillis) {
		this.totalWorkoutMillis = totalWorkoutMillis;
	}
	public int getWorkoutMillisRemaining() {
		return workoutMillisRemaining;
	}
	
	public void setWorkoutMillisRemaining(int workoutMillisRemaining) {
		// Every update is logged at error level, showing the new remaining time against the stored
		// total.
		Log.e("Workout millis remaining", workoutMillisRemaining + " / " + totalWorkoutMillis);
		this.workoutMillisRemaining = workoutMillisRemaining;
	}
    public boolean isDemo() {
        return demo;
    }
    public void setDemo(boolean demo) {
        this.demo = demo;
    }
}
