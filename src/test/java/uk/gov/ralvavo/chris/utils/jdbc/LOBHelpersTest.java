/*
 * Checks the LOB helpers against serial blob and clob objects from the JDK rowset package. A
 * clob's reader gives back its text, and each failure case, whether a null LOB or a LOB that
 * cannot be written through a stream, comes back as a JDBCException.
 */
package uk.gov.ralvavo.chris.utils.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.Test;

public class LOBHelpersTest {

    @Test
    public void readsAClob() throws Exception {
        assertEquals("text", new BufferedReader(CLOBHelper.getReader(new SerialClob("text".toCharArray()))).readLine());
    }

    @Test
    public void failuresBecomeJDBCExceptions() throws Exception {
        try {
            // A null LOB is reported as a JDBCException rather than escaping as some other runtime
            // error.
            BLOBHelper.getInputStream(null);
            fail();
        } catch (JDBCException expected) {
        }
        try {
            CLOBHelper.getReader(null);
            fail();
        } catch (JDBCException expected) {
        }
        // a serial blob or clob made from an array cannot be written through a stream
        try {
            BLOBHelper.getOutputStream(new SerialBlob(new byte[1]));
            fail();
        } catch (JDBCException expected) {
            // The message names the JDBC interface the failing call belongs to.
            assertTrue(expected.getMessage().contains("java.sql.Blob"));
        }
        try {
            CLOBHelper.getWriter(new SerialClob(new char[1]));
            fail();
        } catch (JDBCException expected) {
            assertTrue(expected.getMessage().contains("java.sql.Clob"));
        }
    }
}
