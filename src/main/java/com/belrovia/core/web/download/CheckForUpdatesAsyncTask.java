/*
 * Asks the server in the background whether image or text content needs updating, retrying failed
 * requests, and reports the answer to FileDownloadManager when done. The request URL embeds the
 * app name and the user's last update time for the chosen kind. doInBackground returns the first
 * 200 response, or null once the attempt limit is reached. onPostExecute turns null into a failure
 * notice. Otherwise it reads the update flag and server time from the JSON body, records them and
 * asks the manager to process the result.
 */
package com.belrovia.core.web.download;

import android.os.Bundle;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.WebResponse;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class CheckForUpdatesAsyncTask extends BasePower20AsyncTask
        <Void, Void, WebResponse> {

    public static final String TAG = CheckForUpdatesAsyncTask.class.getSimpleName();
    private boolean imageUpdateCheck;

    protected CheckForUpdatesAsyncTask(boolean imageUpdateCheck) {
        setImageUpdateCheck(imageUpdateCheck);
    }

    @Override
    protected String buildUrl() {
        // The image flag picks the endpoint; for example, a text check with last update 1500
        // yields base + check_text_update/<app name>/1500.
        String url = getBaseUrl() + (isImageUpdateCheck() ?
                "check_image_update/:app_name/:user_last_update_seconds" :
                "check_text_update/:app_name/:user_last_update_seconds");

        url = url.replace(":app_name",
                ApplicationSpecificConstants.getAppName());
        url = url.replace(":user_last_update_seconds",
                String.valueOf(UserInfoStore.getLastUpdate(
                        ContextUtil.getApplicationContext(), isImageUpdateCheck())));

        Log.i("requestScaffoldUrl", url);

        return url;
    }

    @Override
    protected WebResponse doInBackground(Void... unused) {
        WebResponse webResponse;
        // Each non-200 reply or exception adds one failure. With the limit of 3, the third failure
        // leaves the count at 3, which is not below 3, so the loop ends and null is returned.
        do {
            try {
                webResponse = HttpConnection.getInstance().sendGetRequest(buildUrl());
                // A null result from sendGetRequest throws here, and the catch below counts it as
                // a failed attempt.
                Log.e(TAG, "Status code: " + webResponse.getStatusCode());
                if (!isErrorResponse(webResponse)) {
                    return webResponse;
                }
                // Only non-200 replies record a status; if every attempt threw, it stays 0.
                setHttpStatusResponse(webResponse.getStatusCode());
                incrementFailureCount();
                logFailedAttempt(null);
            } catch (Exception e) {
                incrementFailureCount();
                logFailedAttempt(e);
            }
        } while (getCurrentFailureCount() < getMaximumAttempts());

        return null;
    }

    private void logFailedAttempt(Exception e) {
        Log.e(TAG, "Failed to check for "+(isImageUpdateCheck() ? "image" : "text") +" updates. Failure #" +
                getCurrentFailureCount(), e);
    }

    @Override
    protected void onPostExecute(WebResponse response) {
        super.onPostExecute(response);

        if(response == null){
            // A 503 gets a failure notice carrying a server-being-updated message; any other
            // outcome, including status 0, gets a notice with no extras.
            if (getHttpStatusResponse() != HttpStatus.SC_SERVICE_UNAVAILABLE) {
                FileDownloadManager.getInstance().notifyDownloadFailure(null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_MESSAGE", ContextUtil.getApplicationContext().
                                getString(R.string.download_failure_server_being_updated)
                );
                FileDownloadManager.getInstance().notifyDownloadFailure(bundle);
            }
            return;
        }

        try{
            JSONObject root = new JSONObject(response.getEntity());
            boolean updateNecessary = root.getBoolean("update_necessary");
            // When no update is needed nothing is stored, but the manager is still asked to
            // process the check.
            if(updateNecessary){
                //Last updated
                int lastUpdate = root.getInt("current_time_seconds");
                if (isImageUpdateCheck()) {
                    FileDownloadManager.getInstance().setLatestDownloadServerImageUpdate(lastUpdate);
                    FileDownloadManager.getInstance().setImageNeedsUpdate(updateNecessary);
                } else {
                    FileDownloadManager.getInstance().setLatestDownloadServerTextUpdate(lastUpdate);
                    FileDownloadManager.getInstance().setTextNeedsUpdate(updateNecessary);
                }
            }
            FileDownloadManager.getInstance().processCheckUpdateResponse(isImageUpdateCheck());
        }catch (Exception e) {
            Log.e(getClass().getName().toString() + "#onPostExecute", "Failed to check for "+(isImageUpdateCheck() ? "image" : "text") +"updates. Failed extracting response.");
            FileDownloadManager.getInstance().notifyDownloadFailure(null);
        }

    }

    public boolean isImageUpdateCheck() {
        return imageUpdateCheck;
    }

    private void setImageUpdateCheck(boolean imageUpdateCheck) {
        this.imageUpdateCheck = imageUpdateCheck;
    }

    @Override
    public int getMaximumAttempts() {
        return 3;
    }
}
