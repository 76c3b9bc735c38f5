/*
 * Opens the promotional screen when the user asks for it. It first records the activity and
 * spinner and registers a Handler with PromotionalApplicationInfoStore. It then either opens
 * PromotionalActivity at once or starts a content redownload. When a result message later reaches
 * that Handler, the spinner is hidden and the screen opens or an error alert appears. The
 * currentlyDownloadingPromotional flag links the two halves: it is set just before the redownload
 * and cleared by the first message handled, so messages arriving while it is false are dropped.
 */
package com.belrovia.core.web.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.PromotionalActivity;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.util.WifiUtil;

public class PromotionalDownloadManager {

   /**
    * Lazily created shared instance, so every caller shares the same activity, spinner and
    * download flag.
    */
   private static PromotionalDownloadManager instance;
   private ProgressBar progressSpinner;
   private Activity callingActivity;
   private boolean currentlyDownloadingPromotional;

   public static PromotionalDownloadManager getInstance() {
      if(instance==null) {
         instance = new PromotionalDownloadManager();
      }
      return instance;
   }

   public void startPromotionalDownload(Activity activity, ProgressBar progressSpinner) {
      setCallingActivity(activity);
      setProgressSpinner(progressSpinner);

      // The handler is registered before any branch, so even the immediate-open path replaces the
      // store's handler with one bound to this activity and spinner.
      Handler homeScreenHandler = createDownloadHandler(getCallingActivity(), getProgressSpinner());
      PromotionalApplicationInfoStore.getInstance().setHomeScreenHandler(homeScreenHandler);

      SoundPoolPlayer.getInstance().playClickSound();

      // When this constant is true, the download is skipped and the screen opens directly, with no
      // network check and no spinner.
      if(ApplicationSpecificConstants.ARSHADS_VERSION) {
         showPromotionalScreen();
      } else {
         if(WifiUtil.isNetworkConnected(getCallingActivity())){
            getProgressSpinner().setVisibility(View.VISIBLE);
            // Must be set before the redownload starts; otherwise handleMessage returns at once
            // and the spinner stays visible.
            this.setCurrentlyDownloadingPromotional(true);
            PromotionalApplicationInfoStore.getInstance().redownloadPromotionalContent();
         } else {
            // Offline case: only an alert is shown, and the flag and spinner are left unchanged.
            String title = ContextUtil.getApplicationContext().getString(R.string.no_internet);
            String message = ContextUtil.getApplicationContext().getString(R.string.no_internet_promotional_message);
            AlertMessageUtil.showDismissableMessage(getCallingActivity(), title, message);
         }
      }

   }

   /**
    * The activity and spinner are captured when the handler is made, so later setter calls don't
    * change which alert owner or spinner it uses; showPromotionalScreen still reads the current
    * field.
    */
   private Handler createDownloadHandler(final Activity activity, final ProgressBar progressSpinner) {
      Handler downloadHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
            // Drops results when no download is pending, such as a second message after the first
            // has already cleared the flag.
            if(!isCurrentlyDownloadingPromotional()) {
               return;
            }

            setCurrentlyDownloadingPromotional(false);
            progressSpinner.setVisibility(View.GONE);

            // msg.what carries an ordinal of HomeActivity.PROMOTIONAL_DOWNLOAD_MESSAGE. FAILURE
            // reads its text from the "MESSAGE" bundle key, and any other value is only logged,
            // with the spinner already hidden.
            if(msg.what == HomeActivity.PROMOTIONAL_DOWNLOAD_MESSAGE.SUCCESS.ordinal()) {
               showPromotionalScreen();
            } else if(msg.what == HomeActivity.PROMOTIONAL_DOWNLOAD_MESSAGE.FAILURE.ordinal()) {
               String message = msg.getData().getString("MESSAGE");
               AlertMessageUtil.showDismissableError(activity, message);
            } else {
               Log.e(this.getClass().getName().toString() + "#handleMessage", "Unknown message: " + msg.what);
            }
         }

      };
      return downloadHandler;
   }

   /**
    * Reads the callingActivity field, so startPromotionalDownload or setCallingActivity must have
    * run first.
    */
   public void showPromotionalScreen() {
      Intent intent = new Intent(callingActivity, PromotionalActivity.class);
      callingActivity.startActivity(intent);
      callingActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
   }

   public ProgressBar getProgressSpinner() {
      return progressSpinner;
   }

   public void setProgressSpinner(ProgressBar progressSpinner) {
      this.progressSpinner = progressSpinner;
   }

   public Activity getCallingActivity() {
      return callingActivity;
   }

   public void setCallingActivity(Activity callingActivity) {
      this.callingActivity = callingActivity;
   }

   public boolean isCurrentlyDownloadingPromotional() {
      return currentlyDownloadingPromotional;
   }

   public void setCurrentlyDownloadingPromotional(boolean currentlyDownloadingPromotional) {
      this.currentlyDownloadingPromotional = currentlyDownloadingPromotional;
   }
}
