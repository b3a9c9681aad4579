package hmrc.middleware.config.file;

import java.io.File;
import java.util.ArrayList;

import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

/**
 * Class represents a directory and will contain a series of File and [0 or n]
 * Directory objects.
 * 
 */
public class XMLDirectory {
	/**
	 * Held as an absolute path and turned back into a File on every check.
	 */
	private String file;
	private long lastModifiedDate;

	private ArrayList<XMLFile> files = new ArrayList<XMLFile>();
	private ArrayList<XMLDirectory> directory = new ArrayList<XMLDirectory>();

	/**
	 * Create a new XMLDirectory for reading in files for turning into xml
	 * 
	 * @param file
	 *            the directory to read.
	 */
	XMLDirectory(File file) {
		this.file = file.getAbsolutePath();
		// The directory's own timestamp, compared in hasChanged.
		this.lastModifiedDate = file.lastModified();
		// now get all the files
		File[] children = file.listFiles();
		// The listing is taken once; entries added later are seen only after the controller
		// rebuilds the tree.
		for (File child : children) {
			if (child.isDirectory()) {
				XMLDirectory directory = new XMLDirectory(child);
				this.directory.add(directory);
			} else {
				// Only names ending exactly in ".xml" are read; other files are ignored.
				if (child.getName().endsWith(".xml")) {
					XMLFile xmlFile = new XMLFile(child);
					this.files.add(xmlFile);
				}
			}
		}
	}

	/**
	 * This method returns true if the XML files have changed.
	 * 
	 * @return true if the XML files have changed; i.e. the last modified time
	 *         has been changed or the files are no longer available.
	 */
	public boolean hasChanged() {
		// A directory that no longer exists counts as changed, so the controller rebuilds.
		if (exists()) {
			File file = new File(this.file);
			// Any difference, earlier or later, counts as a change.
			if (file.lastModified() != lastModifiedDate) {
				return true;
			}
			for (int x = 0; x < files.size(); x++) {
				if (files.get(x).hasChanged()) {
					return true;
				}
			}
			// Subdirectories are checked recursively; the first change found ends the scan.
			for (int x = 0; x < directory.size(); x++) {
				boolean changed = directory.get(x).hasChanged();
				if (changed) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * This method controls the writing of the XML document.
	 * 
	 * @param builder
	 *            builder class to write the XML file to.
	 * @throws MiddlewareFileException
	 *             Will throw a MiddlewareFileException if this class cannot
	 *             write the XML to the builder.
	 */
	void toXML(XMLBuilder builder) {
		System.out.println(">> Location: " + this.file);
		// A directory deleted since construction writes nothing. Its files are written before its
		// subdirectories, each in listing order.
		if (exists()) {
			// the parent adds all of the children files
			for (int x = 0; x < files.size(); x++) {
				files.get(x).toXML(builder);
			}
			for (int x = 0; x < directory.size(); x++) {
				directory.get(x).toXML(builder);
			}
		}
	}

	/**
	 * This method is used to test if the XML files still exist.
	 * 
	 * @return true if the files still exists else returns false i.e. the files
	 *         has been deleted etc.
	 */
	private boolean exists() {
		File file = new File(this.file);
		return file.exists();
	}

	/**
	 * Returns the total number files read by the XMLDirectory
	 * 
	 * @return a count of all of the files read under the directory.
	 */
	public int getTotalFilesRead() {
		// Counts the .xml files found at construction, recursively; it does not check that they
		// still exist.
		int count = 0;
		count += files.size();
		for (int x = 0; x < directory.size(); x++) {
			count += directory.get(x).getTotalFilesRead();
		}
		return count;
	}
}
