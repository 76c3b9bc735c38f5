/*
 * Carries four Facebook profile values between other code through setters and getters; no value is
 * checked, trimmed or formatted, so a null or empty string passes through unchanged.
 */
package com.belrovia.core.model;

/**
 * Plain bean with the Facebook user's details; all fields start null.
 */
public class FacebookUser {

	private String email;
	private String name;
	private String profilePicUrl;
	private String uid;

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = profilePicUrl;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

}
