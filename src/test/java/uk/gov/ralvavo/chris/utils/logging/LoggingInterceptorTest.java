/*
 * Calls LoggingInterceptor.invoke with a hand-built MethodInvocation whose proceed runs
 * Stock.reserve, which always throws. The test checks that the exception thrown on is still an
 * IllegalStateException with the same message, that it also implements IAddTrace and gives back
 * the undecorated original, and that it prints a trace header before its stack trace. It also
 * checks that the "chris" logger got exactly two records, entry and exception, with the invoked
 * class and method as their source.
 */
package uk.gov.ralvavo.chris.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;

public class LoggingInterceptorTest {

    /**
     * Public and static so getMethod can find reserve reflectively; the logs show the simple name
     * "Stock".
     */
    public static class Stock {
        public int reserve(int quantity) {
            throw new IllegalStateException("no stock");
        }
    }

    @Test
    public void aFailingCallGivesTheTracedException() throws Throwable {
        final Stock stock = new Stock();
        final Method reserve = Stock.class.getMethod("reserve", int.class);
        // The argument array holds 7, which must match the "(7)" in the entry record and the
        // trace.
        MethodInvocation invocation = new MethodInvocation() {
            public Method getMethod() { return reserve; }
            public Object[] getArguments() { return new Object[] { 7 }; }
            public Object proceed() { return stock.reserve(7); }
            public Object getThis() { return stock; }
            public AccessibleObject getStaticPart() { return reserve; }
        };
        Logger chris = Logger.getLogger("chris");
        RecordingHandler handler = new RecordingHandler();
        chris.addHandler(handler);
        // FINEST lets the entry record through; the level is reset to null in finally.
        chris.setLevel(Level.FINEST);
        try {
            new LoggingInterceptor().invoke(invocation);
            fail("the call's exception is thrown on");
        } catch (IllegalStateException e) {
            assertEquals("no stock", e.getMessage());
            // The cast succeeds only because the thrown object also implements IAddTrace. The
            // original it returns has exactly the IllegalStateException class.
            Throwable original = ((IAddTrace) e).getOriginalUndecoratedException();
            assertSame(IllegalStateException.class, original.getClass());
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace, true));
            // The printed trace starts with a line separator, then "Trace:", then the tab-indented
            // entry line, and only after that the usual exception line.
            assertTrue(trace.toString(), trace.toString().startsWith(
                    System.lineSeparator() + "Trace:" + System.lineSeparator() + "\tEntering Stock.reserve(7)"
                    + System.lineSeparator() + "java.lang.IllegalStateException: no stock"));
        } finally {
            chris.removeHandler(handler);
            chris.setLevel(null);
        }
        assertEquals(2, handler.records.size());
        assertEquals("[UNKNOWN_CONV_ID] Entering Stock.reserve(7)", handler.records.get(0).getMessage());
        // The exception record shows empty parentheses, with no arguments, and gives the exception
        // class but not its message.
        assertEquals("[UNKNOWN_CONV_ID] Exception thrown in Stock.reserve() : java.lang.IllegalStateException",
                handler.records.get(1).getMessage());
        // The source class and method are those of the invoked method, not the interceptor.
        assertEquals(Stock.class.getName(), handler.records.get(1).getSourceClassName());
        assertEquals("reserve", handler.records.get(1).getSourceMethodName());
    }
}
