// Working replacement for the MailChimp API library's rsg.mailchimp.api.MailChimpApiException: a
// failed or unexpected MailChimp API call.
package rsg.mailchimp.api;

public class MailChimpApiException extends Exception {
	public MailChimpApiException(String message) {
		super(message);
	}

	public MailChimpApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
