package uk.gov.ralvavo.chris.utils.logging;

/**
 * Interface to standard log factory, necessary for injection purposes
 * @see ChrisLogFactory
 */
public interface IChrisLogFactory {
	/**
	 * initialise the logging for this thread id
	 * @param serviceType 	eg inbound or outbound
	 * @param lob			business line
	 * @param messageClass	message name
	 * @see uk.gov.ralvavo.chris.utils.logging.ChrisLogFactory#init(java.lang.String, java.lang.String, java.lang.String)
	 */
	void initLogger(String serviceType, String lob, String messageClass);

	/**
	 * @see uk.gov.ralvavo.chris.utils.logging.ChrisLogFactory#getLog()
	 * @return the logger for the current thread
	 */
	AOPLogger getLogger();

	/**
	 * Close the logger
	 * @see uk.gov.ralvavo.chris.utils.logging.ChrisLogFactory#close()
	 */
	void closeLogger();

}
