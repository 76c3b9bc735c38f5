/*
 * Base for background web tasks that share server selection and retry bookkeeping. Subclasses
 * supply the URL and an attempt limit. They use the failure counter and the last recorded HTTP
 * status to decide when to stop retrying and what to report.
 */
package com.belrovia.core.web.download;

import android.util.Log;

import com.metova.android.util.thread.ThreadPoolWorker;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.web.WebResponse;

import org.apache.http.HttpResponse;

public abstract class BasePower20AsyncTask <Params, Progress, Result>  extends ThreadPoolWorker <Params, Progress, Result>  {
    protected abstract String buildUrl();
    public abstract int getMaximumAttempts();

    private static final String TAG = BasePower20AsyncTask.class.getSimpleName();
    /**
     * Counts failed attempts for this task instance; it starts at 0 and is only ever incremented.
     */
    private int currentFailureCount;
    private int httpStatusResponse;

    public BasePower20AsyncTask() {
        setCurrentFailureCount(0);
        logSelectedServer();
    }

    private void logSelectedServer() {
        Log.d(TAG, "Server: " + (useProductionServer() ? "prod" : "staging"));
    }

    /**
     * Both URLs can be overridden through system properties, one for production and one for
     * staging, and the build flag picks which applies.
     */
    protected String getBaseUrl() {
        String baseUrl = System.getProperty("power20.server", "http://203.0.113.10/");
        if (!useProductionServer()) {
            baseUrl = System.getProperty("power20.staging.server", "http://203.0.113.20/");
        }

        return baseUrl;
    }

    private boolean useProductionServer() {
        return ApplicationSpecificConstants.PRODUCTION;
    }

    protected int incrementFailureCount() {
        ++currentFailureCount;
        return currentFailureCount;
    }

    /**
     * Any status other than exactly 200 counts as an error, including other 2xx codes.
     */
    protected boolean isErrorResponse(WebResponse response) {
        return response.getStatusCode() != 200;
    }

    protected boolean isErrorResponse(HttpResponse response) {
        return response.getStatusLine().getStatusCode() != 200;
    }

    protected int getCurrentFailureCount() {
        return currentFailureCount;
    }

    private void setCurrentFailureCount(final int currentFailureCount) {
        this.currentFailureCount = currentFailureCount;
    }

    protected int getHttpStatusResponse() {
        return httpStatusResponse;
    }

    protected void setHttpStatusResponse(int httpStatusResponse) {
        this.httpStatusResponse = httpStatusResponse;
    }
}
