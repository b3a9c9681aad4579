/*
 * Runs the two transform proxies against a stub appliance server, which is started once on the
 * loopback address and stopped after all the tests. Each test opens a connection naming a
 * stylesheet, writes the input XML to the returned stream, then calls finishedPosting to send it
 * and get the transformed reply, and finally closes the connection. The return code, response and
 * content length are read once the reply is back. The failure cases show that a non-200 status or
 * an empty body makes finishedPosting throw TransformEngineProxyException, while the status stays
 * readable afterwards.
 */
package uk.gov.ralvavo.chris.utils.expressway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.transform.TransformApplianceServer;
import uk.gov.ralvavo.chris.utils.transform.ITransformEngineProxy;
import uk.gov.ralvavo.chris.utils.transform.TransformEngineConfig;
import uk.gov.ralvavo.chris.utils.transform.TransformEngineProxyException;

public class ExpresswayProxyTest {

	private static TransformApplianceServer appliance;

	@BeforeClass
	public static void startAppliance() throws Exception {
		// Port 0 is passed here and the real port is read back with getPort, so neither config
		// hard-codes a port.
		appliance = new TransformApplianceServer("127.0.0.1", 0, new File("src/test/resources/transform"));
	}

	@AfterClass
	public static void stopAppliance() {
		appliance.stop();
	}

	/**
	 * Points the engine proxy at the same stub host, port and path that the first test gives the
	 * Expressway proxy directly.
	 */
	private static TransformEngineConfig engineConfig() {
		TransformEngineConfig config = new TransformEngineConfig();
		config.setHost("127.0.0.1");
		config.setPort(appliance.getPort());
		config.setUri("/transform");
		return config;
	}

	@Test
	public void expresswayProxyReturnsTheTransformedXml() throws Exception {
		ExpresswayConfig config = new ExpresswayConfig();
		config.setExpresswayIP("127.0.0.1");
		config.setExpresswayPort(appliance.getPort());
		config.setUri("/transform");
		ExpresswayProxy proxy = new ExpresswayProxy(config);
		// Calls go in this order: openConnection, write the input, finishedPosting to get the
		// reply, then closeConnection.
		OutputStream out = proxy.openConnection("greeting.xsl");
		out.write("<name>World</name>".getBytes("UTF-8"));
		String result = new String(proxy.finishedPosting().readAllBytes(), "UTF-8");
		proxy.closeConnection();
		assertEquals("<greeting>Hello World</greeting>", result);
		assertEquals(200, proxy.getLastReturnCode());
		assertEquals(200, proxy.getResponse().getCode());
		// Comparing the content length with result.length() works only because the reply is ASCII,
		// so its character count equals its byte count.
		assertEquals(result.length(), proxy.getLastContentLength());
	}

	@Test
	public void transformEngineProxyReturnsTheTransformedXml() throws Exception {
		ITransformEngineProxy proxy = new ExpresswayTransformEngineProxy(engineConfig());
		OutputStream out = proxy.openConnection("greeting.xsl");
		out.write("<name>Engine</name>".getBytes("UTF-8"));
		String result = new String(proxy.finishedPosting().readAllBytes(), "UTF-8");
		proxy.closeConnection();
		assertEquals("<greeting>Hello Engine</greeting>", result);
		assertEquals(200, proxy.getLastReturnCode());
		assertEquals(200, proxy.getResponse().getCode());
	}

	@Test
	public void unknownStylesheetThrowsAndKeepsTheErrorCode() throws Exception {
		ITransformEngineProxy proxy = new ExpresswayTransformEngineProxy(engineConfig());
		// The stub has no missing.xsl, so it answers 404.
		proxy.openConnection("missing.xsl").write("<name>World</name>".getBytes("UTF-8"));
		try {
			proxy.finishedPosting();
			fail("a non 200 reply must throw");
		} catch (TransformEngineProxyException e) {
			assertEquals(404, proxy.getLastReturnCode());
			assertEquals(404, proxy.getResponse().getCode());
		} finally {
			// Closing in finally releases the connection even when the failure path or an
			// assertion throws.
			proxy.closeConnection();
		}
	}

	@Test
	public void emptyTransformResultIsRejected() throws Exception {
		ITransformEngineProxy proxy = new ExpresswayTransformEngineProxy(engineConfig());
		proxy.openConnection("empty.xsl").write("<name>World</name>".getBytes("UTF-8"));
		try {
			proxy.finishedPosting();
			fail("a reply with no content must throw");
		} catch (TransformEngineProxyException e) {
			assertEquals(200, proxy.getLastReturnCode());
			// The reply is a plain 200 with zero length, and it is still rejected as having no
			// content.
			assertEquals(0, proxy.getLastContentLength());
		} finally {
			proxy.closeConnection();
		}
	}
}
