/*
 * Holds the data for one selectable workout: image file names for its selected and unselected
 * states, lock state, completion count, title, level, capacity, and demo and execution
 * backgrounds. The getters and setters store and return values without checks.
 */
package com.belrovia.core.model.workout;

public class WorkoutSelection {

	/**
	 * Until a setter runs, each string is null, each int is 0 and each boolean is false.
	 */
	private String selectedImageFileName;
	private String unselectedImageFileName;
	private boolean isLocked;
	private int completionCount;
	private String workoutTitle;
	/**
	 * The demo and execution phases each have a normal and a zoomed background, stored as four
	 * separate strings.
	 */
	private String demoBackground;
	private String demoBackgroundZoomed;
	private String executionBackground;
	private String executionBackgroundZoomed;
	/**
	 * Capacity is kept both as a number and as display text; nothing here keeps the two in step.
	 */
	private int capacity;
	private String capacityText;
	private int workoutLevel;
	/**
	 * The promo flag is stored apart from the lock state and does not change it.
	 */
	private boolean promoSelection;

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

	public int getWorkoutLevel() {
		return workoutLevel;
	}

	public void setWorkoutLevel(int workoutLevel) {
		this.workoutLevel = workoutLevel;
	}

	public String getWorkoutTitle() {
		return workoutTitle;
	}

	public void setWorkoutTitle(String workoutTitle) {
		this.workoutTitle = workoutTitle;
	}

	public String getDemoBackground() {
		return demoBackground;
	}

	public void setDemoBackground(String demoBackground) {
		this.demoBackground = demoBackground;
	}

	public String getDemoBackgroundZoomed() {
		return demoBackgroundZoomed;
	}

	public void setDemoBackgroundZoomed(String demoBackgroundZoomed) {
		this.demoBackgroundZoomed = demoBackgroundZoomed;
	}

	public String getExecutionBackground() {
		return executionBackground;
	}

	public void setExecutionBackground(String executionBackground) {
		this.executionBackground = executionBackground;
	}

	public String getExecutionBackgroundZoomed() {
		return executionBackgroundZoomed;
	}

	public void setExecutionBackgroundZoomed(String executionBackgroundZoomed) {
		this.executionBackgroundZoomed = executionBackgroundZoomed;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public String getCapacityText() {
		return capacityText;
	}

	public void setCapacityText(String capacityText) {
		this.capacityText = capacityText;
	}

	public boolean isPromoSelection() {
		return promoSelection;
	}

	public void setPromoSelection(boolean promoSelection) {
		this.promoSelection = promoSelection;
	}
}
