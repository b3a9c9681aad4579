/*
 * Runs a local transform appliance on a port chosen by the OS (port 0) and points a chunked-HTTP
 * proxy config at it. Posting an XML body with a stylesheet name must return the transformed XML
 * and a 200 code.
 */
package uk.gov.ralvavo.chris.utils.sarvega;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;

import org.junit.Test;

import stubs.transform.TransformApplianceServer;

public class SarvegaProxyTest {

	@Test
	public void chunkedPostReturnsTheTransformedXml() throws Exception {
		TransformApplianceServer appliance = new TransformApplianceServer("127.0.0.1", 0,
				new File("src/test/resources/transform"));
		try {
			SarvegaConfig config = new SarvegaConfig();
			config.setSarvegaIP("127.0.0.1");
			config.setSarvegaPort(appliance.getPort());
			config.setUri("/transform");
			config.setHttpChunkingEnabled(true);
			SarvegaProxy proxy = new SarvegaProxy(config);
			OutputStream out = proxy.openConnection("greeting.xsl");
			out.write("<name>Sarvega</name>".getBytes("UTF-8"));
			// The response is read in full before closeConnection is called.
			String result = new String(proxy.finishedPosting().readAllBytes(), "UTF-8");
			proxy.closeConnection();
			assertEquals("<greeting>Hello Sarvega</greeting>", result);
			assertEquals(200, proxy.getLastReturnCode());
			assertEquals(200, proxy.getResponse().getCode());
		} finally {
			// Stops the appliance even when an assertion fails, so its port is freed.
			appliance.stop();
		}
	}
}
