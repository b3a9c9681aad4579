/*
 * Writes byte streams through JDBCPostie into the OID data column of a table keyed by a string,
 * inside a thread transaction, and reads them back through BLOBHelper. The schema is set up once
 * per class, and after each test ResourceForman releases its long-term resources. The second test
 * shows that a second send under an existing key within one transaction is reported as
 * PostieException, after which the transaction is rolled back.
 */
package uk.gov.ralvavo.chris.utils.posties.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.UUID;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.gov.ralvavo.chris.utils.jdbc.BLOBHelper;
import uk.gov.ralvavo.chris.utils.posties.PostieException;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceForman;
import uk.gov.ralvavo.chris.utils.resoucehandler.TestDatabase;
import weblogic.transaction.ThreadUserTransaction;

public class JDBCPostieTest {

    @BeforeClass
    public static void schema() throws Exception {
        // The primary key on DOC_KEY is what makes the second send under the same key fail in the
        // duplicate-key test.
        TestDatabase.bind("CREATE TABLE IF NOT EXISTS JDBC_POSTIE_DOCUMENT (DOC_KEY VARCHAR(64) PRIMARY KEY, DOC_DATA OID)",
                "CREATE OR REPLACE FUNCTION empty_blob() RETURNS oid AS 'SELECT lo_create(0)' LANGUAGE SQL");
    }

    @After
    public void release() throws Exception {
        // Runs after every test, so connections held by a failed test are still released.
        ResourceForman.getInstance().releaseLongTermResources();
    }

    @Test
    public void writesTheStreamsIntoTheBlobsOfTheKeyedRowsInTheTransaction() throws Exception {
        // A fixed seed of 5 gives the same 3000 bytes on every run, enough to span more than a
        // trivial write.
        byte[] data = new byte[3000];
        new Random(5).nextBytes(data);
        // The table is never cleared, so random UUID keys keep each run's rows apart.
        String key = UUID.randomUUID().toString();
        String other = UUID.randomUUID().toString();
        ThreadUserTransaction transaction = new ThreadUserTransaction();
        JDBCPostie postie = new JDBCPostie("JDBC_POSTIE_DOCUMENT", "DOC_KEY", "DOC_DATA", TestDatabase.DATASOURCE);

        transaction.begin();
        postie.send(new ByteArrayInputStream(data), key);
        postie.send(new ByteArrayInputStream(new byte[] {1}), other);
        // released before the transaction ends, as the server's pooled connections allow
        ResourceForman.getInstance().releaseResources();
        transaction.commit();

        // Only the presence of the one-byte row is checked, showing that a second send in the same
        // transaction also committed.
        assertEquals(1, TestDatabase.count("JDBC_POSTIE_DOCUMENT", "DOC_KEY", other));
        PreparedStatement select = ResourceForman.getInstance().getConnectionHandler().getPreparedStatement(
                "SELECT DOC_DATA FROM JDBC_POSTIE_DOCUMENT WHERE DOC_KEY = ?", TestDatabase.DATASOURCE);
        select.setString(1, key);
        ResultSet row = select.executeQuery();
        assertTrue(row.next());
        InputStream in = BLOBHelper.getInputStream(row.getBlob(1));
        // The whole stream is compared byte for byte with the array that was written.
        assertArrayEquals(data, in.readAllBytes());
    }

    @Test
    public void aKeyAlreadyStoredIsReportedToTheCaller() throws Exception {
        String key = UUID.randomUUID().toString();
        ThreadUserTransaction transaction = new ThreadUserTransaction();
        JDBCPostie postie = new JDBCPostie("JDBC_POSTIE_DOCUMENT", "DOC_KEY", "DOC_DATA", TestDatabase.DATASOURCE);

        transaction.begin();
        try {
            postie.send(new ByteArrayInputStream(new byte[] {1}), key);
            postie.send(new ByteArrayInputStream(new byte[] {2}), key);
            fail("the second row under the same key is not stored");
        } catch (PostieException expected) {
        } finally {
            // Resources are released and the transaction rolled back whether or not the exception
            // came, so the first row under the key is not kept either.
            ResourceForman.getInstance().releaseResources();
            transaction.rollback();
        }
    }
}
