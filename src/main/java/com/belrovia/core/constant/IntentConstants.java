package com.belrovia.core.constant;

public class IntentConstants {
	/**
	 * Result of the Twitter authorization, passed between activities by its ordinal.
	 */
	public enum TWITTER_AUTHORIZATION_RESPONSE {
		SUCCESS,
		FAILURE
	}
}
