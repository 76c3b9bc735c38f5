// Working replacement for the MailChimp API library's rsg.mailchimp.api.MailChimpApi: calls MailChimp's
// API version 1.3 over XML-RPC at https://<dc>.api.mailchimp.com/1.3/, where <dc> is the part of the
// API key after its last '-' (us1 if none). The system property mailchimp.api.url replaces that address.
package rsg.mailchimp.api;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class MailChimpApi {
	protected String apiKey;

	public MailChimpApi(CharSequence apiKey) {
		this.apiKey = apiKey.toString();
	}

	/**
	 * Reads the API key from the string resource mc_api_key, empty if there is none.
	 */
	public MailChimpApi(Context props) {
		int id = props.getResources().getIdentifier("mc_api_key", "string", props.getPackageName());
		apiKey = id == 0 ? "" : props.getString(id);
	}

	private String getEndpoint() {
		String url = System.getProperty("mailchimp.api.url");
		if (url != null) {
			return url;
		}
		int dash = apiKey.lastIndexOf('-');
		String dc = dash < 0 ? "us1" : apiKey.substring(dash + 1);
		return "https://" + dc + ".api.mailchimp.com/1.3/";
	}

	/**
	 * Calls the API method with the API key as its first parameter, then the given ones.
	 */
	protected Object callMethod(String method, Object... params) throws MailChimpApiException {
		Object[] allParams = new Object[params.length + 1];
		allParams[0] = apiKey;
		System.arraycopy(params, 0, allParams, 1, params.length);
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(getEndpoint()));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			return client.execute(method, allParams);
		} catch (XmlRpcException e) {
			throw new MailChimpApiException("MailChimp call " + method + " failed: " + e.getMessage(), e);
		} catch (MalformedURLException e) {
			throw new MailChimpApiException("Bad MailChimp API address " + getEndpoint(), e);
		}
	}

	/**
	 * Calls a method whose reply is an array of structs and turns each struct into an object of the given class.
	 */
	@SuppressWarnings("rawtypes")
	protected <T extends RPCStructConverter> List<T> callListMethod(Class<T> type, String method, Object... params)
			throws MailChimpApiException {
		Object reply = callMethod(method, params);
		if (!(reply instanceof Object[])) {
			throw new MailChimpApiException("MailChimp call " + method + " did not return an array");
		}
		List<T> list = new ArrayList<T>();
		for (Object element : (Object[]) reply) {
			if (!(element instanceof Map)) {
				throw new MailChimpApiException("MailChimp call " + method + " returned a non-struct element");
			}
			try {
				T item = type.getDeclaredConstructor().newInstance();
				item.populateFromRPCStruct(null, (Map) element);
				list.add(item);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return list;
	}
}
