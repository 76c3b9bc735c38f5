/*
 * Holds label arrays for the workout capacity and location choices, plus private capacity,
 * selection and completion fields.
 */
package com.belrovia.core.model.workout;

public class Workout {
	public static final String[] workoutCapacityStrings={"UNDER 10 PUSHUPS","10 PUSHUPS","20 PUSHUPS","30+ PUSHUPS"};
	public static final String[]  workoutSelectionStrings = {"THE GYM","THE BEACH","THE YACHT"};
	private int workoutCapacity;
	private int workoutSelection;
	private boolean completed;
	
}
