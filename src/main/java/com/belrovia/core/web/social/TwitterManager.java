/*
 * Handles posting a tweet. A dialog collects the text, and a background task verifies the stored
 * Twitter token and secret by requesting account settings. The result goes to CongratsActivity or
 * HomeActivity, whose processTwitterAuth decides what happens next. Tweets are sent on a
 * background thread with twitter4j, and the outcome is shown on the UI thread as a dismissable
 * alert. After an external authorization, checkForTwitterCallback reads a status extra from the
 * activity's intent and either sends the tweet or shows the failure alert. Credentials are read
 * from UserInfoStore, and a TwitterException during verification clears them.
 */
package com.belrovia.core.web.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.util.Log;
import android.widget.EditText;

import com.belrovia.core.R;
import com.belrovia.core.constant.IntentConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.ui.activity.CongratsActivity;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.util.AlertMessageUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterManager {

    /**
     * Lazily created and stateless; it only groups the Twitter actions.
     */
    private static TwitterManager instance;

    public static TwitterManager getInstance(){
        if(instance == null){
            instance = new TwitterManager();
        }
        return instance;
    }

    /**
     * Shows, rather than returns, a dialog prefilled with text. Send passes the possibly edited
     * text to checkTwitterAuth.
     */
    public void getSendTweetDialog(final Context activityContext, String text){
        AlertDialog.Builder alert = new AlertDialog.Builder(activityContext);
        alert.setTitle(activityContext.getResources().getString(R.string.tweet));
        // Set an EditText view to get user input
        final EditText input = new EditText(activityContext);
        input.setText(text);
        alert.setView(input);

        alert.setPositiveButton(activityContext.getResources().getString(R.string.Send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable value = input.getText();
                checkTwitterAuth(value.toString(), activityContext);
            }
        });
        // Cancel only lets the dialog dismiss itself; nothing is sent or checked.
        alert.setNegativeButton(activityContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    public void checkTwitterAuth(final String aTweet, final Context activityContext) {

        // Verification makes a network call, so it runs in doInBackground; onPostExecute then
        // delivers the result on the UI thread.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void,Void,Boolean>() {

            @Override
            protected void onPostExecute(final Boolean authenticated) {
                // Only these two activity types receive the result; for any other context it is
                // dropped without feedback.
                if(activityContext instanceof CongratsActivity) {
                    ((CongratsActivity) activityContext).processTwitterAuth(authenticated, aTweet);
                } else if (activityContext instanceof HomeActivity) {
                    ((HomeActivity) activityContext).processTwitterAuth(authenticated, aTweet);
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return getInstance().isAuthenticated(activityContext);
            }

        };
        task.execute();
    }

    /**
     * Blocking network call that must run off the UI thread. Returns true only if
     * getAccountSettings succeeds with the stored token and secret.
     */
    public boolean isAuthenticated(Context applicationContext){
        try{

            AccessToken accessToken = new AccessToken(UserInfoStore.getTwitterToken(applicationContext),
                    UserInfoStore.getTwitterSecret(applicationContext));
            Twitter twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY",
                    "YOUR_TWITTER_CONSUMER_SECRET");
            twitter.setOAuthAccessToken(accessToken);
            // The returned settings are not used; the call succeeding is what shows the
            // credentials work.
            twitter.getAccountSettings();
            return true;
        }  catch (TwitterException e) {
            // A TwitterException is treated as invalid credentials and clears them, so later
            // checks fail until the user authorizes again. Other exceptions leave the credentials
            // in place.
            UserInfoStore.clearTwitterCredentials(applicationContext);
            Log.e(this.getClass().toString() + "#isAuthenticated", "User appears to not be authenticated.", e);
            return false;
        } catch (Exception e){
            Log.e(this.getClass().toString() + "#isAuthenticated", "Error verifying user's authentication.", e);
            return false;
        }
    }

    public void sendTweet(final Activity activityContext, final String aTweet){

        // Always returns null; the result is reported only through the dialogs posted to the UI
        // thread.
        AsyncTask task = new AsyncTask(){

            @Override
            protected Object doInBackground(Object... params) {
                try{
                    AccessToken accessToken = new AccessToken(UserInfoStore.getTwitterToken(activityContext),
                            UserInfoStore.getTwitterSecret(activityContext));
                    Twitter twitter = new TwitterFactory().getInstance();
                    twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY",
                            "YOUR_TWITTER_CONSUMER_SECRET");
                    twitter.setOAuthAccessToken(accessToken);
                    // Any failure here, whether network or rejected by Twitter, lands in the catch
                    // below and shows the failure alert.
                    twitter.updateStatus(aTweet);

                    // Dialogs must be shown on the UI thread, while this code runs on the
                    // background thread.
                    activityContext.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            showTweetSucceededDialog(activityContext);
                        }

                    });
                } catch (Exception e){
                    Log.e(this.getClass().getName().toString() + "#doInBackground",
                            "Unable to send tweet", e);
                    activityContext.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            showTweetFailureDialog(activityContext);
                        }
                    });

                }
                return null;
            }

        };
        task.execute();
    }

    public void checkForTwitterCallback(Activity activityContext, String tweetText) {
        Intent intent = activityContext.getIntent();
        // The extra key is the string "1", and -1 means the extra is absent, so no authorization
        // result is pending.
        int status = intent.getIntExtra(Integer.toString(1), -1);

        if(status!=-1){
            // Removing the extra keeps the same result from being handled again, for example when
            // the activity is shown again with the same intent.
            activityContext.getIntent().removeExtra(Integer.toString(1));
            // Success only when the value equals the SUCCESS ordinal of
            // IntentConstants.TWITTER_AUTHORIZATION_RESPONSE; every other value counts as failure.
            boolean success = (status == IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.SUCCESS.ordinal());
            if(success){
                // Sends the tweet directly, without running isAuthenticated again.
                sendTweet(activityContext, tweetText);
            } else {
                showTweetFailureDialog(activityContext);
            }
        }
    }

    public void showTweetFailureDialog(Activity activityContext){
        // Title and message both come from string resources, so the alert follows the device
        // language.
        String title = activityContext.getResources().getString(R.string.twitter_tweet_post_failure_title);
        String message = activityContext.getResources().getString(R.string.twitter_tweet_post_failure);
        AlertMessageUtil.showDismissableMessage(activityContext, title, message);
    }

    public void showTweetSucceededDialog(Activity activityContext){
        // Shown from sendTweet through runOnUiThread once updateStatus returns without an
        // exception.
        String title = activityContext.getResources().getString(R.string.twitter_tweet_post_success_title);
        String message = activityContext.getResources().getString(R.string.twitter_tweet_post_success);
        AlertMessageUtil.showDismissableMessage(activityContext, title, message);
    }

}
