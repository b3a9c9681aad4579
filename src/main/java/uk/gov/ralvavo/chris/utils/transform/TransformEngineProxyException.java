package uk.gov.ralvavo.chris.utils.transform;

/**
 * This exception class is thrown by ITransformEngineProxy when errors occur on the connection to
 * the transform engine. It wraps the original exception as exceptionCause. possible exceptionCause
 * could be IOException etc.
 * 
 *  
 */
public class TransformEngineProxyException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances compatible across builds of this class.
	 */
	private static final long serialVersionUID = 887683159639690396L;

	public TransformEngineProxyException(String message) {
		super(message);
	}

	/**
	 * Use this form to keep the underlying connection error, such as an IOException, as the cause.
	 */
	public TransformEngineProxyException(String message, Throwable cause) {
		super(message, cause);
	}
}
