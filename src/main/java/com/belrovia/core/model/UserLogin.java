package com.belrovia.core.model;

/**
 * Plain bean with the Facebook id and app name sent to the backend; all fields start null.
 */
public class UserLogin {

	private String facebookId;
	private String appName;

	public String getFacebookId() {
		return facebookId;
	}
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}

}
