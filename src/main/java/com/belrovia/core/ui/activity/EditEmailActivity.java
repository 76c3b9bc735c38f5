/*
 * Lets the user view, change or unsubscribe the stored email address, sending changes through
 * MailChimpUtil. Update and unsubscribe show the spinner and make the close button unclickable;
 * requestFinished undoes both and closes the screen only on success.
 */
package com.belrovia.core.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.MailChimpUtil;
import com.belrovia.core.util.SharedPreferencesUtil;

public class EditEmailActivity extends CustomActivity
{
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_email);
		
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(getApplicationContext());
		String email = prefs.getEmailAddress();
		((TextView)findViewById(R.id.emailText)).setText(email);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
	}
	
	public void closeButtonClicked(View v) {
		finish();
	}

	public void updateButtonClicked(View v) {
		String val = ((EditText)findViewById(R.id.emailTextField)).getText().toString();
		
		// Only an empty field fails here; a lone space passes and is then rejected by the format
		// check.
		if (val.length() <= 0)
		{
			AlertMessageUtil.showDismissableMessage(this, getString(R.string.email_error_title), getString(R.string.no_email_error));
		}
		else if ((!val.contains("@")) || (!val.contains(".")))
		{
			AlertMessageUtil.showDismissableMessage(this, getString(R.string.email_error_title), getString(R.string.invalid_email_error));
		}
		else
		{
			progressBar.setVisibility(View.VISIBLE);
			
			SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(getApplicationContext());
			String oldEmail = prefs.getEmailAddress();
			
			// The old address is sent along with the new one so MailChimpUtil can replace the
			// entry rather than add one.
			MailChimpUtil.getInstance(this).updateEmail(oldEmail, val);
			
			findViewById(R.id.closeButtonImageView).setClickable(false);
		}
	}

	public void unsubscribeButtonClicked(View v) {
		progressBar.setVisibility(View.VISIBLE);
		
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(getApplicationContext());
		String email = prefs.getEmailAddress();
		
		MailChimpUtil.getInstance(this).unsubscribeEmail(email);
		
		findViewById(R.id.closeButtonImageView).setClickable(false);
	}
	
	/**
	 * Restores the close button and hides the spinner; on failure the screen stays open so the
	 * user can retry.
	 */
	public void requestFinished(boolean success) {
		findViewById(R.id.closeButtonImageView).setClickable(true);
		progressBar.setVisibility(View.GONE);
		if (success)
		{
			finish();
		}
	}
}
