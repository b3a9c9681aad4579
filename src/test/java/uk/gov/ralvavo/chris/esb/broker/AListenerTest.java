/*
 * Checks what a subclass of _AListener gets from its base class: the payload string as a UTF-8
 * byte stream, shared properties, and one JNDI initial context that all instances share.
 */
package uk.gov.ralvavo.chris.esb.broker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AListenerTest {

	/** A broker listener as a service writes one: it reads its payload and its settings. */
	private static class FilingListener extends _AListener {
		/**
		 * Reads the whole payload stream; é takes two bytes in UTF-8, so café gives five bytes.
		 */
		byte[] payload(String msg) throws Exception {
			return getPayloadAsInputStream(msg).readAllBytes();
		}
	}

	@Test
	public void listenerReadsItsPayloadPropertiesAndContext() throws Exception {
		FilingListener listener = new FilingListener();
		listener.getInitialContext().rebind("jms/ServiceQueue", "queue");

		assertArrayEquals("caf\u00e9".getBytes(StandardCharsets.UTF_8), listener.payload("caf\u00e9"));
		// A null payload gives a null stream, not an empty one.
		assertNull(listener.getPayloadAsInputStream((String) null));
		// The service.queue property must hold jms/ServiceQueue, the name bound above, for the
		// lookup to return queue.
		String queueName = _AListener.getProperties().getProperty("service.queue");
		assertEquals("queue", listener.getInitialContext().lookup(queueName));
		assertSame(listener.getInitialContext(), new FilingListener().getInitialContext());
	}
}
