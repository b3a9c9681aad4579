package hmrc.middleware.config.file;

import hmrc.middleware.config.utils.PropertiesLoader;

import ir.middleware.Common.MWWorkTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;

import uk.gov.ralvavo.chris.ChRISExceptionLogger;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

/**
 * This singleton class is the main controller for the ChRIS middleware XML
 * configuration, it will represent all the xml files as a large XML document
 * (byte array) and provide a single entry point for all requests for reading
 * from the config xml files.
 * 
 */
public class XMLFileController extends MWWorkTask {
	/**
	 * Built eagerly when the class is first used, so a missing configxmldir or an unreadable
	 * directory makes class initialization fail.
	 */
	private static XMLFileController controller = new XMLFileController();
	private XMLDirectory root;
	private volatile byte[] xmlData;
	/**
	 * The scheduled check first runs 30 s after construction, then every 3 s. The default Timer
	 * thread is not a daemon.
	 */
	private Timer timer = new Timer();

	/**
	 * Constructs the singleton controller for XML config files. This starts a
	 * scheduled impl and will periodically (3 seconds) check to see if any of
	 * the config files have changed; if they have the config data will be
	 * reloaded.
	 * 
	 */
	private XMLFileController() {
		// build a list of all the XML files and directories to read, this may
		// be folders recursively
		// so can have an structure.
		root = getConfigFiles();
		// and now get all the XML files from them
		buildXML();
		// and start scheduler
		timer.schedule(this, 30 * 1000, 3 * 1000);
	}

	/**
	 * This will return the current state of the XML data at the time of
	 * peeking.
	 * 
	 * @return A stream of all of the configuration XML data.
	 */
	public InputStream getXMLData() {
		// we sleep the thread to allow the loading to happen before we get it.
		// we sleep for 1 second max time.
		int retry = 0;
		// Waits at most 5 × 200 ms = 1 s for the data to be set.
		while (xmlData == null && retry < 5) {
			retry++;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with an exception rather than carrying on.
				throw new MiddlewareFileException(
						"Could not pause thread to allow config to be loaded",
						e);
			}
		}
		// Each call returns a new stream positioned at the start of the current array.
		return new ByteArrayInputStream(xmlData);
	}

	/**
	 * This will get a list of all the configuration XML files, represented as
	 * XMLFile objects; the result can then be peeked into for getting the XML
	 * properties.
	 * 
	 * @return the root level XMLDirectory.
	 */
	private XMLDirectory getConfigFiles() {
		String serviceConfigFilesDir = null;
		// The -Dconfigxmldir system property is required; an empty value counts as unset.
		String configFilesDir = System.getProperty("configxmldir");
		if (configFilesDir != null && !configFilesDir.equals("")) {
			serviceConfigFilesDir = configFilesDir;
			// an optional sub-folder beneath configxmldir is read from the
			// loaded properties
			Properties props = PropertiesLoader.loadProperties();
			// FOLDER.NAME names an optional subfolder, appended with "/"; null or empty uses
			// configxmldir itself.
			String folderName = props.getProperty("FOLDER.NAME");
			//ensure that the folderName value is not null or empty
			if (folderName != null && !folderName.equals("")) {
				serviceConfigFilesDir += "/" + folderName;
			}
			File fileLocation = new File(serviceConfigFilesDir);
			// Also fails when the path does not exist.
			if (!fileLocation.isDirectory()) {
				throw new MiddlewareFileException("File location "
						+ serviceConfigFilesDir + " is not a directory");
			}
			// The whole tree is scanned here, once per load.
			return new XMLDirectory(fileLocation);
		} else {
			throw new MiddlewareFileException(
					"The jvm option -Dconfigxmldir has not been set so xml config files cannot be read.");
		}
	}

	/**
	 * Returns an instance of the singleton XMLFile controller.
	 * 
	 * @return the instance of the file controller singleton.
	 */
	public static XMLFileController getController() {
		return controller;
	}

	/**
	 * This method generates the XML document from the list of XMLFile objects
	 * and produces a simple byte array that can be accessed by any other object
	 * to access the XML data from the config files.
	 * 
	 * @throws MiddlewareFileException
	 *             if the building of the XML fails.
	 */
	private void buildXML() {
		System.out.println(">> Loaded Config File Stats");
		System.out.println(">> -----------------");
		try {
			XMLBuilder builder = new XMLBuilder();

			// now start to assemble the XML document
			builder.writeStartElement("MiddlewareConfigWrapper");

			// Every file sits under the single MiddlewareConfigWrapper root, so the result is one
			// document that Factory can parse.
			this.root.toXML(builder);

			builder.writeEndElement();
			// get the bytes out
			xmlData = builder.getBytesAsNewData();
			System.out.println(">> Total number of XML files loaded: "
					+ root.getTotalFilesRead());
		} catch (XMLBuilder.XMLBuilderException e) {
			throw new MiddlewareFileException(
					"Could not write XML document for configuration files", e);
		}
	}

	/**
	 * This method will be periodically called (by the scheduled task) to check
	 * to see if the config XML files have changed; if they have it will rebuild
	 * the XML document.
	 */
	@Override
	public void run() {
		// check to see if any XML config files have changed since the last time
		// we read them in.
		if (root.hasChanged()) {
			System.out.println(">> -----------------");
			System.out.println(">> Updated Config - Files Will Be Reloaded");
			System.out.println(">> -----------------");
			// The old bytes are kept so a failed reload can restore them. If getConfigFiles fails,
			// root stays the old tree, which still reads as changed, so the reload is tried again
			// on the next run. If only buildXML fails, root is already the new tree and no retry
			// happens until another change.
			byte[] localData = xmlData;
			try {
				// re-read the xml files
				root = getConfigFiles();
				// now build the new XML config document
				buildXML();
			} catch (Exception e) {
				// Readers keep getting the last good document.
				xmlData = localData;
				ChRISExceptionLogger
						.error("Cannot generate XML config file, probably due to corrupt xml config file, reloaded old config");
				ChRISExceptionLogger.error(e.getMessage());
			}
		}
	}
}
