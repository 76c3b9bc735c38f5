/*
 * Screen that collects an email address for a mailing-list subscription. Join checks the field,
 * shows a progress bar and passes the address to MailChimpUtil, with a flag for the prenatal app
 * variants. The close button stays disabled until requestFinished runs with the result. Returning
 * to this screen after any pause finishes it and opens HomeActivity instead.
 */
package com.belrovia.core.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.MailChimpUtil;

public class AddEmailActivity extends CustomActivity {
	
	private ProgressBar progressBar;
	/**
	 * Set in onPause and read in onResume. It is still false on the first resume after onCreate,
	 * so the form shows normally.
	 */
	private boolean isFromPause = false;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_email);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.GONE);
		Log.i("AddEmailActivity", "oncreate");

	}
	
	public void closeButtonClicked(final View view) {
		finish();
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		Log.i("AddEmailActivity", "is from pause state :: " + isFromPause);
		// Leaving the screen and coming back, for example from another app, sends the user to
		// HomeActivity and not back to the form.
		if (isFromPause) {
			finish();
			startActivity(new Intent(AddEmailActivity.this, HomeActivity.class));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isFromPause = true;
		Log.i("AddEmailActivity", "onPause is called :: ");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("AddEmailActivity", "on stop is called :: ");
	}
	
	public void joinButtonClicked(final View view) {
	    String email = ((EditText) findViewById(R.id.emailTextField)).getText().toString();
	    // Verify non-empty email
	    if (email.length() <= 0) {
	    	AlertMessageUtil.showDismissableMessage(this, getString(R.string.email_error_title), getString(R.string.no_email_error));
	    }
	    // If email contains @ and . consider it valid
	    else if (email.contains("@") && email.contains(".")) {
			progressBar.setVisibility(View.VISIBLE);
	    	MailChimpUtil.getInstance(this).subscribeEmail(email, this.isPrenatal());
	    	// Keeps the screen from being closed while the subscription request is pending.
	    	// requestFinished turns it back on.
	    	findViewById(R.id.closeButtonImageView).setClickable(false);
	    } else {
	    	// Invalid email format
	    	AlertMessageUtil.showDismissableMessage(this, getString(R.string.email_error_title), getString(R.string.invalid_email_error));
	    }
	}

	public void requestFinished(final boolean success) {
		findViewById(R.id.closeButtonImageView).setClickable(true);
		progressBar.setVisibility(View.GONE);
		// On failure the screen stays open with the entered text, so the user can try again.
		if (success) {
			finish();
		}
	}

	private boolean isPrenatal() {
		// Matches either app name, ignoring case.
		return ApplicationSpecificConstants.getAppName().equalsIgnoreCase("prenatal") || ApplicationSpecificConstants.getAppName().equalsIgnoreCase("mom_and_baby");
	}	
	
	
}
