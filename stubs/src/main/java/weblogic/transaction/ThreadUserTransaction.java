package weblogic.transaction;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;

/**
 * Plain stand-in for the application server's transaction manager, which cannot be had here. It
 * coordinates no resources: it keeps each thread's transaction status and name, and enforces the
 * order of begin, commit and rollback as the server does. Bind one at java:comp/UserTransaction.
 */
public class ThreadUserTransaction implements UserTransaction {

    private final ThreadLocal<Integer> status = ThreadLocal.withInitial(() -> Status.STATUS_NO_TRANSACTION);
    private final ThreadLocal<String> name = new ThreadLocal<String>();

    public void begin() throws NotSupportedException {
        begin(null);
    }

    public void begin(String transactionName) throws NotSupportedException {
        if (getStatus() != Status.STATUS_NO_TRANSACTION) {
            throw new NotSupportedException("Nested transactions are not supported");
        }
        status.set(Status.STATUS_ACTIVE);
        name.set(transactionName);
    }

    public void commit() throws RollbackException {
        int current = end();
        if (current == Status.STATUS_MARKED_ROLLBACK) {
            throw new RollbackException("Transaction " + name.get() + " was marked for rollback");
        }
    }

    public void rollback() {
        end();
    }

    public void setRollbackOnly() {
        end();
        status.set(Status.STATUS_MARKED_ROLLBACK);
    }

    public int getStatus() {
        return status.get();
    }

    /**
     * Timeouts are not enforced by this stand-in.
     */
    public void setTransactionTimeout(int seconds) {
    }

    /**
     * @return the name of the current thread's transaction, null when it has none
     */
    public String getName() {
        return getStatus() == Status.STATUS_NO_TRANSACTION ? null : name.get();
    }

    private int end() {
        int current = getStatus();
        if (current == Status.STATUS_NO_TRANSACTION) {
            throw new IllegalStateException("No transaction is associated with this thread");
        }
        status.set(Status.STATUS_NO_TRANSACTION);
        return current;
    }
}
