package uk.gov.ralvavo.chris.utils.JNDIUsage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.Context;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.gov.ralvavo.chris.utils.resoucehandler.TestDatabase;

public class JNDIUsageTest {

    private final JNDIUsage jndi = JNDIUsage.getInstance();

    @BeforeClass
    public static void bind() throws Exception {
        TestDatabase.bind();
    }

    @Test
    public void looksUpNamesAndConnectsToDataSources() throws Exception {
        Context remote = jndi.getInitialContext("t3://127.0.0.1:7001");
        assertSame(remote, jndi.getInitialContext("t3://127.0.0.1:7001"));
        remote.rebind("jms/JNDIUsageTestQueue", "queue");
        Object queue = JNDIUsage.lookup(jndi.getInitialContext(null), "jms/JNDIUsageTestQueue");
        assertEquals("queue", jndi.narrow(queue, CharSequence.class));

        for (String url : new String[] {null, "t3://127.0.0.1:7001"}) {
            try (Connection connection = jndi.getConnection(url, TestDatabase.DATASOURCE)) {
                ResultSet rs = connection.createStatement().executeQuery("SELECT 1");
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        }
    }

    @Test
    public void failuresBecomeJNDIUsageExceptions() {
        try {
            jndi.getConnection(null, "jdbc/NotBound");
            fail();
        } catch (JNDIUsageException expected) {
        }
        try {
            JNDIUsage.lookup(jndi.getInitialContext(null), "jms/NotBound");
            fail();
        } catch (JNDIUsageException expected) {
        }
        try {
            jndi.narrow(Integer.valueOf(1), String.class);
            fail();
        } catch (JNDIUsageException expected) {
        }
    }
}
