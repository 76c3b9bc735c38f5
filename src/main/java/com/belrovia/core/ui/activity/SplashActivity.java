package com.belrovia.core.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.ContactSupportUtil;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.WifiUtil;
import com.belrovia.core.web.download.FileDownloadManager;

/**
 * This class represents the splash activity, which is
 * the first screen of the application to be launched
 *
 */
public class SplashActivity extends CustomActivity {
    /**
     * These names are passed to AlertMessageUtil, which calls back the public method of the same
     * name with the user's choice; renaming a method breaks its dialog.
     */
    private static final String TRY_DOWNLOAD_ELSE_QUIT_METHOD = "tryDownloadAgainElseQuit";
    private static final String TRY_DOWNLOAD_ELSE_PROCEED_METHOD = "tryDownloadAgainElseProceed";
    private static final String TRY_INTERNET_ELSE_QUIT_METHOD = "tryInternetAgainElseQuit";
    private static final String TRY_INTERNET_ELSE_PROCEED_METHOD = "tryInternetAgainElseProceed";

    private ProgressBar checkForUpdateProgressSpinner;
    private ProgressBar downloadProgressBar;
    private TextView splashTextView;
    private TextView contactSupportButton;
    private LinearLayout progressLinearLayout;
    private TextView progressPercentTextView;
    /**
     * Determines if the splash screen has finished downloading
     * any assets that need to be downloaded
     */
    private boolean readyToProceed = false;
    /**
     * Is true while the send email intent is running
     */
    private boolean emailIntentActive = false;
    /**
     * Decides whether a finished download leads to the login screen or straight to home; it is set
     * once in onCreate.
     */
    private boolean isLoggedIn = false;

    /**
     * Determines if there is already a pending messages
     */
    private boolean messageAlreadyPending;

    /**
     * A message type for use in messages sent to the
     * message handler
     */
    public enum DOWNLOAD_MESSAGES {
        /**
         * A message indicating download failure
         */
        DOWNLOAD_FAILED,
        /**
         * A message indicating success in download
         */
        DOWNLOAD_SUCCEEDED,
        /**
         * A message carrying download progress
         */
        DOWNLOAD_UPDATE,
        /**
         * A message to indicate the start of downloads
         */
        DOWNLOAD_START
    }
    /**
     * Keeps the device awake while the splash screen is shown
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Kept at zero; progress is computed from the remaining download count instead.
     */
    public int tempProgress = 0;
    /**
     * Handler for asset download messages
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages are matched by enum ordinal, so the sender must use the same ordinals;
            // reordering the enum changes the meaning of messages.
            if (msg.what == DOWNLOAD_MESSAGES.DOWNLOAD_FAILED.ordinal()) {
                /* Failure to download. Prompt the user to retry or continue with possibly corrupted or outdated assets.*/
                String title = getString(R.string.download_failure_title);

                // Only one failure dialog is shown at a time; the flag clears when the user
                // answers.
                if (!messageAlreadyPending) {
                    String message = "";
                    if (msg.getData().getString("EXTRA_MESSAGE") != null) {
                        message = msg.getData().getString("EXTRA_MESSAGE") + "\n";
                    }
                    // After the first install the user may continue with existing assets; on the
                    // first run the only choices are retry or exit.
                    if (UserInfoStore.isInitialInstallationDone(SplashActivity.this)) {
                        message += getString(R.string.download_failure_title_not_first_time);
                        String positiveOption = getString(R.string.retry);
                        String negativeOption = getString(R.string.continue_option);
                        AlertMessageUtil.showYesNoMessage(SplashActivity.this, title, message, positiveOption,
                                negativeOption, TRY_DOWNLOAD_ELSE_PROCEED_METHOD);
                        messageAlreadyPending = true;
                    } else {
                        message += getString(R.string.download_failure_first_time);
                        String positiveOption = getString(R.string.retry);
                        String negativeOption = getString(R.string.exit_option);
                        AlertMessageUtil.showYesNoMessage(SplashActivity.this, title, message, positiveOption,
                                negativeOption, TRY_DOWNLOAD_ELSE_QUIT_METHOD);
                        messageAlreadyPending = true;
                    }
                }
            } else if (msg.what == DOWNLOAD_MESSAGES.DOWNLOAD_SUCCEEDED.ordinal()) {
                /* Done downloading */
                readyToProceed = true;
                // Proceeding also requires that no support email is being sent; otherwise
                // onActivityResult proceeds later.
                if(!isLoggedIn)
                    proceedToLoginIfReady();
                else
                    proceedToHomeScreenIfReady();
            } else if (msg.what == DOWNLOAD_MESSAGES.DOWNLOAD_UPDATE.ordinal()) {
                /* Update the progress bar */
                int remainingDownloads = msg.getData().getInt("REMAINING_DOWNLOAD_COUNT");

                // Progress counts finished downloads, e.g. a max of 40 with 10 remaining gives 30.
                int progress = downloadProgressBar.getMax() - remainingDownloads;
                downloadProgressBar.setProgress(progress);

                // Percentage in tenths of a percent, formatted with one decimal place
                String strPercentage = "" + Math.round((double) progress / (double) downloadProgressBar.getMax() * 1000);
                // The rounded value is in tenths of a percent, e.g. 30 of 40 gives 750, shown as
                // 75.0%; a single digit like 5 is padded to 05 so it becomes 0.5%.
                if (strPercentage.length() < 2) {
                    strPercentage = "0" + strPercentage;
                }

                String formattedPercentage = strPercentage.substring(0, strPercentage.length() - 1) + "." +
                        strPercentage.substring(strPercentage.length() - 1) + "%";

                progressPercentTextView.setText(formattedPercentage);
            } else if (msg.what == DOWNLOAD_MESSAGES.DOWNLOAD_START.ordinal()) {
                // Sets the bar maximum used by later update messages, so DOWNLOAD_START has to
                // arrive before any DOWNLOAD_UPDATE.
                int downloadCount = msg.getData().getInt("TOTAL_DOWNLOAD_COUNT");

                if (UserInfoStore.isInitialInstallationDone(ContextUtil.getApplicationContext())) {
                    splashTextView.setText(ContextUtil.getApplicationContext().getString(R.string.updated_assed_download));
                } else {
                    splashTextView.setText(ContextUtil.getApplicationContext().getString(R.string.initial_assset_download));
                }

                checkForUpdateProgressSpinner.setVisibility(View.GONE);
                progressLinearLayout.setVisibility(View.VISIBLE);

                progressPercentTextView.setText("0.0%");
                downloadProgressBar.setMax(downloadCount);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved Facebook token means login is skipped after the splash.
        isLoggedIn = AccessToken.getCurrentAccessToken() == null ? false : true;

        // This build goes straight to home without setting the layout, so none of the view fields
        // are initialized.
        if (ApplicationSpecificConstants.ARSHADS_VERSION) {
            readyToProceed = true;
            proceedToHomeScreenIfReady();
            // This build skips the asset update check
            return;
        }

        setContentView(R.layout.splash_screen);
        checkForUpdateProgressSpinner = (ProgressBar) findViewById(R.id.splash_update_check_progress_spinner);
        downloadProgressBar = (ProgressBar) findViewById(R.id.splash_download_progress_bar);
        splashTextView = (TextView) findViewById(R.id.splash_text_view);
        progressLinearLayout = (LinearLayout) findViewById(R.id.splash_download_layout);
        progressPercentTextView = (TextView) findViewById(R.id.splash_download_percent_text_view);
        contactSupportButton = (TextView) findViewById(R.id.contactSupportButton);

        checkForUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is created anew on every resume and released in onPause, keeping the screen on
        // only while the splash is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "Power20WakeLock");
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Release can throw if the lock is not held, such as when onResume did not acquire it;
            // the exception is only logged.
            wakeLock.release();
        } catch (Exception error) {
            Log.e(this.getClass().getName().toString() + "#onPause",
                    "Wakelock threw an exception upon release.", error);
        }
    }

    /**
     * Method that starts the checking of updates
     */
    public void checkForUpdates() {
        boolean internetAvail = WifiUtil.isNetworkConnected(this);
        if (internetAvail) {
            // Online
            FileDownloadManager.getInstance().setSplashScreenHandler(downloadHandler);
            FileDownloadManager.getInstance().checkForUpdates();
        } else {
            // Offline
            /* No internet connection. Prompt the user to retry or continue with possibly outdated assets.*/
            messageAlreadyPending = true;
            String title = getString(R.string.no_internet);
            String positiveOption = getString(R.string.retry);
            if (UserInfoStore.isInitialInstallationDone(this)) {
                String message = getString(R.string.no_internet_not_first_time);
                String negativeOption = getString(R.string.continue_option);
                AlertMessageUtil.showYesNoMessage(this, title, message, positiveOption, negativeOption,
                        TRY_INTERNET_ELSE_PROCEED_METHOD);
            } else {
                String message = getString(R.string.no_internet_first_time);
                String negativeOption = getString(R.string.exit_option);
                AlertMessageUtil.showYesNoMessage(this, title, message, positiveOption, negativeOption,
                        TRY_INTERNET_ELSE_QUIT_METHOD);
            }
        }
    }

    /**
     * This method is called as a result of the yes/no message shown
     * in the downloadHandler, which is called when there is a failure in downloading
     *
     * @param userClickedYes true if the user chose yes, false otherwise
     */
    public void tryDownloadAgainElseProceed(Boolean userClickedYes) {
        if (userClickedYes) {
            // Retrying keeps the handler registered from the first check and only restarts the
            // check.
            startCheckUpdates();
        } else {
            readyToProceed = true;
            if(!isLoggedIn)
                proceedToLoginIfReady();
            else
                proceedToHomeScreenIfReady();
        }
    }

    /**
     * This method is called as a result of the yes/no message shown
     * when there's not internet at the first run of the app
     *
     * @param userClickedYes true if the user chose yes, false otherwise
     */
    public void tryInternetAgainElseQuit(Boolean userClickedYes) {
        messageAlreadyPending = false;
        if (userClickedYes) {
            checkForUpdates();
        } else {
            finish();
        }
    }

    /**
     * This method is called as a result of the yes/no message shown
     * when there's not internet after the first run of the app
     *
     * @param userClickedYes true if the user chose yes, false otherwise
     */
    public void tryInternetAgainElseProceed(Boolean userClickedYes) {
        messageAlreadyPending = false;
        if (userClickedYes) {
            checkForUpdates();
        } else {
            readyToProceed = true;
            if(!isLoggedIn)
                proceedToLoginIfReady();
            else
                proceedToHomeScreenIfReady();
        }
    }

    /**
     * Shows the update check spinner and starts the check for updates again
     */
    private void startCheckUpdates() {
        // Clearing the flag before restarting lets a new failure show its dialog again.
        messageAlreadyPending = false;
        checkForUpdateProgressSpinner.setVisibility(View.VISIBLE);
        progressLinearLayout.setVisibility(View.GONE);
        FileDownloadManager.getInstance().checkForUpdates();
    }

    /**
     * This method is called as a result of the yes/no message shown
     * in the downloadHandler, which is called when there is a failure in downloading
     *
     * @param userClickedYes true if the user chose yes, false otherwise
     */
    public void tryDownloadAgainElseQuit(Boolean userClickedYes) {
        messageAlreadyPending = false;
        if (userClickedYes) {
            startCheckUpdates();
        } else {
            finish();
        }
    }

    /**
     * Proceeds to the login screen if the assets are
     * downloaded successfully
     */
    private void proceedToLoginIfReady() {
        // Shared gate for leaving the splash: assets must be ready and no support email in
        // progress.
        if (readyToProceed && !emailIntentActive) {
            Intent startIntent = new Intent(this, SocialLoginActivity.class);
            startActivity(startIntent);
            finish();
        }
    }

    private void proceedToHomeScreenIfReady() {
        if (readyToProceed && !emailIntentActive) {
            Intent startIntent = new Intent(this, HomeActivity.class);
            startActivity(startIntent);
            finish();
        }
    }

    /**
     * Sends an email with the application log file
     *
     * @param view the text view that was clicked
     */
    public void contactSupport(View view) {
        ContactSupportUtil.emailLogs(this);
        // Disabled until onActivityResult runs, so only one email intent is open at a time.
        contactSupportButton.setEnabled(false);
        emailIntentActive = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result ends the email state and proceeds if the assets were already ready.
        contactSupportButton.setEnabled(true);
        emailIntentActive = false;
        if(!isLoggedIn)
            proceedToLoginIfReady();
        else
            proceedToHomeScreenIfReady();
    }
}
