/*
 * Fetches the promotional list as JSON for the device language, retrying like the image task, then
 * parses it on the UI thread into a JSONArray for PromotionalApplicationInfoStore. A null result
 * from doInBackground means the attempts ran out. onPostExecute then reports failure with a
 * message chosen by the last recorded HTTP status.
 */
package com.belrovia.core.web.download;

import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.WebResponse;

import org.apache.http.HttpStatus;
import org.json.JSONArray;

public class PromotionalJsonInfoDownloadAsyncTask extends BasePower20AsyncTask<Void, Void, WebResponse> {

   public static final String TAG = "PromotionalJsonInfoDownloadAsyncTask";

   @Override
   protected String buildUrl() {
      // For a language directory name L, the path ends "/L/v1"; the version segment is fixed at
      // v1.
      String resourceUrl = getBaseUrl() + "translatable_json_files/get_promotional_json/:language/:version";
      resourceUrl = resourceUrl.replace(":language", LocaleUtil.getLanguageDirectoryName());
      resourceUrl = resourceUrl.replace(":version", "v1");
      return resourceUrl;
   }

   @Override
   protected WebResponse doInBackground(Void... jsons) {
      while(true) {
         try {
            // Open up the connection for getting the promotional list
            WebResponse response = HttpConnection.getInstance().sendGetRequest(buildUrl());

            // Check for 503 or other error
            if(!isErrorResponse(response)) {
               // The whole response is returned unparsed; parsing happens in onPostExecute on the
               // UI thread.
               return response;
            } else {
               // Recorded so that a 503 can later select the server-update message.
               setHttpStatusResponse(response.getStatusCode());
            }
            incrementFailureCount();
            // Passing null logs the failure without a stack trace.
            logFailure(null);
         } catch (Exception e) {
            incrementFailureCount();
            logFailure(e);
         }

         // We have exhausted connection retries
         if (getCurrentFailureCount() >= getMaximumAttempts()) {
            return null;
         }
      }
   }

   private void logFailure(Exception e) {
      Log.e(TAG, "Failed to promotional information list. Failure #" + getCurrentFailureCount(), e);
   }

   @Override
   protected void onPostExecute(WebResponse response) {
      super.onPostExecute(response);

      if(response != null) {
         // Parse the promotional list
         try{
            // The body must be a top-level JSON array; a JSON object or any other text throws and
            // is caught below.
            JSONArray promotionalJsonInfo = new JSONArray(response.getEntity());
            PromotionalApplicationInfoStore.getInstance().submitPromotionalJsonInfo(promotionalJsonInfo);
            return;
         }catch (Exception e){
            Log.e(this.getClass().getName().toString() + "#onPostExecute", "Error parsing promotional list response.", e);
            // A parse error sends a fixed English message instead of a string resource and skips
            // the status-based choice below.
            PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure("Unexpected response from server, Please try again.");
            return;
         }
      }

      // Give user feedback
      if(getHttpStatusResponse() != HttpStatus.SC_SERVICE_UNAVAILABLE) {
         String message = ContextUtil.getApplicationContext().getString(R.string.download_failure_promotional_content);
         PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure(message);
      } else {
         String message = ContextUtil.getApplicationContext().getString(R.string.download_failure_server_being_updated);
         PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure(message);
      }

   }

   @Override
   public int getMaximumAttempts() {
      return 3;
   }

}
