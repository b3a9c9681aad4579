package uk.gov.ralvavo.chris.utils.config;

/**
 * ConfigItemNotSet Exception
 */
public class ConfigItemNotSetException extends RuntimeException {

	/**
	 * Unchecked. ConfigUtils throws it when a required node or attribute is absent.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param msg The Exception message.
	 */
	public ConfigItemNotSetException(String msg) {
		super(msg);
	}// ConfigItemNotSetException

	/**
	 * Constructor
	 * 
	 * @param msg The Exception message.
	 * @param t A wrapped exception.
	 */
	public ConfigItemNotSetException(String msg, Throwable t) {
		super(msg, t);
	}// ConfigItemNotSetException

}
