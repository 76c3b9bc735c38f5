/*
 * Plain bean for one exercise history entry: app name, workout name and a user id string. Every
 * field starts null and the setters accept any value.
 */
package com.belrovia.core.model;

public class UserExerciseHistory {
	
	private String appName;
	private String workoutName;
	private String facebookId;
	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getWorkoutName() {
		return workoutName;
	}
	public void setWorkoutName(String workoutName) {
		this.workoutName = workoutName;
	}
	public String getFacebookId() {
		return facebookId;
	}
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

}
