/*
 * Checks that the callback query parser percent-decodes names and values, turns + into a space,
 * skips empty pairs and reads a bare name as an empty value.
 */
package com.belrovia.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterQueryStringParserTest {

	@Test
	public void readsEachDecodedParameterOfTheQuery() {
		// The && produces an empty pair; %2B and %3D decode to + and =, and %C3%A9 is the UTF-8
		// encoding of é.
		TwitterQueryStringParser query = new TwitterQueryStringParser(
				"http://localhost/?oauth_token=a%2Bb%3D&oauth_verifier=x+y&&flag&e%20k=%C3%A9");
		assertEquals("a+b=", query.getQueryParamValue("oauth_token"));
		assertEquals("x y", query.getQueryParamValue("oauth_verifier"));
		assertEquals("", query.getQueryParamValue("flag"));
		assertEquals("\u00e9", query.getQueryParamValue("e k"));
		assertNull(query.getQueryParamValue("denied"));
		// A string with no ? is read whole as the query.
		assertEquals("1", new TwitterQueryStringParser("oauth_token=1").getQueryParamValue("oauth_token"));
	}
}
