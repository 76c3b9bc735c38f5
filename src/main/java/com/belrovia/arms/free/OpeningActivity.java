/*
 * Entry activity for the free arms build. On creation it writes this build's settings into the
 * static fields of ApplicationSpecificConstants, then starts SplashActivity and closes itself.
 */
package com.belrovia.arms.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.ui.activity.SplashActivity;

public class OpeningActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These assignments run before proceedToSplashScreen, so the values are already set when
		// SplashActivity starts.
		ApplicationSpecificConstants.PRODUCTION = true;
		ApplicationSpecificConstants.APPLICATION_NAME = "arms";
		ApplicationSpecificConstants.PACKAGE_NAME = "com.belrovia.arms.free";
		ApplicationSpecificConstants.PAID_PACKAGE_NAME = "com.belrovia.arms";
		ApplicationSpecificConstants.FREE_APPLICATION = true;
		ApplicationSpecificConstants.ARSHADS_VERSION = false;
		ApplicationSpecificConstants.FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
		
		proceedToSplashScreen();
	}
	
	private void proceedToSplashScreen() {
		Intent splashIntent = new Intent(this, SplashActivity.class);
    	startActivity(splashIntent);
    	// Finishing removes this activity from the back stack, so pressing back from the splash
    	// screen does not return here.
    	finish();
	}

}
