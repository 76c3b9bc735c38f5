/*
 * Posts a record that the user finished a workout to the update_user_workout endpoint off the main
 * thread, then reports the outcome to a RegisterWorkoutListener. doInBackground builds a JSON body
 * from the UserLogin and a timestamp taken from DateTimeUtil.currentTimeToGMT, and sends it
 * through the shared HttpConnection. onPostExecute sorts the returned ServiceResponse into success
 * or failure for the listener. The listener and UserLogin given to the constructor are
 * dereferenced without null checks, so both must be non-null.
 */
package com.belrovia.core.web.workout;

import android.content.Context;
import android.util.Log;

import com.belrovia.core.model.UserLogin;
import com.belrovia.core.util.DateTimeUtil;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.download.BasePower20AsyncTask;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWorkoutAsyncTask extends BasePower20AsyncTask<String, Integer, ServiceResponse> {

	private RegisterWorkoutListener mListener = null;
	private UserLogin mUserLogin = null;
	private Context mContext = null;

	private static final String JSON_PARAM_FB_ID = "facebook_id";
	private static final String JSON_PARAM_APP_NAME = "app_name";
	private static final String JSON_PARAM_COMPLETED_ON = "completed_on";

	/**
	 * Each onPostExecute call invokes exactly one of these two methods.
	 */
	public interface RegisterWorkoutListener {

		void onWorkoutTaskRegistered(ServiceResponse resopnse);

		void onWorkoutRegFailed(String msg);
	}

	public RegisterWorkoutAsyncTask(Context context, RegisterWorkoutListener listener, UserLogin userLogin) {
		mListener = listener;
		mUserLogin = userLogin;
		mContext = context;
	}

	@Override
	protected String buildUrl() {
		return getBaseUrl() + "update_user_workout";
	}

	@Override
	protected ServiceResponse doInBackground(String... params) {
		HttpConnection connection = HttpConnection.getInstance();
		final String url = buildUrl();
		final JSONObject data = new JSONObject();

		try {
			// A JSONException is only logged, so the request is still sent with whatever keys were
			// put before it.
			data.put(JSON_PARAM_FB_ID, mUserLogin.getFacebookId());
			data.put(JSON_PARAM_APP_NAME, mUserLogin.getAppName());
			data.put(JSON_PARAM_COMPLETED_ON, getCurrentDateString());
		} catch (JSONException e) {
			Log.e("RegisterWorkout", "error occured while logging in.");
		}

		Log.i("RegisterWorkout", " WOKROUT :: " + data.toString());
		return connection.sendPostRequestWithBody(url, data);
	}

	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" from DateTimeUtil.currentTimeToGMT(), for example "2020-03-05
	 * 14:07:09", rather than from the local time.
	 */
	private String getCurrentDateString() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String gmtDate = sdf.format(DateTimeUtil.currentTimeToGMT());
		Log.i("RegisterWorkout", "gmtDate :: " + gmtDate);
		return gmtDate;
	}

	@Override
	protected void onPostExecute(ServiceResponse result) {
		super.onPostExecute(result);
		Log.i("RegisterWorkout", "onPostExecute :: ");

		// A null result, or one with no JSON body, counts as failure whatever its code.
		if (result != null && result.getResponse() != null) {
			Log.i("RegisterWorkout", " service response :: " + result.getResponse().toString() + " " + result.getStatusMessage());

			// Codes 400 through 599, such as 404 or 503, count as failure; any other code with a
			// body, such as 200 or 302, goes to the success callback.
			if (result.getCode() >= 400 && result.getCode() <= 599) {
				mListener.onWorkoutRegFailed("Workout history registration failed :: " + result.getStatusMessage() + " " + result.getStatusCode());
			} else {
				mListener.onWorkoutTaskRegistered(result);
			}
		} else {
			mListener.onWorkoutRegFailed("failed to register user workout session");
		}
	}

	@Override
	public int getMaximumAttempts() {
		// The attempt limit this task reports to its base class.
		return 2;
	}
}
