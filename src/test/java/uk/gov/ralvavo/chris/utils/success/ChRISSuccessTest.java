/*
 * Checks that a success result returns the content and response code it was constructed with.
 */
package uk.gov.ralvavo.chris.utils.success;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChRISSuccessTest {

	@Test
	public void carriesContentAndCode() {
		ChRISSuccess success = new ChRISSuccess("<Done/>", 200);
		assertEquals("<Done/>", success.getContent());
		assertEquals(200, success.getResponseCode());
	}
}
