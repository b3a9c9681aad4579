/*
 * Runs TrackingDAO against a test database inside a JTA transaction: events written for a
 * conversation can be read and checked before commit, are kept after a commit, and are gone after
 * a rollback, while bad input surfaces as TrackingDAOException. Each test uses a new random
 * conversation id, so rows left in the shared table by other tests or earlier runs never change
 * the counts.
 */
package uk.gov.ralvavo.chris.dao.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.naming.InitialContext;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceForman;
import uk.gov.ralvavo.chris.utils.resoucehandler.TestDatabase;
import uk.gov.ralvavo.chris.utils.transaction.JTATransactionCoordinator;
import weblogic.transaction.ThreadUserTransaction;

public class TrackingDAOTest {

    private final TrackingDAO dao = TrackingDAO.create(TestDatabase.DATASOURCE);
    private final String conversation = UUID.randomUUID().toString();

    @BeforeClass
    public static void schema() throws Exception {
        // The table is created only if absent, and a user transaction object is bound in JNDI
        // under java:comp/UserTransaction, once for the whole class.
        TestDatabase.bind("CREATE TABLE IF NOT EXISTS TRACKING_EVENT (CONVERSATION_ID VARCHAR(64), EVENT_CODE NUMERIC, CREATION_TIMESTAMP TIMESTAMP)");
        new InitialContext().rebind("java:comp/UserTransaction", new ThreadUserTransaction());
    }

    @After
    public void release() throws Exception {
        // Frees the long-term resources after every test, including a test that fails before
        // reaching its own releaseResources call.
        ResourceForman.getInstance().releaseLongTermResources();
    }

    @Test
    public void setsGetsAndChecksTheEventsOfAConversation() throws Exception {
        // All writes below happen between obtainLock and the commit or rollback, which must be
        // given the lock string returned here.
        String lock = JTATransactionCoordinator.obtainLock();
        // A fixed time with a millisecond part of 123, so the read-back check also shows that
        // milliseconds are kept.
        Date when = new Date(1300000000123L);
        dao.setEvent(event(conversation, 10, when));
        dao.setEvent(event(conversation, 20, when));
        // An event of another conversation, which the queries below must not see.
        dao.setEvent(event(UUID.randomUUID().toString(), 30, when));

        // Only the conversation id is set, so the query returns both events of this conversation,
        // codes 10 and 20.
        TrackingDTO[] events = dao.getEvents(event(conversation, null, null));
        Set<Integer> codes = new HashSet<Integer>();
        for (TrackingDTO found : events) {
            codes.add(found.getEventCode());
            assertEquals(when.getTime(), found.getEventTimeStamp().getTime());
            assertEquals(conversation, found.getConversationID());
        }
        assertEquals(2, events.length);
        assertEquals(new HashSet<Integer>(Arrays.asList(10, 20)), codes);

        assertTrue(dao.checkEvent(event(conversation, 20, null)));
        // Code 30 exists only under the other conversation, so it does not count for this one.
        assertFalse(dao.checkEvent(event(conversation, 30, null)));
        // checkEvents is true when at least one of the given events exists: 30 is missing here but
        // 20 is present.
        assertTrue(dao.checkEvents(new TrackingDTO[] {event(conversation, 30, null), event(conversation, 20, null)}));
        // False when none of them, 30 or 40, exists.
        assertFalse(dao.checkEvents(new TrackingDTO[] {event(conversation, 30, null), event(conversation, 40, null)}));
        JTATransactionCoordinator.commit(lock);
        ResourceForman.getInstance().releaseResources();

        // After commit and release the two rows show in a direct count of the table, and a fresh
        // query still finds them.
        assertEquals(2, TestDatabase.count("TRACKING_EVENT", "CONVERSATION_ID", conversation));
        assertEquals(2, dao.getEvents(event(conversation, null, null)).length);
    }

    @Test
    public void rolledBackEventsAreNotKept() throws Exception {
        String lock = JTATransactionCoordinator.obtainLock();
        dao.setEvent(event(conversation, 10, new Date()));
        // Rolled back before any commit, so the direct count finds no row for the conversation.
        JTATransactionCoordinator.rollback(lock);
        ResourceForman.getInstance().releaseResources();

        assertEquals(0, TestDatabase.count("TRACKING_EVENT", "CONVERSATION_ID", conversation));
    }

    @Test
    public void failuresBecomeTrackingDAOExceptions() {
        try {
            // An empty array is refused with a TrackingDAOException instead of an answer.
            dao.checkEvents(new TrackingDTO[0]);
            fail();
        } catch (TrackingDAOException expected) {
        }
        // A random UUID string has 36 characters, so doubled it has 72, more than the 64 that
        // CONVERSATION_ID holds.
        try {
            // longer than the column, so the database refuses the row
            dao.setEvent(event(conversation + conversation, 10, new Date()));
            fail();
        } catch (TrackingDAOException expected) {
            // The database error is wrapped, and the wrapping message must mention the JDBC driver
            // version.
            assertTrue(expected.getMessage().contains("JDBC driver version"));
        }
    }

    /**
     * Builds a TrackingDTO; a null code or time leaves that field unset, so the DTO can serve as a
     * query by conversation only.
     */
    private static TrackingDTO event(String conversation, Integer code, Date when) {
        TrackingDTO dto = new TrackingDTO();
        dto.setConversationID(conversation);
        dto.setEventCode(code);
        dto.setEventTimeStamp(when);
        return dto;
    }
}
