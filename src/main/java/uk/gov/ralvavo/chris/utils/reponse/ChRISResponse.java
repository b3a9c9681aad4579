package uk.gov.ralvavo.chris.utils.reponse;

/**
 * A response handed back to a caller: its content and a response code. Subclasses such as
 * ChRISSuccess say what kind of response it is.
 */
public class ChRISResponse {

	private String content;
	private int responseCode;

	public ChRISResponse() {
	}

	public ChRISResponse(String pContent, int pResponseCode) {
		this.content = pContent;
		this.responseCode = pResponseCode;
	}

	public String getContent() {
		return content;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
