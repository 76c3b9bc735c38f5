/*
 * Sends a single login-creation POST carrying the user's Facebook id and app name, then reports
 * the outcome to a LoginResponseListener on the UI thread. Unlike the download tasks,
 * doInBackground has no retry loop, so getMaximumAttempts is not consulted here. Both a missing
 * response and a 4xx or 5xx code count as failure.
 */
package com.belrovia.core.web.login;

import android.content.Context;
import android.util.Log;

import com.belrovia.core.model.UserLogin;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.download.BasePower20AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends BasePower20AsyncTask<String, Integer, ServiceResponse> {
    private static final String TAG = "LoginAsyncTask";
    private UserLogin mUserLogin;
    private Context mContext;
    private LoginResponseListener mListener;
    public static final String JSON_PARAM_FB_ID = "facebook_id";
    public static final String JSON_PARAM_APP_NAME = "app_name";

    public LoginAsyncTask(Context ctx,LoginResponseListener listener, UserLogin userLogin) {
        mListener=listener;
        mUserLogin = userLogin;
        mContext=ctx;

    }

    @Override
    protected ServiceResponse doInBackground(String... obj) {
        // Body sent, for example: {"facebook_id": "<id>", "app_name": "<name>"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_PARAM_FB_ID, mUserLogin.getFacebookId());
            jsonObject.put(JSON_PARAM_APP_NAME, mUserLogin.getAppName());

        } catch (JSONException e) {
            // If a put fails, the partly built object is still sent below.
            Log.e(TAG, "error occured while logging in.");
        }

        Log.i(TAG, "payload :: " + jsonObject.toString());
        // A null result is treated as failure in onPostExecute.
        return HttpConnection.getInstance().sendPostRequestWithBody(buildUrl(), jsonObject);
    }

    @Override
    protected void onPostExecute(ServiceResponse response) {
        super.onPostExecute(response);
        Log.i(TAG, "onPostExecute :: ");
        if (response != null) {
            // Codes 400 to 599 inclusive fail, and the message combines the status message and
            // status code. Any other code, such as 200 or 302, counts as success.
            if (response.getCode() >= 400 && response.getCode() <= 599) {
                mListener.onLoginFail("Login Failed :: "+response.getStatusMessage() + " " + response.getStatusCode());
            } else {
                mListener.onLoginSuccess(response);
            }
        }else{
            mListener.onLoginFail("failed to init user login");
        }

    }

    @Override
    protected String buildUrl() {
        // Endpoint path appended to the base URL from the base task.
        return getBaseUrl() + "create_login_user";
    }



    @Override
    public int getMaximumAttempts(){
        return 2;
    }

    /**
     * Callback interface to post the result of the login
     */
    public interface LoginResponseListener {
        void onLoginFail(String errorMessage);
        void onLoginSuccess(ServiceResponse response);
    }



}
