// Working replacement for the MailChimp API library's rsg.mailchimp.api.data.ChimpChatter: one
// chimpChatter message, fields named as its struct members.
package rsg.mailchimp.api.data;

import rsg.mailchimp.api.RPCStructConverter;

public class ChimpChatter extends RPCStructConverter {
	public String message;
	public String type;
	public String list_id;
	public String campaign_id;
	public String update_time;
}
