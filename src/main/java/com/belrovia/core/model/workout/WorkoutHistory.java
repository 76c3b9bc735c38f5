package com.belrovia.core.model.workout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One finished workout: its name and when it was completed.
 */
public class WorkoutHistory {

	private String workoutName;
	private Date workoutDate;

	public String getWorkoutName() {
		return workoutName;
	}
	public void setWorkoutName(String workoutName) {
		this.workoutName = workoutName;
	}
	public void setWorkoutDate(Date workoutDate) {
		this.workoutDate = workoutDate;
	}

	/**
	 * The completion time for display, for example "Mar 5, 2020 2:07 PM"; empty when the date is
	 * unknown.
	 */
	public String getTimeStampString() {
		if (workoutDate == null) {
			return "";
		}
		return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(workoutDate);
	}

}
