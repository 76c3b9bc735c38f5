/*
 * Fetches the user's completed workouts for the last 30 days from the get_user_stats endpoint off
 * the main thread, and hands a parsed UserWorkoutHistory to a WorkoutHistoryListener.
 * doInBackground posts the user id and the day count through the shared HttpConnection.
 * onPostExecute either reports a failure message or passes the response through
 * parseWorkoutHistory. parseWorkoutHistory turns each workout_details entry into a WorkoutHistory
 * with a name and a completion date parsed as UTC. Parsing is lenient: a missing array gives an
 * empty list, and an unreadable date gives a null date rather than a failure callback.
 */
package com.belrovia.core.web.workout;

import android.content.Context;
import android.util.Log;

import com.belrovia.core.model.UserLogin;
import com.belrovia.core.model.workout.UserWorkoutHistory;
import com.belrovia.core.model.workout.WorkoutHistory;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.download.BasePower20AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutHistoryAsyncTask extends BasePower20AsyncTask<String, Integer, ServiceResponse> {

	private WorkoutHistoryListener mListener = null;
	private UserLogin mUserLogin = null;
	private Context mContext = null;

	private static final String JSON_PARAM_FB_ID = "facebook_id";
	private static final String JSON_PARAM_WORKOUT_DAYS = "time_period";
	/**
	 * Sent under the time_period key as the number of days of history to ask for.
	 */
	private static final int NUM_DAYS = 30;

	private static final String WORKOUT_DETAILS = "workout_details";
	private static final String WORKOUT_NAME = "workout_name";
	private static final String COMPLETED_ON = "completed_on";

	/**
	 * Each onPostExecute call invokes exactly one of these two methods.
	 */
	public interface WorkoutHistoryListener {

		void onWorkoutFetchCompleted(UserWorkoutHistory history);

		void onWorkoutFetchFailed(String msg);
	}

	public WorkoutHistoryAsyncTask(Context context, WorkoutHistoryListener listener, UserLogin userLogin) {
		mListener = listener;
		mUserLogin = userLogin;
		mContext = context;
	}

	@Override
	protected String buildUrl() {
		return getBaseUrl() + "get_user_stats";
	}

	@Override
	protected ServiceResponse doInBackground(String... params) {
		HttpConnection connection = HttpConnection.getInstance();
		final String url = buildUrl();
		final JSONObject data = new JSONObject();

		try {
			data.put(JSON_PARAM_FB_ID, mUserLogin.getFacebookId());
			// A JSONException here is only logged, and the request is still sent with the keys put
			// so far.
			data.put(JSON_PARAM_WORKOUT_DAYS, NUM_DAYS);
		} catch (JSONException e) {
			Log.e("WorkoutHistory", "error occured while logging in.");
		}

		Log.i("WorkoutHistory", " WOKROUT HISTORY:: " + data.toString());
		return connection.sendPostRequestWithBody(url, data);
	}

	@Override
	protected void onPostExecute(ServiceResponse result) {
		super.onPostExecute(result);
		Log.i("WorkoutHistory", "onPostExecute :: ");

		// A null result, or one with no JSON body, counts as failure whatever its code.
		if (result != null && result.getResponse() != null) {
			Log.i("WorkoutHistory", "Response :: " + result.getResponse().toString() + " " + result.getStatusMessage());

			// Codes 400 through 599 fail. Any other code, such as 200, reaches the parser, which
			// returns non-null here because this branch has already excluded a null result.
			if (result.getCode() >= 400 && result.getCode() <= 599) {
				mListener.onWorkoutFetchFailed("Workout history fetch failed :: " + result.getStatusMessage() + " " + result.getStatusCode());
			} else {
				mListener.onWorkoutFetchCompleted(parseWorkoutHistory(result));
			}
		} else {
			mListener.onWorkoutFetchFailed("Failed to fetch user workout history");
		}
	}

	/**
	 * Returns null only for a null result; otherwise always returns a history whose list may be
	 * empty.
	 */
	private UserWorkoutHistory parseWorkoutHistory(ServiceResponse result) {
		if (result == null) {
			Log.e("WorkoutHistory", " service reponse was null ::");
			return null;
		}

		UserWorkoutHistory history = new UserWorkoutHistory();
		final ArrayList<WorkoutHistory> workoutHistories = new ArrayList<WorkoutHistory>();
		final JSONObject responseObject = result.getResponse();
		Log.i("workouthstory", "response onject :: " + responseObject.toString());
		// optString yields an empty string when the id key is absent.
		history.setUserFBId(responseObject.optString(JSON_PARAM_FB_ID));

		try {
			// If this throws, or a later get(i) throws, the catch keeps the entries already added
			// and drops the rest.
			final JSONArray workouts = responseObject.getJSONArray(WORKOUT_DETAILS);
			final int total = workouts.length();
			Log.i("WorkoutHistory", "num of history :: " + total);

			for (int i = 0; i < total; i++) {
				final WorkoutHistory wHistory = new WorkoutHistory();
				// Each array element is cast to JSONObject; a missing workout_name becomes an
				// empty string.
				wHistory.setWorkoutName(((JSONObject) workouts.get(i)).optString(WORKOUT_NAME));
				// A missing completed_on becomes an empty string, which getDate cannot parse, so
				// the entry gets a null date.
				wHistory.setWorkoutDate(getDate(((JSONObject) workouts.get(i)).optString(COMPLETED_ON)));
				workoutHistories.add(wHistory);
			}
		} catch (JSONException e) {
			Log.e("WorkoutHistoryAsyncTask", "failed to parse workout history");
		}

		// Set even after a parse error, so callers see a list and never null.
		history.setWorkoutHistory(workoutHistories);
		Log.i("WorkoutHistory", "num of history :: " + history.getWorkoutHistory().size());

		return history;
	}

	/**
	 * Expects a UTC timestamp such as "2020-03-05T14:07:09Z". Returns null on a parse failure.
	 */
	private Date getDate(String date) {
		// The quoted 'Z' is matched as a literal letter, not read as a zone. The UTC setting on
		// the next line is therefore what fixes the instant; without it, the time would be taken
		// as device-local.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = null;

		try {
			date2 = df.parse(date);
		} catch (ParseException pe) {
			Log.e("WorkoutHistory", "Unable to parse date with given formatter, please check");
		}

		return date2;
	}

	@Override
	public int getMaximumAttempts() {
		// The attempt limit this task reports to its base class.
		return 2;
	}
}
