package uk.gov.ralvavo.chris.utils.fileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Writes text to a newly created file using a given encoding.
 */
public class FileUtil {
	private OutputStreamWriter osw = null;
	private String filename = null;

	/**
	 * Refuses an existing path: the file must not exist beforehand, so existing content is never
	 * overwritten.
	 */
	public FileUtil(String fqfn, String encoding) throws FileHandlerException {
		File file = new File(fqfn);
		filename = file.getName();

		if (file.exists()) {
			throw new FileHandlerException("The File Already Exists", null);
		}
		try {
			// createNewFile returns false if the file appeared after the exists check.
			if (!file.createNewFile()) {
				throw new FileHandlerException("Failure creating the file", null);
			}
		} catch (IOException e) {
			throw new FileHandlerException("IO Error creating the file", e);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			osw = new OutputStreamWriter(out, encoding);
		} catch (UnsupportedEncodingException e) {
			// The stream is already open, so it is closed and the empty file made above removed.
			try {
				out.close();
			} catch (IOException ex) {
				// the encoding failure is the one reported
			}
			file.delete();
			throw new FileHandlerException("The requested encoding is not supported", e);
		} catch (FileNotFoundException e) {
			throw new FileHandlerException("The file cound not be found", e);
		}
	}

	/**
	 * Flushes before closing so buffered text reaches the file. The file is closed even when the
	 * flush fails.
	 */
	public void closeFile() throws FileHandlerException {
		try {
			try {
				osw.flush();
			} finally {
				osw.close();
			}
		} catch (IOException e) {
			throw new FileHandlerException("Unable to close the file", e);
		}
	}

	public void writeLine(String line) throws FileHandlerException {
		String pLine = line;
		try {
			// A newline is added only when missing, so "a\n" and "a" both end as one line.
			if (!pLine.endsWith("\n"))
				pLine = pLine + "\n";

			osw.write(pLine);
			osw.flush();
		} catch (IOException e) {
			throw new FileHandlerException("Unable to write the line", e);
		}
	}

	public void writeLine() throws FileHandlerException {
		try {
			osw.write("\n");
			osw.flush();
		} catch (IOException e) {
			throw new FileHandlerException("Unable to write the line", e);
		}
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * Writes only the first len chars and adds no newline.
	 */
	public void writeLine(char[] line, int len) throws FileHandlerException {
		try {
			osw.write(line, 0, len);
			osw.flush();
		} catch (IOException e) {
			throw new FileHandlerException("Unable to Write the line", e);
		}

	}

	public void write(char[] line, int len) throws FileHandlerException {
		try {
			osw.write(line, 0, len);
			osw.flush();
		} catch (IOException e) {
			throw new FileHandlerException("Unable to Write the data", e);
		}
	}

}
