package com.belrovia.core.model.workout;

import java.util.ArrayList;

/**
 * The workouts a user finished, as the stats service returns them.
 */
public class UserWorkoutHistory {

	private String userFBId;
	private ArrayList<WorkoutHistory> workoutHistory;

	public void setUserFBId(String userFBId) {
		this.userFBId = userFBId;
	}
	public ArrayList<WorkoutHistory> getWorkoutHistory() {
		return workoutHistory;
	}
	public void setWorkoutHistory(ArrayList<WorkoutHistory> workoutHistory) {
		this.workoutHistory = workoutHistory;
	}

}
