/*
 * Starts one loopback HTTP server for the whole class and drives HTTPPostie through its
 * constructor, builder and static forms. The server records the request headers and echoes the
 * request body after "ack:". The constructor form returns the body on success and throws
 * HttpPostieException carrying the status on failure. The builder and static forms return a map
 * holding responseCode and httpResponse. The last test maps the https scheme onto plain sockets so
 * the same server can answer it.
 */
package uk.gov.ralvavo.chris.utils.posties.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

public class HTTPPostieTest {

	private static HttpServer server;
	private static String port;
	/**
	 * Written on the server's handler thread and read on the test thread after the call returns,
	 * hence volatile.
	 */
	private static volatile Headers lastHeaders;

	/** /ok answers 200 with "ack:" and the body; any other path answers 500. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastHeaders = exchange.getRequestHeaders();
			byte[] body = ("ack:" + text(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
			// Only the path /ok gets 200, and every other path gets 500; the echoed body is sent
			// with its exact length in both cases.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		port = String.valueOf(server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void constructorFormSendsHeadersAndReturnsTheBody() throws Exception {
		HTTPPostieHeader header = new HTTPPostieHeader();
		header.addheader("X-Conversation", "CONV-1");

		// The arguments are the URI, the port and the machine; the "ack:" reply shows the request
		// reached /ok.
		InputStream reply = new HTTPPostie("ok", port, "http://127.0.0.1").send(stream("<a/>"), header);

		assertEquals("ack:<a/>", text(reply));
		assertEquals("CONV-1", lastHeaders.getFirst("X-Conversation"));
		// A chunked transfer encoding shows that the body is streamed rather than sent with a
		// Content-Length.
		assertEquals("chunked", lastHeaders.getFirst("Transfer-Encoding"));
	}

	@Test
	public void constructorFormThrowsTheFailingStatus() {
		try {
			new HTTPPostie("broken", port, "http://127.0.0.1").send(stream("<a/>"));
			fail("a 500 must be thrown");
		} catch (HTTPPostie.HttpPostieException e) {
			// getResponseErrorCode returns an Integer, so the expected value is boxed for
			// assertEquals to compare objects.
			assertEquals(Integer.valueOf(500), e.getResponseErrorCode());
		}
	}

	@Test
	public void builderFormPostsWithItsContentTypeAndHeaders() throws Exception {
		HTTPPostie postie = new HTTPPostie.Builder("http://127.0.0.1", port, "ok")
				.contentType(HTTPPostie.SOAP_CONTENT_TYPE).header("SOAPAction", "file").build();

		Map<String, Object> response = postie.postMessage(stream("<s/>"));

		// The map holds responseCode as a boxed Integer, which equals the autoboxed 200, and
		// httpResponse as the response stream.
		assertEquals(200, response.get("responseCode"));
		assertEquals("ack:<s/>", text((InputStream) response.get("httpResponse")));
		// The builder's content type and extra header arrive exactly as set.
		assertEquals("application/soap+xml; charset=UTF-8", lastHeaders.getFirst("Content-Type"));
		assertEquals("file", lastHeaders.getFirst("SOAPAction"));
	}

	@Test
	public void staticFormReturnsAFailingStatusAndAddsTheProtocol() throws Exception {
		// The address has no scheme, yet the request still reaches /broken; the static form adds
		// the protocol itself and defaults to text/xml.
		Map<String, Object> response = HTTPPostie.postMessage(stream("<a/>"), "127.0.0.1:" + port + "/broken");

		assertEquals(500, response.get("responseCode"));
		assertEquals("text/xml; charset=UTF-8", lastHeaders.getFirst("Content-Type"));
	}

	/** The https scheme is mapped onto plain sockets here, so the test server can answer it. */
	@Test
	public void staticFormKeepsAnHttpsScheme() throws Exception {
		// The commons-httpclient protocol registry then opens https URLs with plain sockets on
		// this JVM; unregistering in finally keeps this from reaching other tests.
		Protocol.registerProtocol("https", new Protocol("https", new DefaultProtocolSocketFactory(), 443));
		try {
			Map<String, Object> response = HTTPPostie.postMessage(stream("<a/>"), "https://127.0.0.1:" + port + "/ok");

			assertEquals(200, response.get("responseCode"));
			assertEquals("ack:<a/>", text((InputStream) response.get("httpResponse")));
		} finally {
			Protocol.unregisterProtocol("https");
		}
	}

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String text(InputStream in) throws java.io.IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
