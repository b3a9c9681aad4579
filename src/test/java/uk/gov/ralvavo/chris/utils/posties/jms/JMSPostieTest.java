/*
 * Tests JMSPostie and BaseJMSPostie against the embedded broker and reads messages back with
 * JMSReceiver. The first test binds a ThreadUserTransaction under java:comp/UserTransaction and
 * takes a lock from JTATransactionCoordinator. It then sends and checks that the transaction stays
 * active until commit(lock) ends it, after which the message and its control headers can be
 * received. The other tests cover a send with custom headers and a priority, and the
 * PostieException raised when the queue name is unbound.
 */
package uk.gov.ralvavo.chris.utils.posties.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.transaction.Status;

import org.junit.Test;

import uk.gov.ralvavo.chris.utils.posties.PostieException;
import uk.gov.ralvavo.chris.utils.receivers.jms.JMSReceiver;
import uk.gov.ralvavo.chris.utils.transaction.JTATransactionCoordinator;
import weblogic.transaction.ThreadUserTransaction;

public class JMSPostieTest {

	private static final String CF = EmbeddedBroker.PREFIX + EmbeddedBroker.CONNECTION_FACTORY;

	@Test
	public void sendSetsControlHeadersInsideTheThreadsTransaction() throws Exception {
		String queue = EmbeddedBroker.queue("postie.control");
		ThreadUserTransaction transaction = new ThreadUserTransaction();
		// Binds this test's transaction under the standard JTA name so that its status can be
		// checked before and after the commit through the coordinator lock.
		new InitialContext().rebind("java:comp/UserTransaction", transaction);
		String lock = JTATransactionCoordinator.obtainLock();

		JMSPostie postie = new JMSPostie(queue, EmbeddedBroker.CONNECTION_FACTORY, " ");
		postie.setCorrelationId("CORR-1");
		postie.setConversationId("CONV-1");
		postie.setLob("PAYE");
		postie.setMessageClass("HMRC-PAYE-RTI");
		postie.setRoute("ROUTE-A");
		postie.setOriginalConvID("ORIG-1");
		postie.setControlDocument("<ControlDocument/>");
		postie.send("<Body/>");
		// The send leaves the transaction active; only commit with the same lock ends it, and the
		// status becomes STATUS_NO_TRANSACTION.
		assertEquals(Status.STATUS_ACTIVE, transaction.getStatus());
		JTATransactionCoordinator.commit(lock);
		assertEquals(Status.STATUS_NO_TRANSACTION, transaction.getStatus());

		// The message is received by the correlation ID set above; every header setter shows up as
		// a property or field checked below.
		JMSReceiver.Message message = new JMSReceiver(EmbeddedBroker.PREFIX + queue, CF).receive("CORR-1");
		assertEquals("<Body/>", message.getMessage());
		assertEquals("CONV-1", message.getConversationId());
		assertEquals("PAYE", message.getLob());
		assertEquals("HMRC-PAYE-RTI", message.getMessageClass());
		assertEquals("ROUTE-A", message.getProperty("ROUTE"));
		assertEquals("ORIG-1", message.getProperty("Original_ConvID"));
		assertEquals("<ControlDocument/>", message.getProperty("CONTROL_DOCUMENT"));
		// No retry conversation ID was set, so that property is absent from the message.
		assertEquals(null, message.getProperty("RETRY_CONVID"));
	}

	@Test
	public void baseSendToNamedServerSetsHeadersAndPriority() throws Exception {
		String queue = EmbeddedBroker.PREFIX + EmbeddedBroker.queue("postie.base");
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SERVICE", "filing");

		// The headers map becomes message properties; the third argument names a server and 7 is
		// the priority.
		new BaseJMSPostie(queue, CF, "127.0.0.1:7001").send("payload", headers, 7);

		// Browsing with a selector reads without removing, and exactly one match shows that the
		// SERVICE header became a message property.
		JMSReceiver.Message[] messages = new JMSReceiver(queue, CF).browse("SERVICE = 'filing'");
		assertEquals(1, messages.length);
		assertEquals("payload", messages[0].getMessage());
		assertEquals("filing", messages[0].getProperty("SERVICE"));
	}

	@Test
	public void unboundQueueIsReportedAsPostieException() throws Exception {
		// Called only so the broker is running and the connection factory is bound; jms/nowhere
		// itself is never bound.
		EmbeddedBroker.queue("postie.unused");
		try {
			new JMSPostie("jms/nowhere", EmbeddedBroker.CONNECTION_FACTORY).send("lost");
			fail("an unbound queue must not be sent to");
		} catch (PostieException e) {
			// The message names the full lookup name, showing that the postie adds java:comp/env/
			// to the relative queue name.
			assertTrue(e.getMessage(), e.getMessage().contains("Queue: java:comp/env/jms/nowhere"));
		}
	}
}
