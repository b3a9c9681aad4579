package hmrc.middleware.config.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import uk.gov.ralvavo.chris.ChRISExceptionLogger;
import uk.gov.ralvavo.chris.utils.resoucehandler.CloseResourcesUtils;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

/**
 * Class represents a file and will contain a single File object for each entry
 * in the wrapped xml file.
 * 
 */
public class XMLFile {
	private String file;
	private long lastModifiedDate;

	/**
	 * Create a new XMLFile for reading in files for turning into xml
	 * 
	 * @param file
	 *            the file to read.
	 */
	XMLFile(File file) {
		this.file = file.getAbsolutePath();
		// Compared in hasChanged; File.lastModified gives 0 for a missing file, so a deleted file
		// differs from any nonzero recorded time.
		this.lastModifiedDate = file.lastModified();
	}

	/**
	 * This method returns true if the file has changed.
	 * 
	 * @return true if the file has changed; i.e. the last modified time has
	 *         been changed or the file is no longer available.
	 */
	public boolean hasChanged() {
		File file = new File(this.file);
		if (lastModifiedDate != file.lastModified()) {
			return true;
		}
		return false;
	}

	/**
	 * This method is used to test if the XML file still exists.
	 * 
	 * @return true if the file still exists else returns false i.e. the file
	 *         has been deleted etc.
	 */
	private boolean exists() {
		File file = new File(this.file);
		return file.exists();
	}

	/**
	 * This method controls the writing of the XML document from the file.
	 * 
	 * @param builder
	 *            builder class to write the XML file to.
	 * @throws MiddlewareFileException
	 *             Will throw a MiddlewareFileException if this class cannot
	 *             write the XML to the builder.
	 */
	void toXML(XMLBuilder builder) {
		// A missing file is skipped without writing a File element.
		if (exists()) {
			try {
				// Each file becomes a File element whose filename attribute holds its absolute
				// path, with its content appended inside.
				builder.writeStartElement("File");
				builder.writeAttribute("filename", this.file);
				FileInputStream source = null;
				try {
					File file = new File(this.file);
					source = new FileInputStream(file);
					builder.AppendDocument(source);
					System.out.println(">>     File: " + file.getName());
				} catch (FileNotFoundException e) {
					// Reached if the file vanishes between the exists check and the open.
					throw new MiddlewareFileException(
							"Could not get a stream to the file: " + this.file,
							e);
				} finally {
					CloseResourcesUtils.close(source);
				}
				builder.writeEndElement();
			} catch (XMLBuilder.XMLBuilderException e) {
				// Logged and rethrown; a failure during a reload makes the controller keep the
				// previous data.
				ChRISExceptionLogger
						.error("Could not append XML docuemtn for file: "
								+ this.file);
				throw new MiddlewareFileException(
						"Could not append XML docuemtn for file: " + this.file,
						e);
			}
		}
	}
}
