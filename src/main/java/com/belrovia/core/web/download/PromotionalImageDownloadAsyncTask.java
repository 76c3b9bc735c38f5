/*
 * Downloads one promotional image on a background thread and hands the decoded Bitmap to
 * PromotionalApplicationInfoStore, or reports a failure message to it instead. doInBackground
 * repeats the request until it succeeds or the base task's failure count reaches
 * getMaximumAttempts. The last HTTP status recorded on the base task then decides, in
 * onPostExecute, between the generic failure text and the server-being-updated text.
 */
package com.belrovia.core.web.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.web.HttpConnection;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class PromotionalImageDownloadAsyncTask extends BasePower20AsyncTask<Void, Void, Boolean> {

   /**
    * Name as given by the caller; it is used both in the URL and as the key when the image is
    * submitted to the store.
    */
   private String fileName;
   private Bitmap image;

   public PromotionalImageDownloadAsyncTask(String fileName) {
      setFileName(fileName);
   }

   @Override
   protected String buildUrl() {
      String resourceUrl = getBaseUrl() + "image_resources/get_promotional_image/:file_name/:resolution";
      // Every ".png" occurrence is removed, so "banner.png" becomes "banner" and the path ends
      // ".../get_promotional_image/banner/<density>". Other extensions stay in the path unchanged.
      resourceUrl = resourceUrl.replace(":file_name", this.getFileName().replace(".png", ""));
      resourceUrl = resourceUrl.replace(":resolution", ImageResolutionUtil.getInstance().getClosestDensity());
      return resourceUrl;
   }

   @Override
   protected Boolean doInBackground(Void... jsons) {
      // Leaves only by return: on success, on an out-of-memory decode, or once the failure count
      // reaches the maximum. With a maximum of 3, the third failed request returns false.
      while(true) {
         try {
            // Open up the connection for getting the image
            HttpResponse response = HttpConnection.getInstance().sendGetRequestForRawResponse(buildUrl());

            // Check for 503 or other error
            if(!isErrorResponse(response)) {
               // Decode the image from the response
               try{
                  InputStream imageData = response.getEntity().getContent();
                  // BitmapFactory returns null when the stream can't be decoded, and that case
                  // still returns true here.
                  this.setImage(BitmapFactory.decodeStream(imageData));
               } catch(OutOfMemoryError e) {
                  // An out-of-memory decode ends at once with no further attempts and records no
                  // status.
                  return false;
               }
               return true;
            } else {
               // Stored so that onPostExecute can tell a 503 apart from other errors; a thrown
               // exception leaves the last stored status unchanged.
               setHttpStatusResponse(response.getStatusLine().getStatusCode());
            }
            incrementFailureCount();
            Log.e(this.getClass().getName().toString() + "#doInBackground",
                  "Failed to retrieve file: " + getFileName() + ". Failure #" + getCurrentFailureCount());
         } catch (Exception e) {
            incrementFailureCount();
            Log.e(this.getClass().getName().toString() + "#doInBackground",
                  "Failed to promotional information list. Failure #" + getCurrentFailureCount(), e);
         }

         // We have exhausted connection retries
         if(getCurrentFailureCount()>=getMaximumAttempts()) {
            return false;
         }
      }
   }

   @Override
   protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      if(!result) {
         // Give user feedback
         if(getHttpStatusResponse()!=HttpStatus.SC_SERVICE_UNAVAILABLE) {
            String message = ContextUtil.getApplicationContext().getString(R.string.download_failure_promotional_content);
            PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure(message);
         } else {
            String message = ContextUtil.getApplicationContext().getString(R.string.download_failure_server_being_updated);
            PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure(message);
         }
         return;
      } else {
         PromotionalApplicationInfoStore.getInstance().submitPromotionalImage(getFileName(), getImage());
      }

   }

   public String getFileName() {
      return fileName;
   }

   private void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public Bitmap getImage() {
      return image;
   }

   private void setImage(Bitmap image) {
      this.image = image;
   }

   @Override
   public int getMaximumAttempts() {
      // Three requests per image in total, counting both error responses and exceptions.
      return 3;
   }

}
