/*
 * Error subtype that adds a schedule reference, schedule occurrence and goto box number as plain
 * string properties with getters and setters. GovTalkGeneratorV2_0 writes only the five fields
 * common to Error, so these extra values do not appear in the GovTalkErrors output it produces.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

public class SDLTError extends Error {

	private String scheduleReference;
	private String scheduleOccurrence;

	private String gotoBoxNumber;

	public String getScheduleReference() {
		return scheduleReference;
	}

	public void setScheduleReference(String scheduleReference) {
		this.scheduleReference = scheduleReference;
	}

	public String getScheduleOccurrence() {
		return scheduleOccurrence;
	}

	public void setScheduleOccurrence(String scheduleOccurrence) {
		this.scheduleOccurrence = scheduleOccurrence;
	}

	public String getGotoBoxNumber() {
		return gotoBoxNumber;
	}

	public void setGotoBoxNumber(String gotoBoxNumber) {
		this.gotoBoxNumber = gotoBoxNumber;
	}
}
