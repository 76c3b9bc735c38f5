/*
 * Sends the app name as a JSON body in a POST to the base URL's get_app_mira_switch endpoint on a
 * background thread, then reports one boolean to the listener in onPostExecute. A null result, a
 * null response body or a code from 400 to 599 is reported as false. Otherwise the mira_api_switch
 * field of the response body is passed on. Each of the three branches calls the listener once.
 */
package com.belrovia.core.mira;

import android.content.Context;
import android.util.Log;

import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.download.BasePower20AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MiraFetchStatusAsyncTask extends BasePower20AsyncTask<String, Integer, ServiceResponse>
{
	/**
	 * Receives the fetched switch value; false also stands for any failed or error response.
	 */
	public interface MiraStatusListener
	{
		void onMiraStatusFetch(boolean status);
	}

	private MiraStatusListener mListener;
	private Context mContext;
	private String mAppName;

	private static final String JSON_PARAM_MIRA_SWITCH = "mira_api_switch";
	private static final String JSON_PARAM_APP_NAME = "app_name";

	public MiraFetchStatusAsyncTask(Context context, MiraStatusListener listener, String appName)
	{
		super();
		mListener = listener;
		mContext = context;
		mAppName = appName;
	}

	@Override
	protected String buildUrl()
	{
		Log.i("MiraFetchStatus", "Url is :: " + getBaseUrl() + "get_app_mira_switch");
		return getBaseUrl() + "get_app_mira_switch";
	}

	@Override
	protected ServiceResponse doInBackground(String... params)
	{
		JSONObject loginObject = new JSONObject();
		try
		{
			// If this put throws, the error is logged and the request still goes out with an empty
			// JSON object.
			loginObject.put(JSON_PARAM_APP_NAME, mAppName);
		}
		catch (JSONException e)
		{
			Log.e("MiraFetchStatus", "error occured while logging in.");
		}

		Log.i("MiraFetchStatus", " MiraFetchStatus :: " + loginObject.toString());
		// buildUrl is called again here, so the URL is logged each time the request runs.
		return HttpConnection.getInstance().sendPostRequestWithBody(buildUrl(), loginObject);
	}

	@Override
	protected void onPostExecute(ServiceResponse result)
	{
		super.onPostExecute(result);
		Log.i("MiraFetchStatus", "onPostExecute :: ");
		if (result != null && result.getResponse() != null)
		{
			Log.i("MiraFetchStatus",
					"MiraFetchStatus :: " + result.getStatusCode() + " " + result.getStatusMessage() + " " + result.getResponse().toString());
			// A 4xx or 5xx code counts as off even when the server sent a body.
			if (result.getCode() >= 400 && result.getCode() <= 599)
			{
				mListener.onMiraStatusFetch(false);
			}
			else
			{
				JSONObject response = result.getResponse();
				// optBoolean gives false when the key is missing, so a success reply without the
				// field also turns the switch off.
				boolean status = response.optBoolean(JSON_PARAM_MIRA_SWITCH);
				Log.i("MiraFetchStatus", "Fetched mira switch status :: " + status);
				mListener.onMiraStatusFetch(status);
			}
		}
		else
		{
			Log.i("MiraFetchStatus", "failed to fetch mira switch status, reverting to false state");
			mListener.onMiraStatusFetch(false);
		}
	}

	@Override
	public int getMaximumAttempts()
	{
		return 0;
	}

}
