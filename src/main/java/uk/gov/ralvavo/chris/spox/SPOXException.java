package uk.gov.ralvavo.chris.spox;

import uk.gov.ralvavo.chris.SystemException;

/**
 * Exception thrown by blocks in the SPOX implementation.
 */
public class SPOXException extends SystemException {
        /**
         * SAXElementHandler calls listener methods that throw this type from methods that declare
         * nothing, so it must stay unchecked.
         */
        private static final long serialVersionUID = 1L;

        /**
     * Constructor.
     *
     * @param msg The exception message.
     * @param cause The source exception.
     */
    public SPOXException( String msg, Throwable cause ) {
        super( msg, cause );
    }

    /**
     * Constructor.
     *
     * @param msg The exception message.
     */
    public SPOXException( String msg ) {
        // Same as the two-argument form, with no cause.
        super( msg, null );
    }
}
