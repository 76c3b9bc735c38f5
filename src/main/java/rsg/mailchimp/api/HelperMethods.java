package rsg.mailchimp.api;

import android.content.Context;

import java.util.List;
import java.util.Map;

import rsg.mailchimp.api.data.AccountDetails;
import rsg.mailchimp.api.data.ChimpChatter;

/**
 * The helper methods make no changes in your mail chimp account at all but merely return information that is useful for the operation of your account.
 * 
 */

public class HelperMethods extends MailChimpApi {

	/**
	 * Builds the helper from an API key.
	 */
	public HelperMethods(CharSequence apiKey) {
		super(apiKey);
	}

	/**
	 * Builds the helper from settings held by the given Context.
	 */
	public HelperMethods(Context props) {
		super(props);
	}

	/**
	 * a simple method you can call if you just want to quickly test to see if the server is alive.
	 * 
	 * @return the server's reply
	 */
	public String ping() throws MailChimpApiException {
		return (String) callMethod("ping");
	}

	/**
	 * the records of chimp chatter for an account
	 * 
	 * @return list of <code>ChimpChatter</code> objects representing the Chimp Chatter messages for the account
	 */
	public List<ChimpChatter> chimpChatter() throws MailChimpApiException {
		return callListMethod(ChimpChatter.class, "chimpChatter");
	}

	/**
	 * Retrieve the details for an account.
	 * 
	 * @return object containing account details, or null if the reply was not a struct
	 */
	@SuppressWarnings("unchecked")
	public AccountDetails getAccountDetails() throws MailChimpApiException {
		Object o = callMethod("getAccountDetails");
		// Any reply that is not a Map, including null, gives null instead of throwing.
		if (o != null && o instanceof Map) {
			AccountDetails r = new AccountDetails();
			// Fields are filled from the top level of the reply struct, which is why null is
			// passed as the key.
			r.populateFromRPCStruct(null, (Map) o);
			return r;
		}
		return null;
	}

	/**
	 * Converts the CSS in the given HTML into inline styles.
	 * 
	 * @param htmlInput the HTML to process
	 * @param stripJs whether to strip javascript; null counts as false
	 * @return the server's reply
	 */
	@SuppressWarnings("unchecked")
	public String inlineCss(String htmlInput, Boolean stripJs) throws MailChimpApiException {
		// Null is sent as false because the remote call takes a primitive boolean.
		return (String) callMethod("inlineCss", htmlInput, stripJs != null ? stripJs.booleanValue() : false);
	}

}
