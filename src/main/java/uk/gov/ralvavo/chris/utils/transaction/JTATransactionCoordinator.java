package uk.gov.ralvavo.chris.utils.transaction;

import uk.gov.ralvavo.chris.SystemException;
import uk.gov.ralvavo.chris.utils.KeyGenerator;
import uk.gov.ralvavo.chris.utils.ThreadLocalProxy;

/**
 * A co-ordinator of transactions in ChRIS, held per thread.
 * 
 *  
 */
public final class JTATransactionCoordinator {
	private _TransactionManager manager = null;

	/**
	 * Set once the first transaction request under the current lock starts a transaction; commit
	 * and rollback use it to decide whether the manager holds anything.
	 */
	private boolean transactionStarted = false;

	/**
	 * Lock key handed out by obtainLock; only a caller presenting it can commit or roll back.
	 */
	private String key = null;

	private static final String MY_THREAD_LOCAL_KEY = "TRANSACTION_CORDINATOR";

	/**
	 * Private constructor
	 */
	private JTATransactionCoordinator() {
		// Lazy manager, so the UserTransaction lookup waits until a transaction is started and a
		// lock that never needs one costs no JNDI lookup.
		manager = new JTATransactionManager(true);
	}

	/**
	 * When a component needs a transaction it should call this method
	 */
	public static void notifyTransactionRequired() {

		JTATransactionCoordinator instance = getInstance();

		// Without a lock on this thread there is no coordinator, and the request is ignored
		// without starting anything.
		if (instance != null) {
			instance._notifyTransactionRequired();
		}
	}

	/**
	 * private method. Starts a transaction if one has not been started yet
	 */
	private void _notifyTransactionRequired() {
		try {
			// Only the first request under a lock starts a transaction; later requests reuse it.
			if (!transactionStarted) {

				// This key is distinct from the lock key and is passed only to the manager's
				// start.
				String key = KeyGenerator.getKey();
				manager.start(key);
				// Set only after start succeeds, so a failed start leaves the flag false.
				transactionStarted = true;
			}
		} catch (TransactionException e) {

			// Wrapped in an unchecked exception because this method declares no checked
			// exceptions.
			throw new TransactionCoordinationException("Exception initialising JTA Transaction.", e);
		}
	}

	/**
	 * Obtain a lock on the transaction coordinator for the current thread
	 * 
	 * @return The key to release the lock
	 */
	public static String obtainLock() {

		JTATransactionCoordinator coordinator = null;

		Object object = ThreadLocalProxy.getThreadLocalObject(MY_THREAD_LOCAL_KEY);

		// One lock per thread: a second obtainLock before commit or rollback throws
		// LockedException.
		if (object == null) {

			coordinator = new JTATransactionCoordinator();

			String key = KeyGenerator.getKey();

			coordinator.key = key;

			// The returned key must be kept by the caller; commit and rollback require it.
			ThreadLocalProxy.setThreadLocalObject(MY_THREAD_LOCAL_KEY, coordinator);

			return key;

		} else
			throw new LockedException("A lock is already obatained on the cordinator");

	}

	/**
	 * private method
	 * 
	 * @return
	 */
	private static JTATransactionCoordinator getInstance() {

		Object object = ThreadLocalProxy.getThreadLocalObject(MY_THREAD_LOCAL_KEY);

		// Null when the current thread holds no lock.
		return (JTATransactionCoordinator) object;

	}

	/**
	 * Used to clear down the threadlocal
	 */
	private void clearInstance() {

		Object object = ThreadLocalProxy.getThreadLocalObject(MY_THREAD_LOCAL_KEY);

		if (object != null) {
			key = null;
			transactionStarted = false;

			// Clearing the slot lets this thread call obtainLock again.
			ThreadLocalProxy.setThreadLocalObject(MY_THREAD_LOCAL_KEY, null);
		}
	}

	/**
	 * Commit the transaction
	 * 
	 * @param key - the key on the lock on the coordinator
	 * @throws TransactionCoordinationException
	 */
	public static void commit(String key) throws TransactionCoordinationException {

		JTATransactionCoordinator instance = getInstance();

		if (instance == null) {
			String msg = "Transaction co-ordinator must be initialised prior to commit";
			throw new TransactionCoordinationException(msg);
		}

		instance._commit(key);
	}

	/**
	 * this is the private method for committing a transaction
	 * 
	 * @param key
	 * @throws TransactionCoordinationException
	 */
	private void _commit(String key) throws TransactionCoordinationException {

		// Checked before the try, so a wrong key throws LockedException and leaves both the lock
		// and the transaction in place.
		unlock(key);

		try {
			// If no transaction was started, the manager throws and the caller gets
			// TransactionCoordinationException.
			manager.commit();
		} catch (TransactionException e) {

			throw new TransactionCoordinationException("Exception occured while trying to commit the transaction", e);
		} finally {

			// Runs whether or not commit succeeds, so once the key matches the lock is always
			// released.
			clearInstance();
		}

	}

	/**
	 * commit only if a transaction has actually been started
	 * 
	 * @param key
	 * @throws TransactionCoordinationException
	 */
	public static void commitRequired(String key) throws TransactionCoordinationException {

		JTATransactionCoordinator instance = getInstance();

		if (instance == null) {
			String msg = "Transaction co-ordinator must be initialised prior to commit required";
			throw new TransactionCoordinationException(msg);
		}

		instance._commitRequired(key);
	}

	/**
	 * private method for committing if the transaction actually started
	 * 
	 * @param key
	 * @throws TransactionCoordinationException
	 */
	private void _commitRequired(String key) throws TransactionCoordinationException {

		// Checked before the try, as in _commit, so a wrong key leaves the lock and transaction.
		unlock(key);

		try {

			// NoActiveTransaction is not a TransactionException, so it passes the catch; finally
			// still clears the coordinator.
			if (!transactionStarted)
				throw new NoActiveTransaction("Commit called but there was no transaction");

			manager.commit();
		} catch (TransactionException e) {

			throw new TransactionCoordinationException("Exception occured while trying to commit the transaction", e);
		} finally {

			clearInstance();
		}

	}

	/**
	 * rollback the transaction
	 * 
	 * @param key
	 * @throws TransactionCoordinationException
	 */
	public static void rollback(String key) throws TransactionCoordinationException {

		JTATransactionCoordinator instance = getInstance();

		if (instance == null) {
			String msg = "Transaction co-ordinator must be initialised prior to rollback";
			throw new TransactionCoordinationException(msg);
		}

		instance._rollback(key);
	}

	/**
	 * Private rollback method
	 * 
	 * @param key
	 * @throws TransactionCoordinationException
	 */
	private void _rollback(String key) throws TransactionCoordinationException {

		unlock(key);

		try {

			// A lock that never needed a transaction is released without calling the manager.
			if (transactionStarted) {

				manager.rollback();
			}

		} catch (TransactionException e) {

			throw new TransactionCoordinationException("Exception occured while trying to commit the transaction", e);
		} finally {

			clearInstance();
		}

	}

	/**
	 * Thrown when there is a co-ordination problem with the transaction
	 * 
	 * 
	 */
	public static class TransactionCoordinationException extends SystemException {
		private static final long serialVersionUID = 1L;

		public TransactionCoordinationException(String message) {
			super(message);

		}

		public TransactionCoordinationException(String message, Throwable exception) {
			super(message, exception);
		}
	}

	/**
	 * Thrown when a commit is requested but no transaction has been started
	 * 
	 * 
	 */
	public class NoActiveTransaction extends SystemException {
		private static final long serialVersionUID = 1L;

		public NoActiveTransaction(String message) {
			super(message);

		}
	}

	/**
	 * Thrown when the transaction has been locked and an attempt to do a transactional call was
	 * executed
	 * 
	 * 
	 */
	public static class LockedException extends SystemException {
		private static final long serialVersionUID = 1L;

		public LockedException(String message) {
			super(message);

		}
	}

	/**
	 * release the lock
	 * 
	 * @param key
	 */
	private void unlock(String key) {

		// Case-insensitive match against the key from obtainLock; a mismatch throws before any
		// transaction call.
		if (!key.equalsIgnoreCase(this.key))
			throw new LockedException("You are trying the wrong key, only the holder of" + "the key can call commit");
	}

}
