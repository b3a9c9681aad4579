package ir.middleware.ExceptionManager;

/**
 * Stand-in for the maker's middleware exception, which cannot be had here: the message numbers,
 * severity and failure details that ExceptionManager and IncidentManager write to an incident file.
 */
public class IRException extends Exception {

	private static final long serialVersionUID = 1L;

	protected int msgNum;
	protected int msgSet;
	protected String container;
	protected String failingClass;
	protected String failingMethod;
	protected String failingHost;
	int severity;

	public IRException() {
		super();
	}

	public IRException(String message) {
		super(message);
	}

	/**
	 * 1 is an error, 2 a warning, 3 anything else.
	 */
	public void setSeverity(int severity) {
		this.severity = severity;
	}
}
