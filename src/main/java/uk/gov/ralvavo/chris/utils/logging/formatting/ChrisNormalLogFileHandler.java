package uk.gov.ralvavo.chris.utils.logging.formatting;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;

import org.apache.commons.lang.StringUtils;

/**
 * New Log File Handler to handle replacing JVM name to server name.
 */
public class ChrisNormalLogFileHandler extends FileHandler {

	private static final String PATTERN_SUBSTITUTION_SUBSTRING = "JVM";

	/**
	 * Uses the system property "name" when it has non-whitespace text, otherwise Unknown_ followed
	 * by the OS user name.
	 */
	protected static String getMessageProcessingServerName() {
		if (StringUtils.isNotBlank(System.getProperty("name"))) {
			return System.getProperty("name");
		} else {
			return "Unknown_" + System.getProperty("user.name");
		}
	}

	// Replace the first JVM in the configured pattern with the server name
	protected static final String getUpdatedPattern(String className) {
		// A missing pattern key gets a fixed default, returned as is without replacing its JVM.
		String origPattern = LogManager.getLogManager().getProperty(className + ".pattern");
		if (origPattern == null)
				return "%h/wlslogs/LoggingConfigMissing_JVM%u.%g.log";
		if (origPattern.indexOf(PATTERN_SUBSTITUTION_SUBSTRING) == -1) {
			return origPattern;
		} else {
			// Only the first JVM is replaced. For example, %h/logs/JVM_JVM.log with name srv1
			// becomes %h/logs/srv1_JVM.log.
			return origPattern.substring(0, origPattern.indexOf(PATTERN_SUBSTITUTION_SUBSTRING)) + getMessageProcessingServerName() + origPattern.substring(origPattern.indexOf(PATTERN_SUBSTITUTION_SUBSTRING) + PATTERN_SUBSTITUTION_SUBSTRING.length());
		}
	}

	/**
	 * The limit and count keys must be present and numeric, or parseInt throws
	 * NumberFormatException and construction fails.
	 */
	protected static final int getLimit(String className) {
		return Integer.parseInt(LogManager.getLogManager().getProperty(className + ".limit"));
	}

	protected static final int getCount(String className) {
		return Integer.parseInt(LogManager.getLogManager().getProperty(className + ".count"));
	}
	/**
	 * Constructor for the ChrisNormalLogFileHandler
	 * @throws SecurityException if a security manager finds a problem
	 * @throws IOException if the log file cannot be opened.
	 */
	public ChrisNormalLogFileHandler() throws IOException, SecurityException {
		super(getUpdatedPattern(ChrisNormalLogFileHandler.class.getName()),
				getLimit(ChrisNormalLogFileHandler.class.getName()),
				getCount(ChrisNormalLogFileHandler.class.getName()));
	}

	/**
	 * Constructor for the ChrisNormalLogFileHandler
	 * @param className - the class name whose logging properties are used
	 * @throws SecurityException if a security manager finds a problem
	 * @throws IOException if the log file cannot be opened.
	 */
	public ChrisNormalLogFileHandler(String className) throws SecurityException, IOException {
		super(getUpdatedPattern(className), getLimit(className), getCount(className));
	}

}
