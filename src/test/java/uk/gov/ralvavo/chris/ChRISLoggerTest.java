/*
 * Checks that log calls made through ChRISLogger and ChRISExceptionLogger reach the handlers of
 * the "chris" logger as records that name the calling test method and carry the conversation id
 * from the message context. Setup attaches a recording handler and a message context, and teardown
 * undoes both and puts the logger's level and parent handlers back, since a named logger is shared
 * across the whole JVM.
 */
package uk.gov.ralvavo.chris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.gov.ralvavo.chris.utils.connector.messagecontext.IMessageContext;
import uk.gov.ralvavo.chris.utils.connector.messagecontext.MessageContextUtil;
import uk.gov.ralvavo.chris.utils.logging.RecordingHandler;

public class ChRISLoggerTest {

    private final Logger chris = Logger.getLogger("chris");
    private final RecordingHandler handler = new RecordingHandler();
    private final MessageContextUtil messageContext = new MessageContextUtil();

    @Before
    public void listen() {
        chris.addHandler(handler);
        chris.setLevel(Level.ALL);
        // Keeps the records from also going to the parent logger's handlers.
        chris.setUseParentHandlers(false);
        // The proxy answers every IMessageContext method with conv-1, which the records must then
        // show as a [conv-1] prefix on the message.
        messageContext.init((IMessageContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IMessageContext.class }, (proxy, method, args) -> "conv-1"));
    }

    @After
    public void stopListening() {
        messageContext.close();
        chris.removeHandler(handler);
        // A null level makes the logger inherit its parent's level again.
        chris.setLevel(null);
        chris.setUseParentHandlers(true);
    }

    @Test
    public void recordsNameTheCallerAndCarryTheConversationId() {
        IllegalStateException failure = new IllegalStateException("x");
        ChRISLogger.info("hello");
        ChRISExceptionLogger.error("failed", failure);

        assertEquals(2, handler.records.size());
        LogRecord info = handler.records.get(0);
        assertEquals(Level.INFO, info.getLevel());
        // The source class and method must be the test's own, not those of the logging classes it
        // called through.
        assertEquals(ChRISLoggerTest.class.getName(), info.getSourceClassName());
        assertEquals("recordsNameTheCallerAndCarryTheConversationId", info.getSourceMethodName());
        assertEquals("[conv-1] hello", info.getMessage());
        LogRecord error = handler.records.get(1);
        assertEquals(Level.SEVERE, error.getLevel());
        assertEquals(ChRISLoggerTest.class.getName(), error.getSourceClassName());
        // assertSame requires the very exception passed in to be attached to the record, not a
        // copy or a wrapper.
        assertSame(failure, error.getThrown());
    }
}
