package uk.gov.ralvavo.chris.utils.transform;

/**
 * The HTTP status code and message of the last reply from the transform engine.
 */
public class TransformEngineResponse {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
