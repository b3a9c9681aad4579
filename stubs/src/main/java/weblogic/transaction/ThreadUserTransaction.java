package weblogic.transaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;

/**
 * Plain stand-in for the application server's transaction manager, which cannot be had here. It
 * keeps each thread's transaction status and name, and enforces the order of begin, commit and
 * rollback as the server does. The state is the JVM's, as the server has one transaction manager:
 * every instance sees the same transaction on a thread. Its only resources are the connections that
 * a TransactionalDataSource hands out while the thread's transaction is active: commit commits them,
 * rollback (or commit after setRollbackOnly) rolls them back, one after another. Bind one at
 * java:comp/UserTransaction.
 */
public class ThreadUserTransaction implements UserTransaction {

    private static final ThreadLocal<Integer> status = ThreadLocal.withInitial(() -> Status.STATUS_NO_TRANSACTION);
    private static final ThreadLocal<String> name = new ThreadLocal<String>();

    /**
     * The connections enlisted in the thread's transaction, each with whether its user has closed it.
     */
    private static final ThreadLocal<Map<Connection, Boolean>> connections =
            ThreadLocal.withInitial(() -> new LinkedHashMap<Connection, Boolean>());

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
        SQLException failure = complete(current != Status.STATUS_MARKED_ROLLBACK);
        if (current == Status.STATUS_MARKED_ROLLBACK) {
            throw new RollbackException("Transaction " + name.get() + " was marked for rollback");
        }
        if (failure != null) {
            RollbackException rolledBack = new RollbackException("Transaction " + name.get() + " failed to commit");
            rolledBack.initCause(failure);
            throw rolledBack;
        }
    }

    public void rollback() {
        end();
        complete(false);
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

    /**
     * Enlists the connection in the thread's transaction, with auto-commit off.
     *
     * @return false, with nothing done, when the thread has no transaction
     */
    static boolean enlist(Connection connection) throws SQLException {
        if (status.get() == Status.STATUS_NO_TRANSACTION) {
            return false;
        }
        connection.setAutoCommit(false);
        connections.get().put(connection, Boolean.FALSE);
        return true;
    }

    /**
     * Closes the connection now, or when the transaction it is enlisted in ends.
     */
    static void close(Connection connection) throws SQLException {
        if (connections.get().containsKey(connection)) {
            connections.get().put(connection, Boolean.TRUE);
        } else {
            connection.close();
        }
    }

    private int end() {
        int current = getStatus();
        if (current == Status.STATUS_NO_TRANSACTION) {
            throw new IllegalStateException("No transaction is associated with this thread");
        }
        status.set(Status.STATUS_NO_TRANSACTION);
        return current;
    }

    /**
     * Commits or rolls back every enlisted connection, and closes those their users have closed.
     * After a failed commit the rest are rolled back.
     *
     * @return the first failure, null when there was none
     */
    private SQLException complete(boolean commit) {
        SQLException failure = null;
        for (Map.Entry<Connection, Boolean> enlisted : connections.get().entrySet()) {
            Connection connection = enlisted.getKey();
            try {
                if (commit && failure == null) {
                    connection.commit();
                } else {
                    connection.rollback();
                }
            } catch (SQLException e) {
                failure = failure == null ? e : failure;
            }
            try {
                if (enlisted.getValue()) {
                    connection.close();
                }
            } catch (SQLException e) {
                failure = failure == null ? e : failure;
            }
        }
        connections.remove();
        return failure;
    }
}
