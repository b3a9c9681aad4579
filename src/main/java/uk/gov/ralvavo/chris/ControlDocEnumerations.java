package uk.gov.ralvavo.chris;

/**
 * Common enumerations found across multiple modules.
 * 
 */
public class ControlDocEnumerations {

	/**
	 * Response from the Validation service, Result Type:
	 * <ul>
	 * <li><b>PASS:</b> Validated successfully.</li>
	 * <li><b>SchemaFailure:</b> Failed schema validation.</li>
	 * <li><b>BusinessFailure:</b> Failed business validation.</li>
	 * </ul>
	 * <br>
	 * 
	 */
	public enum Validation_Result_Type {
		/**
		 * name() and valueOf() use the constant names as written, so renaming or re-casing a
		 * constant changes its text form.
		 */
		Pass, SchemaFailure, BusinessFailure
	}

	/**
	 * The level of response, can be one of:
	 * <ul>
	 * <li><b>Business:</b> Extract the business errors.</li>
	 * <li><b>Schema:</b> Extract the schema errors.</li>
	 * <li><b>Both:</b> Extract both business and schema errors.</li>
	 * </ul>
	 * 
	 * <br>
	 * 
	 */
	public enum Validation_Service_Response_Level {
		Business, Schema, Both
	}

	/**
	 * Tracking any stage result. Possible values:
	 * <ul>
	 * <li><b>QS1:</b> Schema validation</li>
	 * <li><b>QS2:</b> Business validation</li>
	 * <li><b>QS3:</b> Transmission of the validated content.</li>
	 * </ul>
	 * 
	 * 
	 */
	public enum Validation_Stage_Result {
		/**
		 * Declaration order sets ordinal() and compareTo(), so keep QS1 to QS3 in this sequence.
		 */
		QS1, QS2, QS3
	}

	/**
	 * Possible values for Capture route types:
	 * <ul>
	 * <li><b>EDI:</b> Electronic support via BT</li>
	 * <li><b>Internet:</b> Direct Internet Route (DIRM)</li>
	 * <li><b>Portal:</b> Portal/PAYE Route.</li>
	 * </ul>
	 * 
	 * 
	 */
	public enum Tracking_Capture_Route_Type {
		EDI, Internet, Portal
	}

	/**
	 * Possible values for Submission Attachment Types
	 * <ul>
	 * <li><b>XBRL:</b> XBRL report.</li>
	 * <li><b>PDF:</b> PDF report</li>
	 * </ul>
	 * 
	 * 
	 */
	public enum Tracking_Submission_Attachment_Type {
		XBRL, PDF
	}

	/**
	 * Possible values for Decompression Result Type
	 * <ul>
	 * <li><b>Pass:</b> Successful result</li>
	 * <li><b>Fail:</b> Failure result</li>
	 * </ul>
	 * 
	 * 
	 */
	public enum Decomp_Result_Type {
		/**
		 * Pass here has the same name as Validation_Result_Type.Pass but is a distinct type, and
		 * the two never compare equal.
		 */
		Pass, Fail
	}

}
