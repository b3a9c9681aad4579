/*
 * Checks that RobustResponder, configured from the service node named SERVICE, sends identical
 * copies of a control document to a local and a remote queue. It also checks that passing a
 * configuration node without the robust section makes the constructor throw PostieException.
 */
package uk.gov.ralvavo.chris.utils.posties;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import uk.gov.ralvavo.chRIS.service.control.ControlDocumentDocument1.ControlDocument;
import uk.gov.ralvavo.chris.utils.config.ChRISConfig;
import uk.gov.ralvavo.chris.utils.posties.jms.EmbeddedBroker;
import uk.gov.ralvavo.chris.utils.receivers.jms.JMSReceiver;

public class RobustResponderTest {

	private static final String SERVICE = "urn:chris:test:robust-responder";

	@Test
	public void copiesTheControlDocumentToEveryConfiguredQueue() throws Exception {
		// Binding both queues starts the broker before the send; the loop below then takes one
		// copy from each queue.
		String local = EmbeddedBroker.queue("robust.local");
		String remote = EmbeddedBroker.queue("robust.remote");
		ControlDocument doc = ResponderTest.parse("");

		new RobustResponder(ChRISConfig.getNode(SERVICE)).send(doc);

		for (String queue : new String[] { local, remote }) {
			JMSReceiver.Message copy = new JMSReceiver(EmbeddedBroker.PREFIX + queue,
					EmbeddedBroker.PREFIX + EmbeddedBroker.CONNECTION_FACTORY).receive("cap9");
			assertEquals("conv1", copy.getConversationId());
			assertEquals("HMRC-CT", copy.getMessageClass());
			// Each body equals the document's own xmlText, so both queues receive the document
			// unchanged, and each copy is found by the capture ID cap9.
			assertEquals(doc.newCursor().xmlText(), copy.getMessage());
		}
	}

	@Test(expected = PostieException.class)
	public void configurationWithoutTheRobustSectionIsRefused() {
		// The nested ChRISServiceConfig node is passed instead of the service node itself, which
		// is what triggers the exception.
		new RobustResponder(ChRISConfig.getNode(SERVICE).getXPath("ChRISServiceConfig"));
	}
}
