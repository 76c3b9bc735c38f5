/*
 * Holds the fields for one workout icon: file names for its selected and unselected images, lock
 * state, completion count, title and level. The getters and setters pass values through unchanged.
 */
package com.belrovia.core.model.workout;

public class WorkoutSelectionIcon {
	/**
	 * Until set, strings are null, counts and levels are 0, and the lock is false.
	 */
	private String selectedImageFileName;
	private String unselectedImageFileName;
	private boolean isLocked;
	private int completionCount;
	private String workoutTitle;
	private int workoutLevel;

	public String getSelectedImageFileName() {
		return selectedImageFileName;
	}

	public void setSelectedImageFileName(String selectedImageFileName) {
		this.selectedImageFileName = selectedImageFileName;
	}

	public String getUnselectedImageFileName() {
		return unselectedImageFileName;
	}

	public void setUnselectedImageFileName(String unselectedImageFileName) {
		this.unselectedImageFileName = unselectedImageFileName;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public int getCompletionCount() {
		return completionCount;
	}

	public void setCompletionCount(int completionCount) {
		this.completionCount = completionCount;
	}

	public String getWorkoutTitle() {
		return workoutTitle;
	}

	public void setWorkoutTitle(String workoutTitle) {
		this.workoutTitle = workoutTitle;
	}

	public int getWorkoutLevel() {
		return workoutLevel;
	}

	public void setWorkoutLevel(int workoutLevel) {
		this.workoutLevel = workoutLevel;
	}
}
