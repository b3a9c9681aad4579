package hmrc.middleware.config.utils;

import hmrc.middleware.config.file.MiddlewareFileException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the properties file
 * 
 */
public class PropertiesLoader {

	private static Properties props;

	/**
	 * Utility method to load a properties file.
	 * 
	 * @return properties file
	 */
	public static Properties loadProperties() {

		// Loaded once and cached. Later calls return the same object, so edits to the file are not
		// picked up. A failed load caches nothing, so the next call tries again.
		if (props == null) {
			Properties loaded = new Properties();
			try {
				InputStream source;

				ClassLoader clsLoader = PropertiesLoader.class.getClassLoader();

				// Looked up at the classpath root through this class's loader.
				source = clsLoader.getResourceAsStream("xmlconfig.properties");

				if (source == null) {
					throw new MiddlewareFileException("Could not find properties file xmlconfig.properties");
				}
				try {
					loaded.load(source);
				} finally {
					source.close();
				}

			} catch (IOException e) {
				throw new MiddlewareFileException("Could not load properties file", e);
			}
			props = loaded;
		}
		return props;
	}

}
