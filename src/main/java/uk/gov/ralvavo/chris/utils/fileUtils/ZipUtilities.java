package uk.gov.ralvavo.chris.utils.fileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The zip utilities class provides methods which allow for the creation,
 * extraction, modification and compression of zip and gzip files.
 * It wraps the basic functionality of java.util.zip to make zip file
 * utilities easy to use.
 *
 */
public class ZipUtilities {

  //-----------------------------------------
  // Constants

  private static final int BUFFER = 2048;
  /**
   * InputStream.read returns -1 at end of stream.
   */
  private static final int EOF = -1;
  /**
   * This path is relative to the working directory and shared by addFilesToZip and removeFile.
   */
  private static final String TEMP_DIR = "./ZIPUTILSTEMP";
  //-----------------------------------------

	public static class ZipUtilitiesException extends FileHandlerException{

		/**
		 * A fixed value keeps serialized forms of this exception compatible across builds.
		 */
		private static final long serialVersionUID = 1;

		public ZipUtilitiesException(String message, Throwable error){
			super(message, error);
		}
	}

  /**
   * Creates a zip archive of the specified filename containing
   * all of the files from the array of files passed in.
   * This method is not recursive and will not dig farther than the top level
   * directory contents in expanding the array of files.
   * @param filename
   * @param files
   * @throws ZipUtilitiesException
   */
  public static void createZipFile(String filename, File[] files) throws ZipUtilitiesException{
    File file = new File (filename);
    createZipFile(file, files);
  }

  /**
   * Creates a zip at the specified location containing
   * all of the files from the array of files passed in.
   * This method is not recursive and will not dig farther than the top level
   * directory contents in expanding the array of files.
   */
  public static void createZipFile(File zipFile, File[] files) throws ZipUtilitiesException{

	// first check to see if the file already exists. If it does it is
	// deleted, and an exception is thrown if that isn't possible
    	if(zipFile.exists())
    	{
    		if(!zipFile.delete())
    		{
				throw new ZipUtilitiesException ("Unable to create the zip file as it already exists and can't be deleted: " 
					+ zipFile.getAbsolutePath(),null);
      		}
    	} // end if

		//recreate deleted file
		try{
			// createNewFile returns false if the file appeared again after the delete above.
			if(!zipFile.createNewFile())
				throw new ZipUtilitiesException("Unable to create the zip file : " + zipFile.getAbsolutePath(),null);			
		}catch(IOException ex){
			throw new ZipUtilitiesException ("An error has occured whilst creating the zip file : " + zipFile.getAbsolutePath(),ex);
		}


    	// bin is declared outside the try so the finally block can close the last input opened.
    	BufferedInputStream bin		= null;
	    	ZipOutputStream zout		= null;
	    	byte[] data 				= new byte[BUFFER];
	    	try {
	      		zout = new ZipOutputStream(new FileOutputStream(zipFile));
	      		for (int x=0; x<files.length; x++) 
	      		{
	        		bin = new BufferedInputStream(new FileInputStream(files[x]));
	        		// Entries are named by the bare file name only. Two files with the same name
	        		// from different directories cause a duplicate-entry ZipException, reported
	        		// below. A directory in the array makes FileInputStream fail, and that is
	        		// reported the same way.
	        		zout.putNextEntry(new ZipEntry(files[x].getName()));
	        		int bytesRead;
	        		while ((bytesRead = bin.read(data, 0, BUFFER)) != EOF)
	       			{
	        	  		zout.write(data, 0, bytesRead);
	       			} // end while
	        		// Each input is closed before the next is opened. bin still refers to the last
	        		// stream, so the finally block closes it a second time.
	        		bin.close();
	    		} // end for
			    zout.flush();
		} // end try
	    	catch (IOException ex) 
	    	{
			throw new ZipUtilitiesException ("An error has occured whilst creating the zip file : " + zipFile.getAbsolutePath() + " source files: " + listFiles(files), ex);
      		}// end Catch	
      		finally
      		{
      			if(zout != null)
      				try{
      					// Closing writes the zip's central directory. A failure here leaves an
      					// unusable archive, so it is thrown rather than ignored.
      					zout.close();
      				}catch(IOException ex)
      				{
      					throw new ZipUtilitiesException ("Could not create zip file - error whilst closing output stream : " + zipFile.getAbsolutePath()+ " source files: " + listFiles(files), ex);
      				}
      			if(bin != null)
      				try{
      					bin.close();
      				}catch(IOException ex)
      				{
      					throw new ZipUtilitiesException ("Could not create zip file - error whilst closing input stream : " + zipFile.getAbsolutePath()+ " source files: " + listFiles(files), ex);
      				}
      		}
    

  } // end createZipFile

    /**
     * Returns a list of all files passed in as a parameter.
     * Will add "null" to the list if the object is null.
     *
     * @param	files	the array of files to create a list of (java.io.File).
     * @return	A string representation of all the files in the parameter.
     */
    protected static String listFiles(File[] files)
    {
    	// Each path is followed by " ,", so two files give "/a/x ,/a/y ,". A null array throws
    	// NullPointerException.
    	StringBuffer ret=new StringBuffer();
    	for(int i=0;i<files.length;i++)
    	{
    		ret.append(files[i]!=null? files[i].getAbsolutePath() : " null ");
    		ret.append(" ,");
    	} // end for
    	return ret.toString();
   } // end listFiles

	/**
	* Adds files to the existing zip file with the specified file name.
	* The temp directory for expanding the zip is set to the execution
	* directory and is created there if not already present.
	* @param filename
	* @param files
	* @throws ZipUtilitiesException
	*/
	public static void addFilesToZip(String filename, File[] files) throws ZipUtilitiesException{
		File file = new File (filename);
		addFilesToZip(file, files);
	}

	/**
	* Adds the files to the zip file specified. The files are moved into
	* the temp directory and the zip is rebuilt from its contents.
	*
	* @param zip
	* @param filesToAdd
	* @throws ZipUtilitiesException
	*/
	public static void addFilesToZip(File zip, File[] filesToAdd) throws ZipUtilitiesException {

		//If the zip doesn't exist we can just create a new zip.
		if (!zip.exists()){
			createZipFile(zip, filesToAdd);

		} else {

	    // Until the zip is deleted, TEMP_DIR holds only copies of its entries.
	    boolean rebuilding = false;
	    try {
				File tempDir = new File(TEMP_DIR);
				// The mkdir result is not checked, so an existing TEMP_DIR is reused with whatever
				// it already holds.
				tempDir.mkdir();
				extractZipFile(tempDir, zip);
				// The zip is rebuilt from top-level files only, so one holding folders is refused
				// before it is changed.
				File[] extracted = tempDir.listFiles();
				for (int x=0; x<extracted.length; x++){
					if (extracted[x].isDirectory()){
						throw new ZipUtilitiesException("The zip file : " + zip.getAbsolutePath() + " holds folders, so files can't be added to it", null);
					}
				}

				moveFiles(filesToAdd, tempDir);

				rebuilding = true;
				zip.delete();
				zip.createNewFile();
				// The archive is rebuilt from every top-level file now in TEMP_DIR: the old
				// entries plus the moved ones.
				createZipFile(zip, tempDir.listFiles());

			//Now we have finished we need to clean up the temp directory. We need to delete all of the files
			//that we have added in the temp directory.
				File[] delFiles = tempDir.listFiles();
				// Only top-level files are deleted, which matches what createZipFile puts in the
				// archive.
				for (int x=0; x<delFiles.length; x++){
					delFiles[x].delete();
				}
				tempDir.delete();

			} catch (Exception ex){
				// Files already moved into the temp directory are put back where the caller had them.
				for (int x=0; x<filesToAdd.length; x++){
					if (!filesToAdd[x].exists()){
						new File(TEMP_DIR, filesToAdd[x].getName()).renameTo(filesToAdd[x]);
					}
				}
				// Once the zip is deleted, the temp directory holds the only copy of its entries.
				if (!rebuilding && new File(TEMP_DIR).isDirectory()){
					FileUtilities.deleteTree(new File(TEMP_DIR), true);
				}
				throw new ZipUtilitiesException("An error has occured whils trying to add the files to the zip ", ex);
		    }
	  }

	}

	/**
	* This method provides support for a temp directory as used in the
	* other methods in this class. This method moves an array of files to the
	* specified directory.
	*
	* @param files
	* @param directory
	* @throws FileHandlerException
	*/
	private static void moveFiles(File[] files, File directory) throws ZipUtilitiesException{

		if (!directory.exists()){
			if (!directory.mkdir()){
				throw new ZipUtilitiesException("An error has occured whilst creating the directory : " + directory.getAbsolutePath(), null);
			}
		} else {
			if (!directory.isDirectory()){
				throw new ZipUtilitiesException("The directory : " + directory.getAbsolutePath() + " is not a directory", null);
			} else {

				for (int x=0; x<files.length; x++){
					File newFile = new File(directory + File.separator + files[x].getName());
					// renameTo moves the caller's file, so it no longer exists at its original
					// path after this call.
					if (!files[x].renameTo(newFile)){
						throw new ZipUtilitiesException("An error has occured whilst moving the file : "
							    + files[x].getAbsolutePath() + " to the directory : " + directory.getAbsolutePath(), null);
					}
					files[x].delete();
				}

			}
		}
	}

  /**
   * This method handles the decompression of zip archives. All entries
   * of the zip are written to the specified directory.
   */
  public static void extractZipFile(File directory, File zip) throws ZipUtilitiesException{
    if (!zip.exists()){
	    throw new ZipUtilitiesException("The zip file : " + zip.getAbsolutePath() + " does not exist",null);
    } else {

      ZipInputStream zin = null;
      BufferedOutputStream bout = null;

      try {
    	  // Buffering here reduces reads on the zip file, and ZipInputStream splits the data into
    	  // entries.
    	  zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        ZipEntry entry;
        // read() returns EOF at the end of the current entry, not of the archive, so the inner
        // loop copies exactly one entry per pass.
        while ((entry = zin.getNextEntry()) != null) {
          byte[] data = new byte[BUFFER];
          // Folders named by the entries are made as they are met, and a folder entry has no bytes
          // to copy.
          File target = entryTarget(directory.getPath(), entry.getName());
          if (entry.isDirectory()) {
            target.mkdirs();
            continue;
          }
          target.getParentFile().mkdirs();
          bout = new BufferedOutputStream(new FileOutputStream(target), BUFFER);
          int count;
          while ((count = zin.read(data, 0, BUFFER)) != EOF) {
            bout.write(data, 0, count);
          }
          bout.flush();
          bout.close();
        } // end while
      } catch (Exception ex) {
        throw new ZipUtilitiesException("An error has occurred extracting the zip file : " + zip.getAbsolutePath() + " to the directory : " + directory.getAbsolutePath(), ex);
      } finally {

        if (bout != null){
          try {
           bout.close();
          } catch (Exception ex) {
            throw new ZipUtilitiesException("Error closing outputstream in final block. An error has occurred extracting the zip file : " + zip.getAbsolutePath() + " to the directory : " + directory.getAbsolutePath(), ex);
          }
        }
        if (zin != null){
          try {
            zin.close();
          } catch (Exception ex){
            throw new ZipUtilitiesException("Error closing inputstream in final block. An error has occurred extracting the zip file : " + zip.getAbsolutePath() + " to the directory : " + directory.getAbsolutePath(), ex);
          }
        }
      }
    }

  } // end extract

  /**
   * Resolves the output file for a zip entry within the given directory,
   * rejecting entries whose path would lead outside of that directory.
   */
  private static File entryTarget(String baseDir, String entryName) throws IOException {
    // A null baseDir becomes the text "null" here and is resolved against the working directory.
    String dir = String.valueOf(baseDir);
    String basePath = new File(dir).getCanonicalPath();
    // The unresolved path is returned, and the canonical form is used only for the containment
    // check.
    File target = new File(dir + File.separator + entryName);
    // A canonical path already ends in a separator only for a filesystem root such as "/", so no
    // second separator is added there.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    // The prefix ends in a separator so that a sibling directory sharing the base name does not
    // pass. With base "/tmp/out", "/tmp/outside/a" is rejected, and an entry "../a" resolves to
    // "/tmp/a" and is rejected too.
    if (!target.getCanonicalPath().startsWith(prefix)) {
      throw new IOException("The zip entry : " + entryName + " is outside of the directory : " + basePath);
    }
    // target keeps the form built from dir rather than the canonical one.
    return target;
  }

	/**
	* Extracts a file down to the directory of the zip and returns it to
	* the user.
	*
	* @param zipName
	* @param filename
	* @throws ZipUtilitiesException
	* @return
	*/
	public static File extractFile(String zipName, String filename) throws ZipUtilitiesException{
		File file = new File(zipName);
		return extractFile(file, filename);
	}

	/**
	 * Extracts a file from the zip file passed by name and stores it in the directory acquired by calling
	 * the parent of the zip file provided.
	 *
	 * @param zip
	 * @param filename
	 * @throws ZipUtilitiesException
	 * @return
	 */
	public static File extractFile(File zip, String filename) throws ZipUtilitiesException{

		ZipInputStream zin = null;
		BufferedOutputStream bout = null;

		try {
			byte[] data = new byte[BUFFER];

			zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
			ZipEntry entry = null;

			while ((entry = zin.getNextEntry()) != null && !entry.getName().equalsIgnoreCase(filename));
			if (entry == null){
				throw new ZipUtilitiesException("Unable to extract the file as it doesn;t exist in the zip",null);
			}
			// The bytes are written under the zip's parent directory, which entryTarget resolves,
			// and that file is returned. A bare zip name has the working directory as its parent,
			// and folders named by the entry are made.
			File output = entryTarget(zip.getAbsoluteFile().getParent(), entry.getName());
			output.getParentFile().mkdirs();
			bout = new BufferedOutputStream(new FileOutputStream(output), BUFFER);
			int count;
			while ((count = zin.read(data, 0, BUFFER)) != EOF){
				bout.write(data, 0, count);
			}
			bout.flush();

			return output;
		} catch (IOException ex) {
      throw new ZipUtilitiesException("An Error has occured whilst extracting the zip.", ex);
    } finally  {
			if (bout != null){
				try {
					bout.close();
				} catch (Exception ex){
          throw new ZipUtilitiesException("An Error has occured whilst extracting " + filename + " from the zip:" + zip.getAbsolutePath() + " Could not close output stream.", ex);
				}
      }
      if (zin != null){
        try {
          zin.close();
        } catch (Exception ex){
          throw new ZipUtilitiesException("An Error has occured whilst extracting " + filename + " from the zip:" + zip.getAbsolutePath() + " Could not close input stream.", ex);
        }
      }

    }

  }

	/**
	* Accepts the name of the zip along with the name of the file to be removed
	* and acts on these files acccordingly.
	*
	* @param filename
	* @param fileToRemove
	* @throws ZipUtilitiesException
	*/
	public static void removeFile(String filename, String fileToRemove) throws ZipUtilitiesException {
		File file = new File(filename);
		removeFile(file, fileToRemove);
	}

	/**
	* Removes the specified file from the zip file. Is insensitive to character case
	* so paths shouldn't be specified. This method will locate the file in the zip by simply
	* extracting and iterating over it's files.
	*
	* @param zipFile
	* @param filetoRemove
	* @throws ZipUtilitiesException
	*/
	public static void removeFile(File zipFile, String filetoRemove) throws ZipUtilitiesException {

		File tempDIR = new File(TEMP_DIR);
		// mkdir returns false when the directory already exists. A TEMP_DIR left by an earlier
		// run, or in use by another call, makes this method fail before touching the zip.
		if (!tempDIR.mkdir()){
			throw new ZipUtilitiesException("A Problem has occurred whislt removing the file : " + filetoRemove + " from the zip : " + zipFile.getAbsolutePath(),null);
		}
		try {
			extractZipFile(tempDIR, zipFile);
		} catch (ZipUtilitiesException ex) {
			// The temp directory is removed on each failure before the zip is deleted, so that later
			// calls can use it.
			FileUtilities.deleteTree(tempDIR, true);
			throw ex;
		}
		File[] zipContents = tempDIR.listFiles();
		boolean found = false;
		for (int x=0; x<zipContents.length; x++){
			// Matching is on top-level file names, ignoring case, and only the first match is
			// removed.
			if (zipContents[x].getName().equalsIgnoreCase(filetoRemove)){
				zipContents[x].delete();
				found=true;
				break;
			}
		}
		if (!found){
			FileUtilities.deleteTree(tempDIR, true);
			throw new ZipUtilitiesException("Unable to find the file : " + filetoRemove + " within the zip : " + zipFile.getAbsolutePath(),null);
		}
		// The zip is rebuilt from top-level files only, so one holding folders is refused before it
		// is deleted.
		for (int x=0; x<zipContents.length; x++){
			if (zipContents[x].isDirectory()){
				FileUtilities.deleteTree(tempDIR, true);
				throw new ZipUtilitiesException("The zip : " + zipFile.getAbsolutePath() + " holds folders, so the file : " + filetoRemove + " can't be removed from it",null);
			}
		}
		zipFile.delete();
		// The directory is listed again so the deleted file is not passed to createZipFile.
		zipContents = tempDIR.listFiles();
		createZipFile(zipFile, zipContents);
		for (int x=0; x<zipContents.length; x++){
			zipContents[x].delete();
		}
		tempDIR.delete();

	}


  /**
   * This method compresses the file to the GZip format. If the specified file
   * doesn't exist or is a directory then an appropriate Exception is thrown.
   */
  public static void createGZipFile(String fileToGzip) throws ZipUtilitiesException{
    File file = new File(fileToGzip);
    createGZipFile(file);
  }

  public static File createGZipFile(File pSourceFile) throws ZipUtilitiesException{
  	// ".gz" is appended to the full name, so "/data/a.xml" gives "/data/a.xml.gz".
  	File defaultGzipFile = new File(pSourceFile.getAbsolutePath() + ".gz");
    createGZipFile(pSourceFile, defaultGzipFile);
    
    return defaultGzipFile;
  }
  
  public static void createGZipFile(File pSourceFile, File pGzFile) throws ZipUtilitiesException {

    if (!pSourceFile.exists()){
      throw new ZipUtilitiesException("The File : " + pSourceFile.getAbsolutePath() + " does not exist",null);
    }
    if (pSourceFile.isDirectory()) {
      throw new ZipUtilitiesException("The file : " + pSourceFile.getAbsolutePath() + " is a directory",null);
    }
      GZIPOutputStream gzout = null;
      BufferedInputStream bin = null;

      try {

        // FileOutputStream replaces any existing file at pGzFile.
        gzout  = new GZIPOutputStream(new FileOutputStream(pGzFile));
        bin = new BufferedInputStream(new FileInputStream(pSourceFile), BUFFER);

        byte[] data = new byte[BUFFER];

        int count;
        while ((count = bin.read(data, 0, BUFFER)) != EOF){
          gzout.write(data, 0, count);
        }
        gzout.flush();
      } catch (FileNotFoundException ex) {
        throw new ZipUtilitiesException("An error has occured whilst trying to compress the file : " + pSourceFile.getAbsolutePath() + " to the GZIp format", ex);
      } catch (IOException ex){
        throw new ZipUtilitiesException("An error has occured whilst trying to compress the file : " + pSourceFile.getAbsolutePath() + " to the GZIp format", ex);
      } finally {
  	    if (gzout != null) {
  	      try {
  	        // Closing writes the gzip trailer holding the CRC and length. Without it the file
  	        // cannot be read back, so a close failure is thrown.
  	        gzout.close();
  	      } catch (Exception ex){
  	        throw new ZipUtilitiesException("An error has occured whilst trying to compress the file : " + pSourceFile.getAbsolutePath() + " to the GZIp format", ex);
  	      }
  	    }
  	    if (bin != null){
  	      try {
  	        bin.close();
  	      } catch (Exception ex){
  	        throw new ZipUtilitiesException("An error has occured whilst trying to compress the file : " + pSourceFile.getAbsolutePath() + " to the GZIp format", ex);
  	      }
  	    }
      }

  }
  /**
   * This provides a generic method for a user to compress an input stream
   * to a gzip file of the filename provided. The filename is used as given,
   * no extension is added. The method behaves in a similar way to the
   * createGZipFile methods above, but this is a generic method so it tries to
   * make no assumptions about the input stream.
   *
   * @param input	- The InputStream to be written to the gzip file.
   * @param filename	- The name of the gzip file.
   * @throws ZipUtilitiesException
   */
  public static void createGZipFile(InputStream input, String filename) throws ZipUtilitiesException {

    GZIPOutputStream out = null;
    BufferedInputStream in = null;

    byte[] data = new byte[BUFFER];

    try {

      // The name is used as given and resolved against the working directory when relative.
      out = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(filename), BUFFER));
      in = new BufferedInputStream(input, BUFFER);
      int count;
      while ((count = in.read(data,0,BUFFER)) != EOF){
        out.write(data, 0, count);
      }
      out.flush();
    } catch (IOException ex) {
      throw new ZipUtilitiesException("An error has occured whilst writing the gzip file : " + filename, ex);
    } finally {
      if (out != null){

        try {
          out.flush();
          out.close();
        } catch (IOException ex) {
          throw new ZipUtilitiesException("An error has occured whilst trying to compress the file : " + filename + " to the GZIp format", ex);
        }
      }
      if (in != null){
        try {
          // The caller's stream is closed here, so the caller must not reuse it.
          in.close();
        } catch (IOException ex){
          // errors closing the input stream are ignored
        }
      }
    }

  }

  /**
   * This method extracts the file from the GZIP format to its original
   * form.
   */
  public static void extractGZipFile(String gZipFilename) throws ZipUtilitiesException{
    File file = new File(gZipFilename);
    // A null name tells the two-argument method to derive the output name from the gzip path.
    extractGZipFile(file, null);
  }

  public static void extractGZipFile(File file, String filename) throws ZipUtilitiesException {

    if (!file.exists()){
      throw new ZipUtilitiesException("The file : " + file.getAbsolutePath() + " does not exist",null);
    }
    if (file.isDirectory()){
      throw new ZipUtilitiesException("The File : " + file.getAbsolutePath() + " is a directory",null);
    }

    GZIPInputStream gzin = null;
    BufferedOutputStream bout = null;

    String name;

    if (filename == null){
      //Derive the output name from the gzip file's path, removing the .gz suffix
      name = file.getAbsolutePath();
      // The search is on a lowercased copy, so ".GZ" also matches. "/data/a.xml.gz" becomes
      // "/data/a.xml", and "/data/a.gzip" becomes "/data/a" because the last ".gz" anywhere is
      // cut. Without a ".gz" the output would be the gzip file itself, so it is refused.
      int x = name.toLowerCase().lastIndexOf(".gz");
      if (x != -1) {
        name = name.substring(0,x);
      } else {
        throw new ZipUtilitiesException("The output name can't be derived as the file : " + name + " has no .gz suffix",null);
      }
    } else {
      name = filename;
    }

    try {

    gzin = new GZIPInputStream(new BufferedInputStream(new FileInputStream(file), BUFFER));
    bout = new BufferedOutputStream(new FileOutputStream(name), BUFFER);

    byte[] data = new byte[BUFFER];

    int count = 0;
    while ((count = gzin.read(data, 0, BUFFER)) != EOF){
      bout.write(data, 0, count);
    }
    bout.flush();
    } catch (FileNotFoundException ex){
      throw new ZipUtilitiesException("An error has occured whilst trying to extract the gzip file : " + file.getAbsolutePath(), ex);
    } catch (IOException ex) {
      throw new ZipUtilitiesException("An error has occured whilst trying to extract the gzip file : " + file.getAbsolutePath(), ex);
    } finally {

      if (bout != null){
        try {
          bout.close();
        } catch (IOException ex) {
          throw new ZipUtilitiesException("An error has occured whilst trying to extract the gzip file : " + file.getAbsolutePath(), ex);
        }
      }
      if (gzin != null){
        try {
          gzin.close();
        } catch (IOException ex) {
          throw new ZipUtilitiesException("An error has occured whilst trying to extract the gzip file : " + file.getAbsolutePath(), ex);
        }
      }
    }

  }

  /**
   * This method returns an Enumeration for the entries within a zip file. The method accepts
   * a File object that is checked prior to any work that is completed. If the file passed
   * doesn't exist or can't be opened as a zip the appropriate exception is thrown.
   *
   * @param zip
   * @throws ZipUtilitiesException
   * @return Enumeration of ZipEntry objects.
   */
  public static Enumeration listZipContents(File zip) throws ZipUtilitiesException{

    if (!zip.exists()) {
      throw new ZipUtilitiesException("The zip file : " + zip.getAbsolutePath() + " doesn't exist",null);
    }

    try {
      // The entries are copied out so that the ZipFile can be closed before return.
      ZipFile zipFile = new ZipFile(zip);
      try {
        return Collections.enumeration(Collections.list(zipFile.entries()));
      } finally {
        zipFile.close();
      }
    } catch (IOException ex) {
      throw new ZipUtilitiesException("An Exception has occured whilst accessing the file : " + zip.getAbsolutePath(), ex);
    }

  }

  /**
   * This method returns a Map containing the CRC values for all of the files
   * stored in the zip file. The Map returned is an instance of java.util.HashMap.
   * The values are keyed using the name of the ZipEntry. The values of the map
   * are of type Long.
   *
   * @param	zip
   * @throws ZipUtilitiesException
   * @return Map containing the CRC values for all ZipEntry objects in the zip.
   */
  public static Map getCRCS(File zip) throws ZipUtilitiesException {

    Map crcValues = new HashMap();
    Enumeration entries = listZipContents(zip);
    while (entries.hasMoreElements()) {
      ZipEntry entry = (ZipEntry) entries.nextElement();
      // Keys are full entry names, including any path. A repeated name keeps the later CRC.
      crcValues.put(entry.getName(), new Long(entry.getCrc()));
    }

    return crcValues;
  }

  /**
   * This method allows a user to check the expectedCRC values against the CRCs of the zip file, the Map passed into this
   * method will usually be acquired by using the getCRCS(File) method so therefore the data is Keyed using the entry name
   * and the value is the Long.
   *
   * @param zip
   * @param crcExpected
   * @throws ZipUtilitiesException
   * @return
   */
  public static boolean checkCRCS(File zip, Map crcExpected) throws ZipUtilitiesException {

    boolean returnValue = true;
    Map crcActual = getCRCS(zip);

    Set entries = crcExpected.entrySet();
    Iterator iterator = entries.iterator();
    while (iterator.hasNext()){

      Map.Entry me = (Map.Entry) iterator.next();
      String expectedFile = (String) me.getKey();
      Long expectedCRC = (Long) me.getValue();
      Object obj = crcActual.get(expectedFile);
      // An expected name missing from the zip throws, while a CRC mismatch only returns false.
      if (obj == null){
        throw new ZipUtilitiesException("The expected zip contents did not match the actual zip contents, expected file : " + expectedFile, null);
      }
      Long actualCRC = (Long) obj;

      // The loop carries on after a mismatch. Entries in the zip that are absent from crcExpected
      // are never checked, and an empty map returns true.
      if (!actualCRC.equals(expectedCRC)){
        returnValue = false;
      }

    }

    return returnValue;
  }
  
  /**
   * 
   * It determines if, given the current upper restrictions of the zip file,
   * the addition of <b>newFileSize</b> is possible or not. In case it is 
   * possible should return true - false otherwise.
   * 
   * @param newFileSize - the size in bytes of the file to be add.
   * @param zip - the zip File to be analized.
   * @param maxZipSize - the total number of bytes the zip file can be.
   * @param maxZipEntries - the maximum number of entries the zip file can hold.
   * @param numFilesToAdd - the number of files to be added.
   * @return true - if it is possible to add the file false otherwise.
   */
  public static boolean canAddFiles (long newFileSize, File zip, long maxZipSize, int maxZipEntries, int numFilesToAdd) throws ZipUtilitiesException {
  	long zipSize = zip.length();
  	// This compares the archive's current length plus newFileSize against the limit. With a
  	// 900-byte zip, a 200-byte file and a maximum of 1000, it returns false. The check runs before
  	// the zip is opened, so an oversize request returns false even for an unreadable zip.
  	if ( maxZipSize < (zipSize + newFileSize) ){
  		return false;
  	}
  	
  	ZipFile zipfile = null;
  	try {
  		zipfile = new ZipFile(zip);
  	} catch (IOException ex) {
			throw new ZipUtilitiesException("An error has occured whilst access the zip file : " + zip.getAbsolutePath(), ex);
  	}
  	// size() is the number of entries in the zip's central directory.
  	int entryCount = zipfile.size();
  	try {
  		zipfile.close();
  	} catch (IOException ex) {
  		// the count is already read, so a failure to close is ignored
  	}
  	// Reaching the limit exactly is allowed: 8 entries plus 2 files with a maximum of 10 returns
  	// true, while 9 plus 2 returns false.
  	if ( maxZipEntries < (entryCount + numFilesToAdd) ){
  		return false;
  	}
  	
  	return true;
  }
  
}
