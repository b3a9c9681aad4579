package weblogic.transaction;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

/**
 * Stand-in for the application server's UserTransaction interface, which cannot be had here:
 * the standard one plus begin with a transaction name.
 */
public interface UserTransaction extends javax.transaction.UserTransaction {

    void begin(String name) throws NotSupportedException, SystemException;
}
