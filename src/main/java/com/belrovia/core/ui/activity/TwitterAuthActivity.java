package com.belrovia.core.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl;
import com.google.api.client.auth.oauth.OAuthCredentialsResponse;
import com.google.api.client.auth.oauth.OAuthGetAccessToken;
import com.google.api.client.auth.oauth.OAuthGetTemporaryToken;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.constant.IntentConstants;
import com.belrovia.core.parser.TwitterQueryStringParser;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.util.AlertMessageUtil;

import java.io.IOException;

/**
 * Runs a three-legged OAuth 1.0a login in a WebView: it fetches a temporary token, shows the
 * authorize page, then exchanges the token at the callback and returns to HomeActivity with the
 * result.
 */
public class TwitterAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		final WebView webview = new WebView(this); 

		webview.setVisibility(View.VISIBLE);
		setContentView(webview);

		// Fetching the request token is a network call, so it runs off the main thread.
		new AsyncTask<Void, Void, Boolean>() {

			private String authorizationUrl;
			final OAuthHmacSigner signer = new OAuthHmacSigner();

			@Override
			protected Boolean doInBackground (Void... params) {

				try {

					signer.clientSharedSecret = "YOUR_TWITTER_CONSUMER_SECRET";

					OAuthGetTemporaryToken tempToken = new OAuthGetTemporaryToken("https://api.twitter.com/oauth/request_token");
					tempToken.transport = new ApacheHttpTransport();
					tempToken.signer = signer;
					tempToken.consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
					// The callback host is never actually served; onPageFinished detects redirects
					// to it and takes over.
					tempToken.callback = "http://localhost";

					OAuthCredentialsResponse resp = tempToken.execute();

					// The temporary token secret must be on the signer before the access-token
					// request, which is signed with the same signer.
					signer.tokenSharedSecret = resp.tokenSecret;
					OAuthAuthorizeTemporaryTokenUrl authorizeUrl = new OAuthAuthorizeTemporaryTokenUrl("https://api.twitter.com/oauth/authorize");
					authorizeUrl.temporaryToken = resp.token;

					authorizationUrl = authorizeUrl.build();

					return true;
				} catch (Exception e) {
					Log.e(this.getClass().getName().toString() + "doInBackground", "Preliminary twitter handshake could not be performed.",e);
					return false;
				}

			}

			@Override
			protected void onPostExecute (Boolean result) {
				// onPostExecute already runs on the UI thread, so runOnUiThread here executes the
				// runnable immediately.
				if (!result) {
					showPreliminaryTwitterAuthError();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							try {
								webview.setWebViewClient(getTwitterWebViewClient(signer));
								webview.loadUrl(authorizationUrl);
							} catch (Exception e) {
								Log.e(this.getClass().getName().toString() + "doInBackground", "Could not load twitter web view client.", e);
								showPreliminaryTwitterAuthError();
							}

						}
					});

				}

			}

		}.execute();
	}

	@Override
	public void onResume()	{
		super.onResume();
		if(ApplicationSpecificConstants.FACEBOOK_APP_ID != null && !ApplicationSpecificConstants.FACEBOOK_APP_ID.equals("")){
		}
	}

	public void showPreliminaryTwitterAuthError() {
		AlertMessageUtil.showActivityFinishNotfication( 
				this, 
				getResources().getString(R.string.unsuccessful_twitter_auth_title), 
				getResources().getString(R.string.unsuccessful_preliminary_twitter_auth_message));
	}

	private WebViewClient getTwitterWebViewClient(final OAuthHmacSigner signer) {
		return new WebViewClient() {

			// set once the callback url with the oauth token has been handled, so it is not handled twice
			private boolean finished = false;

			@Override
			public void onPageStarted (WebView view, String url, Bitmap favicon) {
				System.out.println("onPageStarted : " + url);
			}
			
			@Override
			/*
			 * Handles the redirect to the callback url: on success the temporary token is
			 * exchanged for an access token, on error or denial the stored credentials are cleared.
			 */
			public void onPageFinished (WebView view, String url) {

				// Only the callback redirect is handled; login and authorize pages pass through
				// untouched.
				if (url.startsWith("http://localhost")) {
					try {
						if (url.indexOf("oauth_token=") != -1) {
							// success....we're now ready to exchange this
							// request token for an access token
							if(finished){
								return;
							}
							finished = true;
							String oauthTokenStr   = "oauth_token";
							String oauthVerifier   = "oauth_verifier";
							
							// The verifier from the callback is required by the access-token
							// request that follows.
							String oauthTokenValue = extractParamFromUrl(url, oauthTokenStr);
							String oauthVerifierValue = extractParamFromUrl(url, oauthVerifier);

							signer.clientSharedSecret = "YOUR_TWITTER_CONSUMER_SECRET";
							
							final OAuthGetAccessToken at = new OAuthGetAccessToken("https://api.twitter.com/oauth/access_token");
							at.transport = new ApacheHttpTransport();
							at.temporaryToken = oauthTokenValue;
							at.signer = signer;

							at.consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
							at.verifier = oauthVerifierValue;

							// must be done on an AsyncTask/thread since this
							// performs
							// network op
							new AsyncTask() {

								@Override
								protected Object doInBackground (Object... arg0) {

									try {
										// The access-token request is a blocking network call and
										// must stay off the UI thread.
										OAuthCredentialsResponse accessToken = at.execute();
										signer.tokenSharedSecret = accessToken.tokenSecret;
										// Both the token and its secret are stored, because each
										// later signed request needs the pair.
										UserInfoStore.setTwitterToken(getApplicationContext(), accessToken.token);
										UserInfoStore.setTwitterSecret(getApplicationContext(),accessToken.tokenSecret);
									} catch (IOException e) {
										e.printStackTrace();
										return e;
									}

									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									Intent homeScreenIntent = new Intent(TwitterAuthActivity.this, HomeActivity.class);
									// The key is the string "1" and the value is the ordinal of
									// the response enum, so the reader must use the same key and
									// the same enum order. A failed exchange (result is its
									// exception) reports failure.
									homeScreenIntent.putExtra(Integer.toString(1), (result == null ? IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.SUCCESS : IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.FAILURE).ordinal());			
									TwitterAuthActivity.this.startActivity(homeScreenIntent);
									TwitterAuthActivity.this.finish();
								}
							}.execute();
							// Hiding the WebView keeps the unreachable callback page from being
							// shown while the exchange runs.
							view.setVisibility(View.INVISIBLE);
						} else if ((url.indexOf("error=") != -1 || url.contains("denied"))) {
							view.setVisibility(View.INVISIBLE);
							// in case of failure callback gets called with
							// an error or denied parameter
							UserInfoStore.clearTwitterCredentials(getApplicationContext());
							Intent homeScreenIntent = new Intent(TwitterAuthActivity.this, HomeActivity.class);
							homeScreenIntent.putExtra(Integer.toString(1), IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.FAILURE.ordinal());			
							TwitterAuthActivity.this.startActivity(homeScreenIntent);
							TwitterAuthActivity.this.finish();
						}
					} catch (Exception e) {
						// Exceptions are only logged, so in that case the activity stays open on a
						// hidden or blank WebView.
						Log.e(this.getClass().toString() + "#onPageFinished", "Error logging into twitter");
					}
				}
				System.out.println("onPageFinished : " + url);
			}
			
			/**
			 * Parses the query string of a callback URL (e.g., "oauth://hello?oauth_token=foo&bar=baz") and returns
			 * the value of the given parameter.
			 * @param url The URL to extract a parameter from.
			 * @param parameterKey The parameter name that we are looking for (e.g. oauth_token, oauth_verifier..)
			 * @return The value of the parameter as given by the query string parser.
			 */
			private String extractParamFromUrl(String url, String parameterKey) {

				//Parse current url using a query string parser
				String queryString = url.substring( url.indexOf("?", 0 ) + 1, url.length());
				TwitterQueryStringParser twitterQueryString = new TwitterQueryStringParser(queryString);
				return twitterQueryString.getQueryParamValue(parameterKey);
			}
			
	    };
	}


 }
