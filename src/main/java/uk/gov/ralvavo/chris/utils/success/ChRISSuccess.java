package uk.gov.ralvavo.chris.utils.success;

import uk.gov.ralvavo.chris.utils.reponse.ChRISResponse;

/**
 * View the javadoc to the ChRISResponse class for further information
 * 
 *  
 */

public class ChRISSuccess extends ChRISResponse {

	/**
	 * ChRISSuccess empty consturctor
	 * 
	 */
	public ChRISSuccess() {
		super();
	}

	/**
	 * ChRISSuccess consturctor
	 * 
	 * @param pContent
	 * @param pResponseCode
	 */
	public ChRISSuccess(String pContent, int pResponseCode) {
		// Content and response code are kept by ChRISResponse; this subclass marks the response as
		// a success.
		super(pContent, pResponseCode);
	}
}
