/*
 * Tests the static JTA transaction coordinator against a thread user transaction that is bound
 * afresh under java:comp/UserTransaction before each test. A caller takes a lock key with
 * obtainLock, and notifyTransactionRequired begins a transaction only while a lock is held.
 * Calling commit, commitRequired or rollback with the key ends the transaction and frees the lock.
 * Each test ends by freeing its lock, because the coordinator's methods are static and a leftover
 * lock makes the next obtainLock throw LockedException.
 */
package uk.gov.ralvavo.chris.utils.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import javax.naming.InitialContext;
import javax.transaction.Status;

import org.junit.Before;
import org.junit.Test;

import uk.gov.ralvavo.chris.utils.transaction.JTATransactionCoordinator.LockedException;
import uk.gov.ralvavo.chris.utils.transaction.JTATransactionCoordinator.NoActiveTransaction;
import uk.gov.ralvavo.chris.utils.transaction.JTATransactionCoordinator.TransactionCoordinationException;
import weblogic.transaction.ThreadUserTransaction;

public class JTATransactionCoordinatorTest {

    /**
     * A new transaction object per test instance; bindTransaction rebinds it so the coordinator's
     * lookup finds this one.
     */
    private final ThreadUserTransaction transaction = new ThreadUserTransaction();

    @Before
    public void bindTransaction() throws Exception {
        new InitialContext().rebind("java:comp/UserTransaction", transaction);
    }

    @Test
    public void lockBeginsOnDemandAndCommits() throws Exception {
        // Without a lock, the call begins nothing.
        JTATransactionCoordinator.notifyTransactionRequired();
        assertEquals("no lock, no transaction", Status.STATUS_NO_TRANSACTION, transaction.getStatus());

        String key = JTATransactionCoordinator.obtainLock();
        assertEquals(Status.STATUS_NO_TRANSACTION, transaction.getStatus());
        // A second notice while a transaction is active does not fail, and the transaction stays
        // active.
        JTATransactionCoordinator.notifyTransactionRequired();
        JTATransactionCoordinator.notifyTransactionRequired();
        assertEquals(Status.STATUS_ACTIVE, transaction.getStatus());
        assertNotNull(transaction.getName());
        // The transaction is given a name of its own, different from the lock key.
        assertNotEquals(key, transaction.getName());

        // A lower-cased key is still accepted for commit.
        JTATransactionCoordinator.commit(key.toLowerCase());
        assertEquals(Status.STATUS_NO_TRANSACTION, transaction.getStatus());
        // Takes and frees a lock so the test leaves none behind; taking it also shows that the
        // commit freed the earlier one.
        JTATransactionCoordinator.rollback(JTATransactionCoordinator.obtainLock());
    }

    @Test
    public void onlyTheKeyHolderEndsTheTransaction() throws Exception {
        String key = JTATransactionCoordinator.obtainLock();
        JTATransactionCoordinator.notifyTransactionRequired();
        try {
            // While the lock is held, a second obtainLock throws LockedException.
            JTATransactionCoordinator.obtainLock();
            fail();
        } catch (LockedException expected) {
        }
        try {
            // A wrong key is refused by rollback and commitRequired alike, and the transaction
            // stays active.
            JTATransactionCoordinator.rollback("not the key");
            fail();
        } catch (LockedException expected) {
        }
        try {
            JTATransactionCoordinator.commitRequired("not the key");
            fail();
        } catch (LockedException expected) {
        }
        assertEquals(Status.STATUS_ACTIVE, transaction.getStatus());
        JTATransactionCoordinator.rollback(key);
        assertEquals(Status.STATUS_NO_TRANSACTION, transaction.getStatus());
        try {
            // rollback freed the lock, so committing again with the same key fails.
            JTATransactionCoordinator.commit(key);
            fail();
        } catch (TransactionCoordinationException expected) {
        }
    }

    @Test
    public void commitWithoutATransactionFailsAndFreesTheLock() throws Exception {
        try {
            // commitRequired with a lock but no transaction throws NoActiveTransaction, and the
            // next obtainLock succeeding shows the lock was freed anyway.
            JTATransactionCoordinator.commitRequired(JTATransactionCoordinator.obtainLock());
            fail();
        } catch (NoActiveTransaction expected) {
        }
        try {
            // commit without a transaction fails too, and it also frees the lock, since the
            // obtainLock after it succeeds.
            JTATransactionCoordinator.commit(JTATransactionCoordinator.obtainLock());
            fail();
        } catch (TransactionCoordinationException expected) {
        }
        String key = JTATransactionCoordinator.obtainLock();
        JTATransactionCoordinator.notifyTransactionRequired();
        JTATransactionCoordinator.commitRequired(key);
        assertEquals(Status.STATUS_NO_TRANSACTION, transaction.getStatus());
    }

    @Test
    public void aFailedLookupIsTriedAgain() throws Exception {
        // With nothing bound, the lookup behind the notice fails while the lock is held.
        new InitialContext().unbind("java:comp/UserTransaction");
        String key = JTATransactionCoordinator.obtainLock();
        try {
            JTATransactionCoordinator.notifyTransactionRequired();
            fail();
        } catch (TransactionCoordinationException expected) {
        }
        // After rebinding, the same notice succeeds, so a failed lookup is not remembered.
        bindTransaction();
        JTATransactionCoordinator.notifyTransactionRequired();
        assertEquals(Status.STATUS_ACTIVE, transaction.getStatus());
        JTATransactionCoordinator.rollback(key);
    }
}
