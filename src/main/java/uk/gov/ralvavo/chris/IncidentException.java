/*
 * IRException subtype that ChRISIncidentLogger names to ExceptionManager and then tests returned
 * exceptions against.
 */
package uk.gov.ralvavo.chris;

import ir.middleware.ExceptionManager.IRException;

public class IncidentException extends IRException {

	/**
	 * Default serial id
	 */
	private static final long serialVersionUID = 1L;

	public IncidentException() {
		super();
	}
	
	public IncidentException(String message) {
        super(message);
    }

}
