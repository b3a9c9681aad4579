/*
 * Checked exception with a message and an optional cause, for failures when starting, committing,
 * rolling back or looking up transactions.
 */
package uk.gov.ralvavo.chris.utils.transaction;

/**
 * Transaction exception
 * 
 * 
 *  
 */
public class TransactionException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransactionException(String message, Throwable exception) {
		super(message, exception);
	}

	public TransactionException(String message) {
		super(message, null);
	}
}
