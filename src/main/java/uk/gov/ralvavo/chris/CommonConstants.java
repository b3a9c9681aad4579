package uk.gov.ralvavo.chris;

/**
 * Generic constants used across the application
 * 
 */
public final class CommonConstants {
	
	
	/**
	 * default char set 
	 */
	public final static String UTF8_ENCODING = "UTF-8";
	
	
	/**
	 * Buffer sized used during I/O operations
	 */
	public final static int BUFFER_SIZE = 4096;
	
	/**
	 * Holds the same text as QS_STAGE_VAL_SUCCESS.
	 */
	public final static String XSD_VALIDATION_SUCCESS_MSG = "Pass";
	
	/**
	 * Holds the same text as QS_STAGE_VAL_FAILURE.
	 */
	public final static String XSD_VALIDATION_FAIL_MSG = "Fail";
	
	/**
	 * Holds constants only and is never instantiated.
	 */
	private CommonConstants() {
		
	}
	
	/**
	 * Matches the label written by ChRISIncidentLogger.formatErrorId, which uses its own literal
	 * rather than this constant.
	 */
	public final static String INCIDENT_ID = "INCIDENT_ID";
	
	/**
	 * informs that the pipeline is being processed in the Schema level.
	 */
	public final static String QS1_STAGE = "QS1";
	
	/**
	 * informs that the pipeline is being processed in the Business level.
	 */
	public final static String QS2_STAGE = "QS2";
	
	/**
	 * informs that the pipeline is being processed after a successful forwarding to BizTalk.
	 */
	public final static String QS3_STAGE = "QS3"; 
	
	/**
	 * constant to be added to log message when an operation related to processing an file has succeeded
	 */
	public final static String QS_STAGE_VAL_SUCCESS = "Pass";
	
	/**
	 * constant to be added to log message when an operation related to processing an file has failed
	 */
	public final static String QS_STAGE_VAL_FAILURE = "Fail";
	
	/**
	 * constant to be added to log message when an operation is not applicable in the pipeline context
	 */
	public final static String QS_STAGE_VAL_NA = "NA";
}
