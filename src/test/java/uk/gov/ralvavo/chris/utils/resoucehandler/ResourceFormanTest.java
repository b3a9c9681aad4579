/*
 * Checks the per-thread resource foreman against a PostgreSQL table. The same thread gets one
 * instance, while another thread gets its own. Rows written through the non-XA handler become
 * visible to a separate connection only after commit, and rows from the plain connection handler
 * are not committed when resources are released. A second test shows that one failing handler does
 * not stop the others from being released, and that long-term handlers run only on
 * releaseLongTermResources, after which the thread gets a fresh instance.
 */
package uk.gov.ralvavo.chris.utils.resoucehandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceFormanTest {

    @BeforeClass
    public static void schema() throws Exception {
        // IF NOT EXISTS keeps this repeatable, because every run and test class shares the one
        // database.
        TestDatabase.bind("CREATE TABLE IF NOT EXISTS RESOURCE_FOREMAN_ROW (ID VARCHAR(64))");
    }

    @Test
    public void perThreadConnectionCommitsThroughNonXAConnectionHandler() throws Exception {
        ResourceForman foreman = ResourceForman.getInstance();
        assertSame(foreman, ResourceForman.getInstance());
        // getInstance runs on a new thread through the FutureTask, so its result can be compared
        // with this thread's instance.
        FutureTask<ResourceForman> other = new FutureTask<ResourceForman>(ResourceForman::getInstance);
        new Thread(other).start();
        assertNotSame(foreman, other.get());

        // count reads on a connection of its own, so a zero before commit shows the insert is held
        // uncommitted in this handler's connection.
        String committed = insert(foreman.getNonXAConnectionHandler());
        assertEquals(0, count(committed));
        foreman.getNonXAConnectionHandler().commit();
        assertEquals(1, count(committed));

        String released = insert(foreman.getConnectionHandler());
        foreman.releaseResources();
        assertEquals(0, count(released));
        // Ends the long-term resources too, so a later getInstance on this thread gets a new
        // foreman, as the second test asserts.
        foreman.releaseLongTermResources();
    }

    @Test
    public void everyHandlerIsReleasedDespiteAFailure() throws Exception {
        final List<String> released = new ArrayList<String>();
        ResourceForman foreman = ResourceForman.getInstance();
        // The first short-term handler throws; the list below shows the second still ran and the
        // long-term one did not.
        foreman.addResourceHandler(() -> {
            throw new ResourceHandlerException("broken");
        });
        foreman.addResourceHandler(() -> released.add("short"));
        foreman.addLongTermResourceHandler(() -> released.add("long"));
        try {
            foreman.releaseResources();
            fail();
        } catch (ResourceForemanException expected) {
        }
        assertEquals(List.of("short"), released);
        foreman.releaseResources(); // a later clean release reports no failure

        foreman.releaseLongTermResources();
        assertEquals(List.of("short", "long"), released);
        // Releasing the long-term resources also drops this thread's foreman.
        assertNotSame(foreman, ResourceForman.getInstance());
    }

    /**
     * Inserts a random UUID through the handler's prepared statement for the test data source and
     * returns it, so count can find that row alone.
     */
    private static String insert(ConnectionHandler handler) throws Exception {
        String id = UUID.randomUUID().toString();
        PreparedStatement insert = handler.getPreparedStatement("INSERT INTO RESOURCE_FOREMAN_ROW (ID) VALUES (?)",
                TestDatabase.DATASOURCE);
        insert.setString(1, id);
        insert.executeUpdate();
        return id;
    }

    private static int count(String id) throws Exception {
        return TestDatabase.count("RESOURCE_FOREMAN_ROW", "ID", id);
    }
}
