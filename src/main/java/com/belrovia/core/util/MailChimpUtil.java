/*
 * Sends subscribe, unsubscribe and update-member requests to MailChimp's v2.0 lists API on
 * background AsyncTasks and reports each outcome to the screen that asked for it. Each public
 * method starts one task. The task's doInBackground builds the request from the API key and a list
 * id, runs it on a new client that is closed in finally, and saves or removes the stored email
 * through SharedPreferencesUtil. Its onPostExecute hands the resulting exception, or null on
 * success, to handleMailChimpReply. All tasks read the shared context field when they run, so the
 * context from the latest getInstance call is the one that gets the reply.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import com.ecwid.mailchimp.MailChimpClient;
import com.ecwid.mailchimp.MailChimpException;
import com.ecwid.mailchimp.MailChimpObject;
import com.ecwid.mailchimp.connection.JavaNetURLConnectionManager;
import com.ecwid.mailchimp.method.v2_0.lists.Email;
import com.ecwid.mailchimp.method.v2_0.lists.SubscribeMethod;
import com.ecwid.mailchimp.method.v2_0.lists.UnsubscribeMethod;
import com.ecwid.mailchimp.method.v2_0.lists.UpdateMemberMethod;
import com.belrovia.core.R;
import com.belrovia.core.ui.activity.AddEmailActivity;
import com.belrovia.core.ui.activity.EditEmailActivity;

/**
 * A class responsible for connecting the app to MailChimp.
 * Registers users for subscription to the Power20 list, as well as unsubscribes and updates them.
 */
public class MailChimpUtil {

	/**
	 * Every request below sends apiKey, read from the system property mailchimp.apikey, and one of
	 * these list ids; the key's part after its last '-' names MailChimp's data center.
	 */
	private static String apiKey = System.getProperty("mailchimp.apikey", "YOUR_MAILCHIMP_API_KEY");
	/**
	 * Used by the general subscribe, the unsubscribe and the update requests.
	 */
	private static String listId = "YOUR_MAILCHIMP_LIST_ID"; // general mail list
	
	/**
	 * Read only by PreNatalSubscribeRequest.
	 */
	private static final String prenatal_lisId="YOUR_MAILCHIMP_PRENATAL_LIST_ID";//prenatal mail list

	/**
	 * Read by tasks both on the background thread and in handleMailChimpReply, so calling
	 * getInstance again before a task finishes redirects its result to the new context.
	 */
	private Context context;

	private static MailChimpUtil instance;

	/**
	 * The first call creates the single instance, and every call replaces its context, including
	 * calls made while a request is running.
	 */
	public static MailChimpUtil getInstance(Context context){
		if(instance == null){
			instance = new MailChimpUtil();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * A client for MailChimp's API or, when the system property mailchimp.server is set, for the
	 * server at that address in place of https://<dc>.api.mailchimp.com/2.0/.
	 */
	private static MailChimpClient newClient(){
		final String server = System.getProperty("mailchimp.server");
		if(server == null){
			return new MailChimpClient();
		}
		return new MailChimpClient(new JavaNetURLConnectionManager(){
			@Override
			public String post(String url, String payload) throws IOException {
				return super.post(server + url.substring(url.indexOf("/2.0/") + "/2.0/".length()), payload);
			}
		});
	}

	public void subscribeEmail(String emailAddress){
		new subscribeRequest().execute(emailAddress);
	}
	
	/**
	 * When isPrenatal is false, this falls through to the general-list overload.
	 */
	public void subscribeEmail(String emailAddress,boolean isPrenatal){
		if(isPrenatal){
			Log.i("MailChimpUtil","subscribing user to prenatal mail list");
			new PreNatalSubscribeRequest().execute(emailAddress);
		}else{
			Log.i("MailChimpUtil","subscribing user to general mail list");
			this.subscribeEmail(emailAddress);
		}
		
	}

	public void unsubscribeEmail(String emailAddress){
		new unsubscribeRequest().execute(emailAddress);
	}

	public void updateEmail(String oldEmailAddress, String newEmailAddress){
		new updateRequest().execute(oldEmailAddress, newEmailAddress);

	}

	private class subscribeRequest extends AsyncTask<String, Void, Exception>{
		@Override
		protected Exception doInBackground(String... params) {
			String emailAddress = params[0];
			Exception thrownAnException = null;
			MailChimpClient client = newClient();
			try {
				SubscribeMethod subscribeMethod = new SubscribeMethod();
				subscribeMethod.apikey = apiKey;
				subscribeMethod.id = listId;
				subscribeMethod.email = new Email();
				subscribeMethod.email.email = emailAddress;
				// Asks MailChimp to update an address that is already on the list rather than
				// reject it.
				subscribeMethod.update_existing = true;
				client.execute(subscribeMethod);
				// Reached only when execute returns without throwing, so the address is stored
				// locally only after MailChimp accepts it.
				SharedPreferencesUtil.getInstance(context).setEmailAddress(emailAddress);
			}
			catch (MailChimpException mce) {
				thrownAnException = mce;
				// Code 215 is turned into a null result, so handleMailChimpReply reports success.
				// Even so, the address is not saved locally, because execute threw before the
				// save.
				if(mce.code == 215){
					thrownAnException = null;
				}
			} catch (Exception e) {
				thrownAnException = e;
			} finally {
				client.close();
			}
			return thrownAnException;
		}

		@Override
		protected void onPostExecute(Exception result) {
			handleMailChimpReply(result);
		}
	}

	/**
	 * Inherits onPostExecute, so replies are handled the same way. The only difference in the
	 * request is the prenatal list id.
	 */
	private class PreNatalSubscribeRequest extends subscribeRequest{
		

		@Override
		protected Exception doInBackground(String... params) {
			String emailAddress = params[0];
			Exception thrownAnException = null;
			MailChimpClient client = newClient();
			try {
				SubscribeMethod subscribeMethod = new SubscribeMethod();
				subscribeMethod.apikey = apiKey;
				subscribeMethod.id = prenatal_lisId;
				subscribeMethod.email = new Email();
				subscribeMethod.email.email = emailAddress;
				subscribeMethod.update_existing = true;
				client.execute(subscribeMethod);
				SharedPreferencesUtil.getInstance(context).setEmailAddress(emailAddress);
			}
			catch (MailChimpException mce) {
				thrownAnException = mce;
				if(mce.code == 215){
					thrownAnException = null;
				}
			} catch (Exception e) {
				thrownAnException = e;
			} finally {
				client.close();
			}
			return thrownAnException;
		}

	}

	private class unsubscribeRequest extends AsyncTask<String, Void, Exception>{
		@Override
		protected Exception doInBackground(String... params) {
			String emailAddress = params[0];
			Exception exception = null;
			// The stored address is removed before the request is sent, so it is gone locally even
			// when the unsubscribe fails.
			SharedPreferencesUtil.getInstance(context).deleteEmailAddress();
			MailChimpClient client = newClient();
			try {
				UnsubscribeMethod unsubscribeMethod = new UnsubscribeMethod();
				unsubscribeMethod.apikey =  apiKey;
				unsubscribeMethod.id = listId;
				unsubscribeMethod.email = new Email();
				unsubscribeMethod.email.email = emailAddress;
				client.execute(unsubscribeMethod);
			}
			catch (MailChimpException mce) {
				exception = mce;
				if(mce.code == 215){
					//mail is already unsubscribed.
					exception = null;
				}
			} catch (Exception e) {
				exception = e;
			} finally {
				client.close();
			}
			return exception;		
		}

		@Override
		protected void onPostExecute(Exception result) {
			handleMailChimpReply(result);
		}
	}

	private class updateRequest extends AsyncTask<String, Void, Exception>{
		@Override
		protected Exception doInBackground(String... params) {
			String oldEmailAddress = params[0];
			String updatedEmailAddress = params[1];

			MailChimpClient client = newClient();
			Exception exception = null;
			try {
				UpdateMemberMethod updateMethod = new UpdateMemberMethod();
				updateMethod.apikey = apiKey;
				updateMethod.id = listId;
				updateMethod.email = new Email();
				updateMethod.email.email = oldEmailAddress;
				updateMethod.merge_vars = new MailChimpObject(); 
				// The "new-email" merge var asks MailChimp to change the member found by the old
				// address to the new one.
				updateMethod.merge_vars.put("new-email", updatedEmailAddress);
				client.execute(updateMethod);
				// The new address is saved only after the update succeeds.
				SharedPreferencesUtil.getInstance(context).setEmailAddress(updatedEmailAddress);
			}
			catch (MailChimpException mce) {
				exception = mce;
				// The mce result is kept so that handleMailChimpReply skips both the message and
				// the activity callback. The separate subscribe task started here reports the
				// outcome instead.
				if(mce.code == 215){
					//the email being updated was not subscribed, subscribe them.
					subscribeEmail(updatedEmailAddress);
					exception = mce;
				}
			} catch (Exception e) {
				exception = e;
			} finally {
				client.close();
			}
			return exception;	
		}
		@Override
		protected void onPostExecute(Exception result) {
			handleMailChimpReply(result);
		}
	}

	/**
	 * A null result logs success. Any other result, except a 215 MailChimpException, shows a
	 * dismissable dialog with the exception message. After that, every non-215 result calls
	 * requestFinished on the context if it is an AddEmailActivity or EditEmailActivity. A 215
	 * result reaches this method only from updateRequest, because the other tasks null it out. For
	 * example, an unsubscribe of an address that is not subscribed ends up as
	 * requestFinished(true).
	 */
	private void handleMailChimpReply(Exception result){
		boolean success = result == null;
		if(success){
			Log.e("MailChimp", "Success? " + success);
		} else {
			if(!((result instanceof MailChimpException) && (((MailChimpException)result).code == 215))){
				Log.e("MailChimp", "Success? " + success);
				AlertMessageUtil.showDismissableMessage(context, context.getString(R.string.server_error_title), result.getMessage());
			}
		}

		if(!((result instanceof MailChimpException) && (((MailChimpException)result).code == 215))){
			//code 215 = the email address is not subscribed. For an update or unsubscribe, we do not want to handle this.
			if(context instanceof AddEmailActivity){
				((AddEmailActivity)context).requestFinished(success);
			} else if(context instanceof EditEmailActivity){
				((EditEmailActivity)context).requestFinished(success);
			}		
		}
	}

}
