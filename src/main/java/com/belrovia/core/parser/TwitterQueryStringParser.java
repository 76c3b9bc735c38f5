package com.belrovia.core.parser;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a query string such as "oauth_token=foo&oauth_verifier=bar". Given a
 * whole url, only the part after the first '?' is read.
 */
public class TwitterQueryStringParser {

	private Map<String, String> queryParams = new HashMap<String, String>();

	public TwitterQueryStringParser(String query) {
		int questionMarkIndex = query.indexOf('?');
		if (questionMarkIndex != -1) {
			query = query.substring(questionMarkIndex + 1);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			// A parameter without '=' gets an empty value.
			int equalsIndex = pair.indexOf('=');
			String key = equalsIndex == -1 ? pair : pair.substring(0, equalsIndex);
			String value = equalsIndex == -1 ? "" : pair.substring(equalsIndex + 1);
			queryParams.put(decode(key), decode(value));
		}
	}

	/**
	 * Returns the decoded value of the given parameter, or null when the query does not hold it.
	 */
	public String getQueryParamValue(String key) {
		return queryParams.get(key);
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("TwitterQueryStringParser", "UTF-8 is not supported", e);
			return text;
		}
	}
}
