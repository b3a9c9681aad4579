package uk.gov.ralvavo.chris.utils.fileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.channels.Channels;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uk.gov.ralvavo.chris.utils.streaming.StreamHandler;
import uk.gov.ralvavo.chris.utils.streaming.StreamingException;

import weblogic.security.internal.FileUtilsException;

/**
 * General File Utilities
 * 
 * 
 */
public class FileUtilities {

   

    private static final String WRITE_PROTECTED_ERROR = "The file is write protected. File : ";
    private static final String STREAM_WRITE_ERROR = "Error while writing stream to file : ";
    private static final int BUFFER = 2048;
    private static final int EOF = -1;
    private static final String MODE = "rw";


    private FileUtilities() {
        
    }

    /**
     * Method to create a file
     * 
     * @param filename
     *            The filename of the file to be created
     * @return The File Object created
     * @throws FileHandlerException
     *             If theres a problem opening the file
     */
    public static File createFile(String filename) throws FileHandlerException {
        try {
            File file = new File(filename);
            // An existing file is returned untouched, keeping its content. The createNewFile
            // result is not checked.
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException ioe) {
            throw new FileHandlerException("Unable to open the file " + filename, ioe);
        }
    }

    /**
     * Method to create a directory.
     * 
     * @param directory
     *            The directory to be created
     * @return The File Object created
     */
    public static File createDirectory(String directory) throws FileHandlerException {
        File file = new File(directory);
        // The mkdirs result is not checked, so the returned File may still not exist on disk.
        if (!file.exists()) {
			file.mkdirs();
		}
        return file;
    }

    /**
     * Method to get a references to a file
     * 
     * @param filename
     *            the filename of the file
     * @return The File object.
     * 
     */
    public static File getFile(String filename) {
        return new File(filename);
    }

    /**
     * Method to get a directory reference.
     * 
     * @param directoryPath
     *            the name of the directory
     * @return the directory, or null if it does not exist
     */
    public static File getDirectory(String directoryPath) {
        File file = new File(directoryPath);
        if (!file.exists()) {
			return null;
		}
        return file;
    }

    /**
     * Small Method to move a file from one place to another.
     * 
     * @param original
     *            The file to be moved
     * @param destination
     *            The location to which the file shall be moved
     * @return boolean if the file was moved ok
     */
    public static boolean moveFile(File original, File destination) {
        return original.renameTo(destination);
    }

    /**
     * Method to return an array of files contained in a directory
     * 
     * @param directory
     *            The directory to be searched
     * @return a list of files in that directory if any. If more depth of files
     *         required then a recursive method is required to scan/peruse this.
     * @throws FileHandlerException
     *             if the requested directory doesnt exist.
     */
    public static File[] listDirectoryChildren(File directory) throws FileHandlerException {
        // isDirectory is also false for a missing path, hence the "does not exist" message.
        if (!directory.isDirectory()) {
            throw new FileHandlerException("The directory : " + directory.getAbsolutePath()
                    + " does not exist.");
        }
        return directory.listFiles();
    }

    /**
     * Method to Delete a file
     * 
     * @param file
     *            The file to be deleted
     * @return if the deletion was a success
     */
    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * A method to copy the contents of one file into another file of your
     * choice
     * 
     * @param original
     *            The original file to copy contents of
     * @param newFile
     *            The new file next file to be written to. If the file exists
     *            its contents will be overwritten.
     * @throws FileHandlerException
     *             if an error occurs writing the new file or the original file
     *             can not be found.
     */
    public static void copyFile(File original, File newFile) throws FileHandlerException {
        InputStream source = null;
        OutputStream destination = null;
        try {
            source = getBufferedInputStream(original);
            // FileOutputStream truncates an existing target before the copy starts.
            destination = getBufferedOutputStream(newFile);
            StreamHandler.streamData(source, destination);
            source.close();
            destination.close();
        } catch (IOException e) {
            throw new FileHandlerException("Copying File : " + original.getAbsolutePath() + " to : "
                    + newFile.getAbsolutePath() + "Failed", e);
        } catch (StreamingException e) {
            throw new FileHandlerException("Problem streaming data", e);
        } finally {
            // Streams left open by a failure above are closed here. Closing twice does no harm.
            try {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            } catch (IOException ex) {
                // not a lot we can do about this.
            }
        }
    }

    /**
     * A method to append an InputStream to a file.
     * 
     * @param file
     *            The file to be writtn to
     * @param in
     *            The inputstream that contains the data you wish to write to
     *            the file
     * @throws FileHandlerException
     *             If the file is write protected, can not be found or if an
     *             IOException occurs during the streaming process.
     */
    public static void randomFileWriter(File file, InputStream in) throws FileHandlerException {
        RandomAccessFile raf = null;
        // canWrite is false for a missing file as well, so the target must already exist.
        if (!file.canWrite()) {
            throw new FileHandlerException(WRITE_PROTECTED_ERROR + file.getAbsolutePath(), null);
        }
        BufferedInputStream bin = null;
        try {
            raf = new RandomAccessFile(file, MODE);
            bin = new BufferedInputStream(in);
            // Seeking to the current length makes every write an append rather than an overwrite.
            raf.seek(raf.length());
            byte[] buff = new byte[BUFFER];
            int len;
            // len may be less than BUFFER. Only that many bytes are written, so a 5000-byte stream
            // goes out as 2048 + 2048 + 904.
            while ((len = bin.read(buff, 0, BUFFER)) != EOF) {
                raf.write(buff, 0, len);
            }
        } catch (FileNotFoundException ex) {
            throw new FileHandlerException("Seem to have mislaid the file", ex);
        } catch (IOException ex) {
            throw new FileHandlerException("Error while writing stream to file : "
                    + file.getAbsolutePath(), ex);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ex) {
                    // not a lot we can do about this.
                }
            }
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException ex) {
                    // not a lot we can do about this.
                }
            }
        }
    }

    /**
     * A method to append a Reader object to a file.
     * 
     * @param file
     *            The file to be writtn to
     * @param reader
     *            The reader that contains the data you wish to write to the
     *            file
     * @throws FileHandlerException
     *             If the file is write protected or if an IOException occurs
     *             during the streaming process.
     */
    public static void randomFileWriter(File file, Reader reader) throws FileHandlerException {
        RandomAccessFile raf = null;
        if (!file.canWrite()) {
            throw new FileHandlerException(WRITE_PROTECTED_ERROR, null);
        }
        BufferedReader bReader = null;
        try {
            raf = new RandomAccessFile(file, MODE);
            bReader = new BufferedReader(reader);
            // Same append rule as the stream version; file.length() and raf.length() agree here.
            raf.seek(file.length());
            char[] buff = new char[BUFFER];
            int len;
            // The text is written as UTF-8, as getBufferedReader reads it, from the position set
            // above. The writer keeps a character split across two reads whole.
            Writer out = new OutputStreamWriter(Channels.newOutputStream(raf.getChannel()), "UTF-8");
            while ((len = bReader.read(buff, 0, BUFFER)) != EOF) {
                out.write(buff, 0, len);
            }
            out.flush();
        } catch (IOException ex) {
            throw new FileHandlerException("Error while writing stream to file : "
                    + file.getAbsolutePath(), ex);

        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ex) {
                	 // not a lot we can do about this.
                }
            }
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception ex) {
                    // not a lot we can do about this.
                }
            }
        }
    }

    /**
     * Method to calculate the size of a File in bytes.
     * 
     * @param file
     *            The file from which the size is required
     * @return the size of the file in bytes.
     */
    public static long calculateFileSizeInBytes(File file) {
        return file.length();
    }

    /**
     * Lists all of the files contained within a start directory and all
     * subdirectories.
     * 
     * @param startDirectory
     *            The directory to start the search from
     * @return A List of File objects
     */
    public static List<File> listFiles(File startDirectory) {
        List<File> files = new ArrayList<File>();
        // startDirectory must be a readable directory. listFiles returns null otherwise, and the
        // loop would throw.
        File[] contents = startDirectory.listFiles();
        for (int x = 0; x < contents.length; x++) {
            // Directories are walked but never added; only non-directory entries appear in the
            // result.
            if (contents[x].isDirectory()) {
                files.addAll(listFiles(contents[x]));
            } else {
                files.add(contents[x]);
            }
        }
        return files;
    }

    /**
     * Instantiates a UTF-8 BufferedReader object to enable us to read data from
     * <tt>file</tt>.
     * 
     * 
     * @param file
     *            The file to read
     * @return The reader
     * @throws FileUtilsException
     *             if the file can't be found or the encoding is unsupported.
     */
    public static Reader getBufferedReader(File file) {
        BufferedReader reader;
        try {
            reader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(file),
                            "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new FileUtilsException(
                    "Could not create reader on this file due to encoding error: "
                            + file.getAbsolutePath(), e);
        } catch (FileNotFoundException e) {
            throw new FileUtilsException("File not found: " + file.getAbsolutePath(), e);
        }
        return reader;
    }

    /**
     * Instantiates a UTF-8 BufferedWriter object to enable us to write data to
     * <tt>file</tt>.
     * 
     * 
     * @param file
     *            The file to write
     * @return The writer
     * @throws FileUtilsException
     *             if the file can't be found or the encoding is unsupported.
     */
    public static Writer getBufferedWriter(File file) {
        BufferedWriter writer;
        try {
            writer =
                    new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(file), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new FileUtilsException(
                    "Could not create reader on this file due to encoding error: "
                            + file.getAbsolutePath(), e);
        } catch (FileNotFoundException e) {
            throw new FileUtilsException("File not found: " + file.getAbsolutePath(), e);
        }
        return writer;
    }

    /**
     * Instantiates a buffered output stream object using the supplied file.
     * 
     * @param destination
     *            The file to connect to the stream object.
     * @return A stream object connected to the file.
     * @throws FileHandlerException
     *             If the file could not be found.
     */
    public static OutputStream getBufferedOutputStream(File destination)
            throws FileHandlerException {
        OutputStream stream;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(destination));
        } catch (FileNotFoundException e) {
            throw new FileHandlerException("Could not find file to write to", e);
        }
        return stream;
    }

    /**
     * Instantiates a buffered input stream object using the supplied file.
     * 
     * @param destination
     *            The file to connect to the stream object.
     * @return A stream object connected to the file.
     * @throws FileHandlerException
     *             If the file could not be found.
     */
    public static InputStream getBufferedInputStream(File destination)
            throws FileHandlerException {
        InputStream stream;
        try {
            stream = new BufferedInputStream(new FileInputStream(destination));
        } catch (FileNotFoundException e) {
            throw new FileHandlerException("Could not find file to write to", e);
        }
        return stream;
    }

	/**
	 * A method to write a header at the start of a file.
	 * 
	 * @param destination
	 *            The file to receive the header
	 * @param header
	 *            The header to be written
	 * @throws FileHandlerException
	 *             If any problem occurs
	 */
	public static void writeHeader(File destination, String header) throws FileHandlerException {
		writeLine(destination, 0, header);
	}

	/**
	 * A method to write an footer to a file.
	 * 
	 * @param destination
	 *            The file to be written
	 * @param footer
	 *            The footer to be appended to the file
	 * @throws FileHandlerException
	 *             If a problem occurs.
	 */
	public static void writeFooter(File destination, String footer) throws FileHandlerException {
		// Using the current length as the position makes this an append.
		writeLine(destination, destination.length(), footer);
	}

	/**
	 * Utility method to write data at a particular position.
	 * 
	 * @param destination
	 *            The file to write to
	 * @param linePosition
	 *            The position to write
	 * @param line
	 *            The data to write
	 * @throws FileHandlerException
	 *             If the file is write protected or can not be written
	 */
	public static void writeLine(File destination, long linePosition, String line)
			throws FileHandlerException {
		// The file must already exist, since canWrite is false for a missing path.
		if (!destination.canWrite()) {
			throw new FileHandlerException(WRITE_PROTECTED_ERROR, null);
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(destination, MODE);
			// Bytes from this position onward are overwritten, not shifted. A header at 0 replaces
			// as many bytes as its UTF-8 form takes, and a position past the end extends the file.
			raf.seek(linePosition);
			raf.write(line.getBytes("UTF-8"));
			raf.close();
		} catch (IOException ioe) {
			throw new FileHandlerException("Unable to append new line char to file", ioe);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ex) {
					// not a lot we can do about this.
				}
			}
		}

	}

	/**
	 * Helper method to quickly count the number of lines in a file.
	 * 
	 * @param file
	 *            The file to be counted
	 * @return The number of lines in the file.
	 * @throws FileHandlerException
	 *             If an error occurs opening or reading the file
	 */
	public static int countLines(File file) throws FileHandlerException {
		int count = 0;
		RandomAccessFile raf = null;
		try {
			// Read-only mode, so a missing file fails rather than being created.
			raf = new RandomAccessFile(file, "r");
			// A last line without a trailing newline still counts, and an empty file gives 0.
			while (raf.readLine() != null) {
				count++;
			}
			raf.close();
			return count;
		} catch (IOException ioe) {
			throw new FileHandlerException("Unable to count the file size ", ioe);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ex) {
					// not a lot we can do about this.
				}
			}
		}
	}

	
	/**
	 * Method to delete a set of files. Failures to delete are ignored.
	 * 
	 * @param files
	 *            to delete
	 * @param silent
	 *            currently unused
	 */
	public static void deleteFiles(File[] files, boolean silent) {
		// files must not be null. Each delete result is discarded.
		int size = files.length;
		for (int i = 0; i < size; i++) {
			deleteFile(files[i]);
		}
	}

	/**
	 * Sorts a set of files by last modified date, then by name
	 * 
	 * @param list
	 *            the list to be sorted
	 * @return Files sorted into last modified order
	 */
	public static File[] sortByDate(File[] list) {
		int size = list.length;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		TreeMap<String, File> files = new TreeMap<String, File>();
		int i;
		for (i = 0; i < size; i++) {
			// The 14-digit timestamp is fixed width, so string order matches time order to the
			// second. The name then breaks ties within the same second, and the path after a NUL,
			// which sorts below any name character, keeps same-named files of other folders apart.
			String key = sdf.format(new Date(list[i].lastModified() ))
					+ list[i].getName() + '\u0000' + list[i].getPath();
			// Only the same file listed twice shares a key, and only the last one is kept.
			files.put(key, list[i]);
		}
		i = 0;
		// The array is sized from the input. Any entries lost to shared keys leave null slots at
		// the end.
		File[] returnList = new File[size];
		Iterator<Map.Entry<String, File>> it = files.entrySet().iterator();
		while(it.hasNext()) {
			returnList[i++] = it.next().getValue();
		}
		return returnList;
	}

	/**
	 * Deletes a complete tree and optionally the files within it
	 * 
	 * @param directory
	 *            the directory to delete. This will be deleted regardless
	 * @param deleteFiles
	 *            if the underlying files are also to be deleted
	 */
	public static void deleteTree(File directory, boolean deleteFiles) {
		// directory must be a readable directory, or listFiles returns null and the loop throws.
		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// Children are emptied first, because File.delete removes a directory only when it
				// is empty.
				deleteTree(files[i], deleteFiles);
				deleteFile(files[i]);
			} else if (deleteFiles) {
				deleteFile(files[i]);
			}
		}
		deleteFile(directory);
	}

    /**
     * @return The current directory
     */
    public static String getCurrentDir() {
        try {
            // "." resolves against the working directory of the process; getCanonicalPath makes it
            // absolute and removes "." and ".." parts.
            return new File(".").getCanonicalPath();
        } catch (IOException e) {
            throw new RuntimeException("Problem when getting the current dir", e);
        }
    }

   
}
