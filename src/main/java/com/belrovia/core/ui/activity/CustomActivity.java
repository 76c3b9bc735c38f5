/*
 * Base activity for the app's screens: it hides the title bar, locks landscape orientation, and
 * registers itself with ContextUtil and SoundPoolPlayer so shared helpers can reach it. onResume
 * repeats the orientation request and the ContextUtil registration, so the most recently resumed
 * screen is the one recorded.
 */
package com.belrovia.core.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.SoundPoolPlayer;

public class CustomActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before content is set, which subclasses do after calling
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // SDK 9 and later get sensor landscape, which allows both landscape directions; older versions
    // get fixed landscape.
    if(Build.VERSION.SDK_INT > 8) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    ContextUtil.setApplicationContext(getApplicationContext());
    SoundPoolPlayer.specifyActivity(this);
    ContextUtil.setActivity(this);
  }
  
  @Override
  public void onResume() {
    super.onResume();

    String mAppId = ApplicationSpecificConstants.FACEBOOK_APP_ID;
    if (mAppId != null && !mAppId.equals("")) {
   
    }
    
  	DebugUtil.logHeap();
	ContextUtil.setActivity(this);
    if(Build.VERSION.SDK_INT > 8) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }
}
