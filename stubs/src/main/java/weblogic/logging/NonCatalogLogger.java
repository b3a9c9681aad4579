package weblogic.logging;

/**
 * Plain stand-in for the application server's log for non-catalogued messages, which cannot be
 * had here: writes each line with its level and the logger's name to standard error.
 */
public class NonCatalogLogger {

	private final String name;

	public NonCatalogLogger(String name) {
		this.name = name;
	}

	public void debug(String message) {
		write("Debug", message);
	}

	public void info(String message) {
		write("Info", message);
	}

	public void warning(String message) {
		write("Warning", message);
	}

	public void error(String message) {
		write("Error", message);
	}

	private void write(String level, String message) {
		System.err.println("<" + level + "> <" + name + "> " + message);
	}
}
