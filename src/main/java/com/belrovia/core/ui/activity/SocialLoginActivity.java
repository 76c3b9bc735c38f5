/*
 * Runs the Facebook login screen. The SDK login button reports to a FacebookCallback, and each
 * result is forwarded through onActivityResult into the CallbackManager. On success the screen
 * hides the skip link, may ask for publish permission, and fetches the user's profile through
 * FacebookManager. With a profile, it posts the Facebook uid to LoginAsyncTask; on server success
 * it stores login state, id and email in shared preferences, subscribes the email to the mailing
 * list and opens HomeActivity after three seconds. Cancel, error, a failed server login or a
 * logout seen by the AccessTokenTracker bring the skip link back, and clicking it goes straight to
 * HomeActivity.
 */
package com.belrovia.core.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.FacebookUser;
import com.belrovia.core.model.UserLogin;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.util.MailChimpUtil;
import com.belrovia.core.util.NetworkUtil;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.login.LoginAsyncTask;
import com.belrovia.core.web.social.FacebookManager;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Activity that handles the initial login in flow using facebook.
 */
public class SocialLoginActivity extends CustomActivity implements View.OnClickListener {

    /**
     * Receives Facebook SDK login results, but only because onActivityResult forwards every
     * activity result to it.
     */
    private CallbackManager callbackManager;
    private LoginButton facebookLoginBtn;
    /**
     * Profile from the latest fetch. It stays null until the fetch returns a user, so a skip
     * before then subscribes no email.
     */
    private FacebookUser mFacebookUser;
    /**
     * The same TextView serves as the skip link before login and as the continue link after it;
     * its text and visibility are switched by the callbacks.
     */
    private TextView mTvWelcomeText, mTvSkipOrCont;
    /**
     * Runs from onCreate until onDestroy. Only a change to a null token (logout) alters the
     * screen.
     */
    AccessTokenTracker mTracker;
    // Set by the first login success; the publish permission login reports to the same callback.
    private boolean loginSucceeded = false;

    /**
     * Inflates the UI and initializes the class properties
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.social_login_screen);

        mTvSkipOrCont = (TextView) findViewById(R.id.login_tvSkip);
        mTvSkipOrCont.setOnClickListener(this);
        mTvWelcomeText = (TextView) findViewById(R.id.login_tvWelcomeText);

        facebookLoginBtn = (LoginButton) findViewById(R.id.login_button);
        // Only read permissions are requested at first login; publish permission is asked for
        // separately once this login succeeds.
        facebookLoginBtn.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        callbackManager = CallbackManager.Factory.create();

        //hide progressbar by default
        findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.GONE);

        startTrackingFbLogin();
        setWelcomeText();
        //register callback for facebook SDK
        facebookLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginSucceeded) {
                    return;
                }
                loginSucceeded = true;
                mTvSkipOrCont.setVisibility(View.GONE);
                findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.VISIBLE);
                findViewById(R.id.login_button).setVisibility(View.GONE);

                Log.i("SocialLoginActivity", "success callback");
                // If the granted token lacks publish_actions, a second login asks for it. That
                // login's result arrives at this same onSuccess and returns early, so the profile
                // fetch and the server login run once.
                if (!getPublisPermission()) {
                    LoginManager.getInstance().logInWithPublishPermissions(getThis(), Arrays.asList("publish_actions"));
                }
                // Relabels the link for use after login. It stays hidden here and is shown again
                // only if the fetch yields no user or the server login fails.
                mTvSkipOrCont.setText(getString(R.string.continue_text));

                FacebookManager.getInstance().fetchFacebookUserDetails(getThis(), loginResult, new FacebookManager.OnFacebookUserDetailsFetchCallback() {
                    @Override
                    public void onUserDetailsFetchComplete(FacebookUser user) {
                        mFacebookUser = user;
                        // A null user ends the flow here: the spinner hides and the skip link
                        // returns.
                        if (mFacebookUser != null) {

                            // An empty email clears the stored email address. Both branches set
                            // the link to INVISIBLE, which keeps its layout space while the server
                            // login runs.
                            if (mFacebookUser.getEmail().length() <= 0) {
                                Log.i("SocialLoginActivity", "could not retrieve facebook user email");
                                SharedPreferencesUtil.getInstance(getThis()).setEmailAddress(null);
                                mTvSkipOrCont.setVisibility(View.INVISIBLE);
                            } else {
                                mTvSkipOrCont.setVisibility(View.INVISIBLE);
                            }
                            // The server login is keyed on the Facebook uid alone; the access
                            // token is not sent.
                            callLoginService(mFacebookUser.getUid());
                        } else {
                            findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.GONE);
                            mTvSkipOrCont.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                // Restores the skip link so the user can leave without logging in. The spinner
                // needs no reset, because only onSuccess shows it.
                mTvSkipOrCont.setVisibility(View.VISIBLE);
                mTvSkipOrCont.setText(R.string.login_skip);
                Log.i("SocialLoginActivity", "cancel callback");
            }

            @Override
            public void onError(FacebookException exception) {
                mTvSkipOrCont.setVisibility(View.VISIBLE);
                mTvSkipOrCont.setText(R.string.login_skip);
                Log.i("SocialLoginActivity", "error callback");
                // The dialog appears only when no network is detected; any other SDK error just
                // logs and restores the skip link.
                if (!NetworkUtil.isNetworkAvailable(getThis())) {
                    showNoNetworkErrorDialog(getString(R.string.no_network));
                }
            }
        });
    }

    /**
     * starts fb login tracking
     */
    private void startTrackingFbLogin() {
        mTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A new or refreshed token leaves the screen unchanged. A logout resets both the
                // link and the welcome text to their pre-login prompts.
                if (currentAccessToken == null) {
                    Log.i("SocialLoginActivity", "User logged out.");
                    mTvSkipOrCont.setVisibility(View.VISIBLE);
                    mTvSkipOrCont.setText(R.string.login_skip);
                    mTvWelcomeText.setText(R.string.login_logi_prompt);
                }
            }
        };
        mTracker.startTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracker from calling back into this activity's views after it is destroyed.
        mTracker.stopTracking();
    }

    /**
     * Handles a click on the skip/continue text and moves to the home screen
     *
     * @param v the view on which user performed the click
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_tvSkip) {
            SoundPoolPlayer.getInstance().playClickSound();
            // Subscribes only once a profile has been fetched; otherwise the click goes home with
            // no subscription.
            if (mFacebookUser != null){
                subscribeToMailChip(mFacebookUser.getEmail());

            }
            moveToHomeScreen();
        }
    }

    /**
     * subscribe to mailchip
     *
     * @param email The email to subscribe
     */
    private void subscribeToMailChip(String email) {
        // subscribe user to mailchip only when logged in and an email is available
        if(FacebookManager.getInstance().checkLoggedInStatus() && email != null && email.length() > 0){
            Log.i("SocialLoginActivity", "subscribing user to mail chimp mailing listisprenatal :: " + isPrenatal());
            // isPrenatal picks which list the email joins.
            MailChimpUtil.getInstance(this).subscribeEmail(email, isPrenatal());
        }
    }

    private boolean isPrenatal(){
        // The match ignores case, so an app name of "Mom_And_Baby" returns true, while any other
        // name returns false.
        return ApplicationSpecificConstants.getAppName().equalsIgnoreCase("prenatal") ||
                ApplicationSpecificConstants.getAppName().equalsIgnoreCase("mom_and_baby");
    }

    /**
     * Shows the message for network error in a dialog that is dismissed with OK
     *
     * @param message String, the message to show
     */
    private void showNoNetworkErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back presses and outside touches cannot dismiss the dialog; only OK closes it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Move to home-screen and finish the activity
     */
    private void moveToHomeScreen() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back from home does not
        // return to login.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, LoginButton results never reach the registered FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls the login service with the given facebook user id
     */
    private void callLoginService(String facebookUserId) {

        UserLogin userLogin = new UserLogin();
        // The app name is "android_" plus the package name, e.g. "android_com.belrovia.core".
        userLogin.setAppName("android_" + getPackageName());
        userLogin.setFacebookId(facebookUserId);
        new LoginAsyncTask(this, new LoginAsyncTask.LoginResponseListener() {
            @Override
            public void onLoginSuccess(ServiceResponse response) {
                // A null response returns without changing the screen: the spinner and the hidden
                // link stay as they were.
                if (response == null) {
                    return;
                }
                findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.VISIBLE);
                mTvWelcomeText.setText(getString(R.string.user_welcome) + " " + mFacebookUser.getName());
                // Records logged-in status, the Facebook id and the email, overwriting any null
                // email stored earlier in the fetch callback.
                SharedPreferencesUtil.getInstance(getThis()).setLoggedInStatus(true);
                SharedPreferencesUtil.getInstance(getThis()).setLoggedInFacebookId(mFacebookUser.getUid());
                subscribeToMailChip(mFacebookUser.getEmail());
                SharedPreferencesUtil.getInstance(getThis()).setEmailAddress(mFacebookUser.getEmail());
                // The welcome message with the user's name stays on screen for the delay before
                // home opens.
                proceedToHomePageAfterLogin();
            }

            @Override
            public void onLoginFail(String error) {
                Log.i("SocialLoginActivity", "login failed");
                findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.GONE);
                mTvSkipOrCont.setVisibility(View.VISIBLE);
                mTvSkipOrCont.setText(R.string.login_skip);
            }
        }, userLogin).execute();
    }

    /**
     * get publish permission
     *
     * @return user fb user permission.
     */
    public boolean getPublisPermission() {
        // Reads the SDK's current token, set by the login that just succeeded, and checks its
        // granted permission set for publish_actions.
        return AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
    }

    /**
     * proceeds to home page after 3 seconds
     */
    private void proceedToHomePageAfterLogin() {
        // The Handler is bound to the calling thread's looper, the UI thread here, so
        // moveToHomeScreen runs there after 3000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveToHomeScreen();
            }
        }, 3000);
    }

    /**
     * Sets welcome text from json description file
     */
    private void setWelcomeText() {
        // The file path includes the locale's language directory, and the text is read from
        // social_login_screen.welcome_text in that file.
        JSONObject rootJSON = JsonUtil.extractJSONObject("text_assets/" + LocaleUtil.getLanguageDirectoryName() + "/primary.json");
        try {
            JSONObject loginScreenJSON = rootJSON.getJSONObject("social_login_screen");
            JSONObject welcomeTextJSON = loginScreenJSON.getJSONObject("welcome_text");
            JsonUtil.setTextFromJson(welcomeTextJSON, mTvWelcomeText);
        } catch (final Exception error) {
            // Any failure, including a missing key, leaves the layout's default welcome text; a
            // build flag additionally posts a debug alert.
            if (ApplicationSpecificConstants.ARSHADS_VERSION)
                DebugUtil.postAlertError("Error parsing json on welcome text");
            Log.e(this.getClass().getName().toString() + "#setCapabilityPrompt", "Error setting capability prompt JSON", error);
        }
    }

    /**
     * Lets the anonymous callbacks pass this activity where a Context or Activity is needed, since
     * inside them "this" is the callback object.
     */
    public Activity getThis() {
        return this;
    }
}
