/*
 * Tests MessageContextUtil. After init, the context can be read back, and so can its conversation
 * ID, but only on the same thread, until close is called. With no context, or with a null
 * conversation ID, the conversation ID is "UNKNOWN_CONV_ID".
 */
package uk.gov.ralvavo.chris.utils.connector.messagecontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class MessageContextUtilTest {

	@Test
	public void contextIsHeldForTheCallingThreadUntilClosed() throws Exception {
		IMessageContext context = new CallerContext("CONV-7");
		MessageContextUtil util = new MessageContextUtil();
		util.init(context);
		try {
			assertSame(context, MessageContextUtil.getMessageContext());
			assertEquals("CONV-7", MessageContextUtil.getConversationId());

			// Starting at "unset" means a null afterwards proves the other thread ran and found no
			// context of its own.
			AtomicReference<Object> seen = new AtomicReference<Object>("unset");
			Thread other = new Thread(() -> seen.set(MessageContextUtil.getMessageContext()));
			other.start();
			other.join();
			assertNull(seen.get());
		} finally {
			// Closing in finally keeps the context from staying on this thread for later tests,
			// even when an assertion fails.
			util.close();
		}
		assertNull(MessageContextUtil.getMessageContext());
		assertEquals("UNKNOWN_CONV_ID", MessageContextUtil.getConversationId());
	}

	@Test
	public void contextWithoutConversationIdGivesTheMarker() {
		MessageContextUtil util = new MessageContextUtil();
		// The context exists but its ID is null, which must still give the marker.
		util.init(new CallerContext(null));
		try {
			assertEquals("UNKNOWN_CONV_ID", MessageContextUtil.getConversationId());
		} finally {
			util.close();
		}
	}

	/** A caller's message context holding only a conversation id. */
	private static class CallerContext implements IMessageContext {
		private final String conversationId;

		CallerContext(String conversationId) {
			this.conversationId = conversationId;
		}

		public String getConversationId() {
			return conversationId;
		}

		/**
		 * These accessors return null; the tests read only the conversation ID.
		 */
		public String getServiceId() {
			return null;
		}

		public String getLob() {
			return null;
		}

		public String getMessageClass() {
			return null;
		}

		public String getCorrelationId() {
			return null;
		}

		public String getRoute() {
			return null;
		}
	}
}
