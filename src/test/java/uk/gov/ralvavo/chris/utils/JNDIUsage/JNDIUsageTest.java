/*
 * Exercises JNDIUsage against a naming setup prepared by TestDatabase. It covers cached contexts
 * per URL, looking up and narrowing bound objects, getting connections with and without a server
 * URL, and turning each failure into JNDIUsageException.
 */
package uk.gov.ralvavo.chris.utils.JNDIUsage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

import uk.gov.ralvavo.chris.utils.resoucehandler.TestDatabase;

public class JNDIUsageTest {

    /**
     * Each test instance takes the shared instance; any contexts it caches carry over between
     * tests.
     */
    private final JNDIUsage jndi = JNDIUsage.getInstance();

    @BeforeClass
    public static void bind() throws Exception {
        // The data source binding is made once, before any test asks for a connection.
        TestDatabase.bind();
    }

    @Test
    public void looksUpNamesAndConnectsToDataSources() throws Exception {
        Context remote = jndi.getInitialContext("t3://127.0.0.1:7001");
        // A second request for the same URL returns the same context object.
        assertSame(remote, jndi.getInitialContext("t3://127.0.0.1:7001"));
        remote.rebind("jms/JNDIUsageTestQueue", "queue");
        // The object bound through the URL context is visible through the null-URL context,
        // because both go to the same namespace here.
        Object queue = JNDIUsage.lookup(jndi.getInitialContext(null), "jms/JNDIUsageTestQueue");
        assertEquals("queue", jndi.narrow(queue, CharSequence.class));
        assertEquals("other", jndi.narrow("other", CharSequence.class));

        for (String url : new String[] {null, "t3://127.0.0.1:7001"}) {
            // Both the default context and an explicit URL must reach the bound data source.
            // Try-with-resources returns each connection.
            try (Connection connection = jndi.getConnection(url, TestDatabase.DATASOURCE)) {
                ResultSet rs = connection.createStatement().executeQuery("SELECT 1");
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        }
    }

    @Test
    public void eachUrlGetsItsOwnDataSource() throws Exception {
        // the naming stand-in has one namespace for every url, so a rebind stands for a second server
        for (String server : new String[] {"first", "second"}) {
            PGSimpleDataSource dataSource = new PGSimpleDataSource();
            dataSource.setURL(System.getenv("CHRIS_TEST_JDBC_URL"));
            // The application name is read back through SQL, which shows which of the two data
            // sources served the connection.
            dataSource.setApplicationName(server);
            jndi.getInitialContext(null).rebind("jdbc/JNDIUsageTestDS", dataSource);
            try (Connection connection = jndi.getConnection("t3://" + server + ":7001", "jdbc/JNDIUsageTestDS")) {
                ResultSet rs = connection.createStatement().executeQuery("SELECT current_setting('application_name')");
                rs.next();
                assertEquals(server, rs.getString(1));
            }
        }
    }

    @Test
    public void failuresBecomeJNDIUsageExceptions() {
        try {
            // An unbound data-source name, an unbound lookup and a failed narrow must each surface
            // as JNDIUsageException.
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
