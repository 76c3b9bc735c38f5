// Working replacement for the MailChimp API library's rsg.mailchimp.api.data.AccountDetails: the
// getAccountDetails reply, fields named as its struct members.
package rsg.mailchimp.api.data;

import rsg.mailchimp.api.RPCStructConverter;

public class AccountDetails extends RPCStructConverter {
	public String username;
	public String user_id;
	public boolean is_trial;
	public String timezone;
	public String plan_type;
	public int plan_low;
	public int plan_high;
	public String plan_start_date;
	public int emails_left;
	public boolean pending_monthly;
	public String first_payment;
	public String last_payment;
	public int times_logged_in;
	public String last_login;
	public String affiliate_link;
}
