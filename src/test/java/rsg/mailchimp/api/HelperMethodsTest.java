/*
 * Exercises HelperMethods' XML-RPC calls end to end. setUp starts a JDK HttpServer on a free
 * loopback port and points the mailchimp.api.url system property at it. Each test sets the XML
 * reply before calling, and the handler keeps the request body so the test can check the method
 * name and parameters that were sent. request and reply are volatile because the handler runs on
 * the server's thread, while the test reads and writes them on its own.
 */
package rsg.mailchimp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rsg.mailchimp.api.data.AccountDetails;
import rsg.mailchimp.api.data.ChimpChatter;

/** HelperMethods against a small XML-RPC responder on 127.0.0.1 that the endpoint setting points at. */
public class HelperMethodsTest {

	private HttpServer server;
	private volatile String request;
	private volatile String reply;
	/**
	 * The helper is built before setUp sets mailchimp.api.url, so these tests rely on the address
	 * being read when a call is made rather than when the helper is built.
	 */
	private final HelperMethods helper = new HelperMethods("key-us9");

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// reply is read on each request, so it must be set before the helper calls. Every
			// request gets the same reply with status 200, whatever its path.
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The address ends with a slash, and the handler is bound to the root path.
		System.setProperty("mailchimp.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Clearing the property keeps later code from calling a server that has stopped.
		System.clearProperty("mailchimp.api.url");
	}

	private void answer(String value) {
		// Wraps one XML-RPC value in a successful methodResponse.
		reply = "<?xml version=\"1.0\"?><methodResponse><params><param><value>" + value
				+ "</value></param></params></methodResponse>";
	}

	private static String member(String name, String value) {
		return "<member><name>" + name + "</name><value>" + value + "</value></member>";
	}

	@Test
	public void pingSendsTheKeyAndReturnsTheAnswer() throws Exception {
		answer("<string>Everything's Chimpy!</string>");
		assertEquals("Everything's Chimpy!", helper.ping());
		// The API key must travel in the request body alongside the method name.
		assertTrue(request.contains("<methodName>ping</methodName>"));
		assertTrue(request.contains("key-us9"));
	}

	@Test
	public void chimpChatterTurnsEachStructIntoAnEntry() throws Exception {
		answer("<array><data>"
				+ "<value><struct>" + member("message", "<string>List grew</string>") + member("type", "<string>lists:new-subscriber</string>") + "</struct></value>"
				+ "<value><struct>" + member("message", "<string>Sent</string>") + member("campaign_id", "<string>c1</string>") + "</struct></value>"
				+ "</data></array>");
		List<ChimpChatter> chatter = helper.chimpChatter();
		assertEquals(2, chatter.size());
		assertEquals("List grew", chatter.get(0).message);
		assertEquals("lists:new-subscriber", chatter.get(0).type);
		assertEquals("c1", chatter.get(1).campaign_id);
		// A struct without a type member leaves that field null rather than failing.
		assertNull(chatter.get(1).type);
	}

	@Test
	public void accountDetailsFromAStructAndNullOtherwise() throws Exception {
		answer("<struct>" + member("username", "<string>chimp</string>") + member("plan_low", "<int>500</int>")
				+ member("is_trial", "<boolean>1</boolean>") + "</struct>");
		AccountDetails details = helper.getAccountDetails();
		assertEquals("chimp", details.username);
		// int and boolean members are turned into the matching Java values, and boolean 1 gives
		// true.
		assertEquals(500, details.plan_low);
		assertTrue(details.is_trial);

		answer("<string>not a struct</string>");
		// An answer that is not a struct gives null instead of an exception.
		assertNull(helper.getAccountDetails());
	}

	@Test
	public void inlineCssSendsANullStripFlagAsFalse() throws Exception {
		// The HTML comes back XML-escaped inside the string value and must be returned unescaped.
		answer("<string>&lt;p style=\"color:red\"&gt;x&lt;/p&gt;</string>");
		assertEquals("<p style=\"color:red\">x</p>", helper.inlineCss("<style>p{color:red}</style><p>x</p>", null));
		assertTrue(request.contains("<methodName>inlineCss</methodName>"));
		// A null strip flag is sent as boolean 0, not as a nil element.
		assertTrue(request.contains("<boolean>0</boolean>"));
		assertFalse(request.contains("<nil"));

		helper.inlineCss("<p>x</p>", Boolean.TRUE);
		// request holds only the latest body, so this checks the second call's flag.
		assertTrue(request.contains("<boolean>1</boolean>"));
	}

	@Test
	public void aFaultAnswerRaisesMailChimpApiException() throws Exception {
		// An XML-RPC fault, sent here with HTTP 200, must surface as MailChimpApiException
		// carrying the faultString.
		reply = "<?xml version=\"1.0\"?><methodResponse><fault><value><struct>" + member("faultCode", "<int>104</int>")
				+ member("faultString", "<string>Invalid Mailchimp API Key</string>") + "</struct></value></fault></methodResponse>";
		try {
			helper.ping();
			fail();
		} catch (MailChimpApiException e) {
			assertTrue(e.getMessage().contains("Invalid Mailchimp API Key"));
		}
	}
}
