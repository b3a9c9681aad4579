package ir.middleware.ExceptionManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Stand-in for the maker's middleware exception manager, which cannot be had here. Each report
 * creates an exception of the class it is given, fills its message numbers and severity, and
 * writes an incident file to the folder named by the system property
 * {@value #INCIDENT_DIR_PROPERTY} (default: java.io.tmpdir).
 */
public class ExceptionManager {

	public static final String INCIDENT_DIR_PROPERTY = "ir.middleware.incident.dir";

	public static IRException reportException(int set, int number, String[] bindings, String documentation,
			String resolution, Throwable cause, Class<? extends IRException> type) {
		return report(1, set, number, bindings, documentation, resolution, cause, type);
	}

	public static IRException reportWarning(int set, int number, String[] bindings, String documentation,
			String resolution, Throwable cause, Class<? extends IRException> type) {
		return report(2, set, number, bindings, documentation, resolution, cause, type);
	}

	private static IRException report(int severity, int set, int number, String[] bindings, String documentation,
			String resolution, Throwable cause, Class<? extends IRException> type) {
		IRException incident;
		try {
			incident = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + type.getName(), e);
		}
		incident.msgSet = set;
		incident.msgNum = number;
		incident.setSeverity(severity);
		StringBuilder text = new StringBuilder();
		for (String binding : bindings) {
			text.append("Binding: ").append(binding).append('\n');
		}
		text.append("Documentation: ").append(documentation).append('\n');
		text.append("Resolution: ").append(resolution).append('\n');
		writeIncident(incident, text.toString(), cause);
		return incident;
	}

	/**
	 * Writes one incident file holding the exception's numbers and details, the given text and
	 * the stack trace of the cause, and returns it.
	 */
	public static File writeIncident(IRException incident, String text, Throwable cause) {
		File dir = new File(System.getProperty(INCIDENT_DIR_PROPERTY, System.getProperty("java.io.tmpdir")));
		try {
			dir.mkdirs();
			File file = File.createTempFile("incident-" + incident.msgSet + "-" + incident.msgNum + "-", ".txt", dir);
			try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
				out.println("Message set: " + incident.msgSet);
				out.println("Message number: " + incident.msgNum);
				out.println("Severity: " + incident.severity);
				out.println("Container: " + incident.container);
				out.println("Failing class: " + incident.failingClass);
				out.println("Failing method: " + incident.failingMethod);
				out.println("Failing host: " + incident.failingHost);
				out.println("Message: " + incident.getMessage());
				out.print(text);
				if (cause != null) {
					cause.printStackTrace(out);
				}
			}
			return file;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write incident file in " + dir, e);
		}
	}
}
