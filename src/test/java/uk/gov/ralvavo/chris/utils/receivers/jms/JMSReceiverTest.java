/*
 * Sends two messages with different correlation IDs, one of them containing an apostrophe. It then
 * checks that receive(key) takes only the matching message and that browse() still finds the other
 * one on the queue.
 */
package uk.gov.ralvavo.chris.utils.receivers.jms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import uk.gov.ralvavo.chris.utils.posties.jms.EmbeddedBroker;
import uk.gov.ralvavo.chris.utils.posties.jms.JMSPostie;

public class JMSReceiverTest {

	@Test
	public void receiveTakesOnlyTheMessageWithTheQuotedKey() throws Exception {
		String queue = EmbeddedBroker.queue("receiver.keyed");
		JMSPostie postie = new JMSPostie(queue, EmbeddedBroker.CONNECTION_FACTORY);
		postie.setCorrelationId("other");
		postie.send("first");
		// An apostrophe in the key would end a plainly quoted selector string early; receiving
		// "second" by it shows the key is quoted so the selector still matches.
		postie.setCorrelationId("o'brien");
		postie.send("second");

		JMSReceiver receiver = new JMSReceiver(EmbeddedBroker.PREFIX + queue,
				EmbeddedBroker.PREFIX + EmbeddedBroker.CONNECTION_FACTORY, "127.0.0.1:7001");
		assertEquals("second", receiver.receive("o'brien").getMessage());

		// Browsing after the receive finds one message left, so receive removed only the matching
		// one.
		JMSReceiver.Message[] left = receiver.browse();
		assertEquals(1, left.length);
		assertEquals("other", left[0].getCorrelationId());
		assertEquals("first", left[0].getMessage());
	}
}
