/*
 * Wraps a WebLogic UserTransaction found through JNDI, and tracks whether a transaction is active.
 * Because of that flag, commit and rollback throw when no transaction is active, and start throws
 * when one already is. The lookup is done by the no-argument constructor, or on the first start
 * for the lazy constructor, and hasInited stops it from repeating.
 */
package uk.gov.ralvavo.chris.utils.transaction;

import javax.naming.Context;
import javax.naming.NamingException;

import uk.gov.ralvavo.chris.ChRISBaseLogger;
import uk.gov.ralvavo.chris.utils.JNDIUsage.JNDIUsage;

import weblogic.transaction.UserTransaction;

/**
 * JTA based transaction management
 * 
 * 
 *  
 */
public class JTATransactionManager implements _TransactionManager {
	UserTransaction transaction = null;

	/**
	 * This is set only after begin succeeds and cleared only after commit or rollback succeeds, so
	 * a failed commit leaves it true.
	 */
	private boolean isTransactionActive = false;

	private boolean hasInited = false;

	/**
	 * Constructor - must look up the UserTransaction object
	 * 
	 * @throws TransactionException
	 */
	public JTATransactionManager() throws TransactionException {
		init();
	}

	// Defers the UserTransaction lookup until a transaction is started
	public JTATransactionManager(boolean lazy) {
	}

	/**
	 * Commit the transaction
	 */
	public void commit() throws TransactionException {

		if (isTransactionActive) {
			try {
				transaction.commit();
				isTransactionActive = false;
			} catch (Exception e) {

				throw new TransactionException("Exception occurred while committing transaction", e);
			}

		} else
			throw new TransactionException("Commit called but no transaction active");

	}

	/**
	 * Rollback the transactoin
	 */
	public void rollback() throws TransactionException {
		if (isTransactionActive) {
			try {
				transaction.rollback();
				isTransactionActive = false;
			} catch (Exception e) {

				throw new TransactionException("could roll back the transaction", e);
			}
		} else
			throw new TransactionException("Roll back called, but no transaction active");
	}

	/**
	 * Start a new transaction
	 */
	public void start(String key) throws TransactionException {

		// Lazy instances do the JNDI lookup here, and later calls return at once.
		init();

		if (!isTransactionActive) {

			try {
				transaction.begin(key);
				isTransactionActive = true;
			} catch (Exception e) {
				throw new TransactionException("Error in starting transaction", e);
			}
		} else
			throw new TransactionException("Start called but already a transaction in progress");

	}

	/**
	 * catches any exceptions but does not rethow.
	 * 
	 */
	public void rollbackAndIgnore() {
		try {
			rollback();
		} catch (Exception e) {

			ChRISBaseLogger.warning("could not roll back the transaction :" + e.getMessage());
		}

		// This is cleared even when rollback failed, so start no longer refuses because of this
		// flag.
		isTransactionActive = false;

	}

	/**
	 * Get the UserTransaction object from JNDI
	 * 
	 * @throws TransactionException
	 */
	protected void init() throws TransactionException {
		if (!hasInited) {
			Context context = JNDIUsage.getInstance().getInitialContext(null);
			try {
				transaction = (UserTransaction) context.lookup("java:comp/UserTransaction");

				// This is set only after a successful lookup, so a failed lookup is tried again on
				// the next init.
				hasInited = true;
			} catch (NamingException e) {

				throw new TransactionException("Exception occurred while initialising transaction", e);
			}

		}
	}

}
