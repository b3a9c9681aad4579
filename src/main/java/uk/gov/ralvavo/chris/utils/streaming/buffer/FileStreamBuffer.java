package uk.gov.ralvavo.chris.utils.streaming.buffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.gov.ralvavo.chris.utils.streaming.StreamingException;

/**
 * This class establishes a buffered stream that uses a temporary file.
 * 
 *  
 */

public class FileStreamBuffer extends StreamBuffer {

	/**
	 * Null means the temp file goes in the platform's default temporary directory.
	 */
	protected String tempDir = null;

	private File tempFile = null;

	/**
	 * Holds only the file's name, without its directory.
	 */
	protected String tempFileName = null;

	/**
	 * Establishes a buffered stream that will use a temporary file
	 */
	public FileStreamBuffer() {
		super();
	}

	/**
	 * Establishes a buffered stream that will use a temporary file that will be created in the
	 * specified directory
	 * 
	 * @param pTempDir The directory in which to create a temporary file
	 */
	public FileStreamBuffer(String pTempDir) {

		tempDir = pTempDir;
	}

	/**
	 * Gets the temporary file as an input stream
	 * 
	 * 
	 * @return Input stream of the temporary file
	 * @throws StreamingException
	 */
	protected InputStream getReadBuffer() throws StreamingException {

		try {

			// Opens the file most recently created by getWriteBuffer; each call gives a new stream
			// that starts at the beginning.
			return new FileInputStream(tempFile);
		} catch (FileNotFoundException e) {

			throw new StreamingException("File Not Found - " + e.getMessage());
		}
	}

	/**
	 * Gets the temporary file as an output stream
	 * 
	 * @return Output stream of the temporary file
	 * @throws StreamingException
	 */
	protected OutputStream getWriteBuffer() throws StreamingException {

		FileOutputStream buffer = null;

		try {

			// Prefix and suffix are the same in both branches; only the directory differs.
			if (tempDir != null) {

				// Create the temporary file
				tempFile = File.createTempFile("christemp", ".xml", new File(tempDir));

			} else {

				// Create the temporary file
				tempFile = File.createTempFile("christemp", ".xml");
			}

			// Creat the buffer stream
			buffer = new FileOutputStream(tempFile);

			// Set the name of the temporary file
			tempFileName = tempFile.getName();

		} catch (IOException e) {

			// If the file was created but opening the stream failed, its name is still recorded so
			// getTempFileName can report it.
			if (tempFile != null) {
				tempFileName = tempFile.getName();
			}

			throw new StreamingException("Error creating temporary file - " + e.getMessage());
		}

		return buffer;
	}

	/**
	 * Returns the temp file name
	 * 
	 * @return The name of the temp file
	 * @throws Exception
	 */
	public String getTempFileName() throws Exception {

		// A null or empty name means getWriteBuffer has not yet named a file, so this throws
		// instead of returning it.
		if (tempFileName != null && !(tempFileName.equals(""))) {

			return tempFileName;

		} else {

			throw new Exception("Could not retrieve the file name because the value of temp file is [ " + tempFileName + "]");
		}
	}
}
