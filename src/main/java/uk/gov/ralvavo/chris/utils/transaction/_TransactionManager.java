package uk.gov.ralvavo.chris.utils.transaction;

/**
 * Provides an abstract view of a TransactionManager
 * 
 * 
 */
public interface _TransactionManager {

	/**
	 * start a transaction with a key
	 * 
	 * @param key
	 * @throws TransactionException
	 */
	void start(String key) throws TransactionException;

	/**
	 * commit the transaction
	 * 
	 * @throws TransactionException
	 */
	void commit() throws TransactionException;

	/**
	 * roll back the transaction
	 * 
	 * @throws TransactionException
	 */
	void rollback() throws TransactionException;

	/**
	 * Roll back and ignore any exceptions thrown
	 */
	void rollbackAndIgnore();
}
