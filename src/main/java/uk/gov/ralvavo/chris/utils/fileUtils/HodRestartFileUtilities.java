package uk.gov.ralvavo.chris.utils.fileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HodRestartFileUtilities extends HodFileUtilities{ 

	public HodRestartFileUtilities(String messageType, String rootDir, String createDir, String transDir, String archDir, String tempDir, String workDir, String compressionType, String archiveCompressionType, long maxUncompressedArchiveFileSize) {
		super(messageType, rootDir, createDir, transDir,  archDir, tempDir, workDir, compressionType, archiveCompressionType, maxUncompressedArchiveFileSize);
	}
	
	/**
	 * To perform a restart of in-progress file-movements between created directory, transfer directory, and archive directory.
	 * @throws FileHandlerException
	 */
	public void restart()throws FileHandlerException
	{
		// Temp is cleared only when deleteTemp is true; the working directory is always passed
		// true.
		checkDirStructure(true);		
		// Steps run in a fixed order. Each step can remove files from the created dir, so later
		// steps run only while it still holds plain files.
		if (filesExists(filesCreatedDirectory))							//first remove stale copies of created files from the archive and transfer dirs.
		{
			// Stale copies in archive and transfer are removed first, so the moves below do not
			// meet files of the same name.
			cleanArchiveDir();
			cleanTransferDir();
			cleanFilesCreatedDir(); 
			if (filesExists(filesCreatedDirectory)) 					//Check that earlier methods has not deleted all files,
			{
				checkTransferControlFiles(); 							//checks and finish moving files from created dirs.
				if (filesExists(filesCreatedDirectory))
				{
					checkArchivedManifests();							//checks if restart is needed for ARCHIVE directory.
					if (filesExists(filesCreatedDirectory))
					{
						checkCompressedFiles();  						//Finds in-progress archive compressions and finish.
					}
				}
			}
		}
	}

	/**
	 * To ensure files has all directories to start.
	 */
	public void checkDirStructure(boolean deleteTemp)
	{		
		ensureExists(rootDirectory, false);
		ensureExists(filesCreatedDirectory, false);
		ensureExists(archiveDirectory, false);
		ensureExists(tempDirectory, deleteTemp);
		ensureExists(workingDirectory, true);
		ensureExists(transferDirectory, false);
	}
	
	/**
	 * Deletes files in the Archive dir that still exist in the created dir.
	 * @throws FileHandlerException
	 */
	private void cleanArchiveDir() throws FileHandlerException
	{
		// Deletes the archive copy of every plain file in the created dir, by name only.
		File createdDir = new File(filesCreatedDirectory);
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file){
				return !file.isDirectory();
			}
		};
		File[] filelist = createdDir.listFiles(filter);
		String path = this.archiveDirectory + File.separator;
		int size = filelist.length;
		for(int i=0;i<size;i++){
			// A copy that is still there after deleteFile stops the restart with an exception. A
			// copy that is not there is nothing to delete. Copies already deleted stay deleted.
			if (!FileUtilities.deleteFile(FileUtilities.getFile(path + filelist[i].getName())) && FileUtilities.getFile(path + filelist[i].getName()).exists())
			{
				throw new FileHandlerException("Did not delete file",null);
			}	
		}
	}
	/**
	 * Deletes files in the Transfer dir that still exist in the created dir.
	 * @throws FileHandlerException
	 */
	private void cleanTransferDir() throws FileHandlerException
	{
		File createdDir = new File(filesCreatedDirectory);
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file){
				return !file.isDirectory();
			}
		};
		File[] filelist = createdDir.listFiles(filter);
		// Same rule as cleanArchiveDir, applied to the transfer dir.
		String path = this.transferDirectory + File.separator;
		int size = filelist.length;
		for(int i=0;i<size;i++){
			if (!FileUtilities.deleteFile(FileUtilities.getFile(path + filelist[i].getName())) && FileUtilities.getFile(path + filelist[i].getName()).exists())
			{
				throw new FileHandlerException("Did not delete file",null);
			}	
		}
	}
	
	/**
	 * Deletes in-progress files.
	 */
	private void cleanFilesCreatedDir()
	{
		File createdDir = new File(filesCreatedDirectory);
		//only accept compressed files
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file)
			{
				String ext = HodFileUtilities.getExtension(file.getName());				
				return (ext.equalsIgnoreCase(".zip") || ext.equalsIgnoreCase(".gz"));				
			}
		};
		File[] filelist = createdDir.listFiles(filter);
		String path = this.filesCreatedDirectory + File.separator;
		int size = filelist.length;
		for (int i=0;i < size;i++)
		{			
			String filename = getFilename(filelist[i].getName());		
			// A .ar file also counts here, so compressions that are in progress are kept for
			// checkCompressedFiles.
			if ( !controlFileExists(filename, ".trs")) //if no transfer control file, then the archive was not completed and the files can not be transferred
			{
				//Only delete files that can be regenerated.
				File[] filesToDelete = new File[2]; 	
				filesToDelete[0] = filelist[i]; //zip or gz file
				filesToDelete[1] = new File(path + filename + ".man");  // the manifest file that was built.
				FileUtilities.deleteFiles(filesToDelete,false);								
			}
		}
	}
	
	
	/**
	 * Pseudo: 
	 * if DB control file, then expecting to find Archive, and Transfer control files then complete moving both
	 * @throws FileHandlerException
	 */
	private void checkTransferControlFiles() throws FileHandlerException
	{
	 	File createdDir = new File(filesCreatedDirectory);
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file)
			{
				String ext = HodFileUtilities.getExtension(file.getName());
				return ext.equalsIgnoreCase(".trs");
			}
		};
		File[] transferControlFile = createdDir.listFiles(filter);
		String path = this.filesCreatedDirectory + File.separator;
		int size = transferControlFile.length;
		for (int i=0;i < size;i++)
		{					
			String filename = getFilename(transferControlFile[i].getName());
			// The .db file marks a set that is ready except for distribution. Only then are the
			// archive and transfer moves completed.
			File dbControlFile = new File(path + filename + ".db");   //distributed read control file
			if (dbControlFile.exists())
			{
				//all process, except distribution completed. Complete archive and transfer.
				completeArchiveMove(filename);
				completeTransferMove(filename);
				// The .db file is deleted only after both moves, so a crash before this line runs
				// this branch again on the next restart.
				dbControlFile.delete();	
			}
			else
			{				
				//rest process has not completed, delete all files except the database control file.
				File[] filesToDelete = new File[4]; 				
				// Without .db the whole set is discarded: its compressed file, its manifest and
				// its .trs.
				filesToDelete[0] = new File(path + filename + ".zip");
				filesToDelete[1] = new File(path + filename + ".gz");
				filesToDelete[2] = new File(path + filename + ".man");						
				filesToDelete[3] = new File(path + filename + ".trs");
				
				FileUtilities.deleteFiles(filesToDelete,false);
			}
		}
	}
	
	/**
	 * Completes archive compressions left in progress, found by their .ar control files.
	 * @throws FileHandlerException
	 */
	private void checkCompressedFiles() throws FileHandlerException
	{
	 	File directory = new File(filesCreatedDirectory);
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file)
			{
				String ext = HodFileUtilities.getExtension(file.getName());
				return ext.equalsIgnoreCase(".ar");  		//finds archive control files.
			}
		};
		File[] compressedFiles = directory.listFiles(filter);
		// These lists are reused for each .ar file and cleared before reuse.
		List<String> filesToMove = new ArrayList<String>();
		List<File> filesToDelete = new ArrayList<File>();
		String createdPath = filesCreatedDirectory + File.separator;
		String transferManifest = null;
		int size = compressedFiles.length;
		for (int i=0; i < size; i++)
		{
			transferManifest = "";
			String archiveManifest = getFilename(compressedFiles[i].getName());  //name of archive manifest matches compressed file
			File manifestFile = new File(createdPath + archiveManifest + ".man");  //Read file list from manifest
			if (manifestFile.exists())
			{					
				List<String> transferFiles = getManifestFileList(manifestFile);
				
				filesToMove.clear();
				filesToMove.add(archiveManifest + ".zip");
				filesToMove.add(archiveManifest + ".gz");
				filesToMove.add(archiveManifest + ".man");
				moveFilesToArchiveDir(filesToMove, false, true);	//move Archive files to archive dir + manifest
				
				//Transfer files manifest, move it to Transfer dir.
				filesToMove.clear(); 
				filesToDelete.clear();
				for (String file : transferFiles)
				{
					if (getExtension(file).equalsIgnoreCase(".man"))
					{						
						transferManifest = file;						
						break;
					}
				}
				// This is a reference comparison. It holds only while transferManifest still has
				// the literal "" assigned at the top of the loop.
				if (transferManifest == "")
				{					
					moveFilesToTransferDir(transferFiles, false);
				}
				else 												//only one manifest file in a transfer set
				{
					filesToMove.add(getFilename(transferManifest) + ".zip");
					filesToMove.add(getFilename(transferManifest) + ".gz");
					filesToMove.add(transferManifest);
					
					//delete transfer manifests and data files
					List<String> manifestList = getManifestFileList(new File(createdPath + transferManifest));
					for (String manifest : manifestList)
					{
						filesToDelete.add(new File(createdPath + manifest));
					}
					filesToDelete.add(new File(createdPath + getFilename(transferManifest) + ".trs"));
					
					moveFilesToTransferDir(filesToMove, false);
				}
			}								
			// The .ar file is deleted even when its manifest is missing, so a .ar with no manifest
			// is simply dropped.
			filesToDelete.add(new File(createdPath + archiveManifest + ".ar"));  //delete the archive control file
			FileUtilities.deleteFiles(listAsFileArray(filesToDelete),false);
		}			
	}
	
	/**
	 * Completes transfers for archive manifests already in the archive directory.
	 * @throws FileHandlerException
	 */
	private void checkArchivedManifests() throws FileHandlerException
	{
		File directory = new File(archiveDirectory);
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file)
			{
				String ext = HodFileUtilities.getExtension(file.getName());
				return ext.equalsIgnoreCase(".man");
			}
		};
		File[] manifests = directory.listFiles(filter);
		String createdPath = filesCreatedDirectory + File.separator;
		List<String> filesToMove = new ArrayList<String>();
		List<File> filesToDelete = new ArrayList<File>();
		List<String> files;
		String filename;
		
		int size = manifests.length;
		for (int i=0;i<size;i++)
		{
			filesToMove.clear();
			filesToDelete.clear();
			files = getManifestFileList(manifests[i]);
			for (String file : files)
			{
				// Entries before the first manifest entry are collected for the move. At the first
				// manifest entry the list is replaced by that manifest's .zip and .gz.
				if ( !getExtension(file).equalsIgnoreCase(".man")) //Assumes here only one transfer manifest file per archive manifest.
				{							
					filesToMove.add(file);
				}
				else
				{
					filename = getFilename(file);
					filesToMove.clear();
					filesToMove.add(filename + ".zip");
					filesToMove.add(filename + ".gz");
					// Every entry of this archive manifest, manifests included, is queued for
					// deletion from the created dir.
					List<String> tmp = new ArrayList<String>(files);
					for (Iterator<String> d = tmp.iterator(); d.hasNext();)
					{
						filesToDelete.add(new File(createdPath + d.next()));
					}
					filesToDelete.add(new File(createdPath + getFilename(file) + ".trs"));	
					break;
				}
			}	
			
			moveFilesToTransferDir(filesToMove, true);
			FileUtilities.deleteFiles(listAsFileArray(filesToDelete), false);
		}
	}

	/**
	 * To complete moving files to the transfer dir.
	 * @param baseFilename
	 */
	private void completeTransferMove(String baseFilename)
	{		
		List<String> filesToMove = new ArrayList<String>();
		filesToMove.add(baseFilename + ".zip");
		filesToMove.add(baseFilename + ".gz");
		moveFilesToTransferDir(filesToMove, true);
		
		// The .trs file is deleted after the move, so an interrupted move is still found by its
		// .trs.
		new File(filesCreatedDirectory + File.separator  + baseFilename + ".trs").delete();
	}
	
	/**
	 * To complete moving files to the archive.
	 * @param baseFilename
	 * @throws FileHandlerException
	 */
	private void completeArchiveMove(String baseFilename)throws FileHandlerException	{
		
		String compressedArchiveFile = getFilename(findCompressedArchive(filesCreatedDirectory, baseFilename));
		
		//Move files to archive dir
		String path = filesCreatedDirectory + File.separator;
		List<String> filesToMove = new ArrayList<String>();
		
		// null means no archive manifest lists this transfer manifest. In that case its listed
		// files and the manifest itself go to the archive instead.
		if (compressedArchiveFile == null) 
		{
			//NO ArchiveSet available to move to archive.
			//Only one transfer manifest file
			filesToMove = getManifestFileList(new File(path  + baseFilename + ".man"));
			filesToMove.add(baseFilename + ".man");
			moveFilesToArchiveDir(filesToMove, true, false);
		}
		else
		{
			filesToMove.add(compressedArchiveFile + ".zip");
			filesToMove.add(compressedArchiveFile + ".gz");
			filesToMove.add(compressedArchiveFile + ".man");
			moveFilesToArchiveDir(filesToMove, false, true);
			// The archive set now holds the data, so the transfer manifest left in the created dir
			// is removed.
			new File(path  + baseFilename + ".man").delete();
		}
		
		//Must do these last
		new File(path + compressedArchiveFile + ".ar").delete(); 
	}

	
	/**
	 * Returns filename of an archive that this transfer manifest was a part of.
	 * @param startDirectory
	 * @param baseFilename
	 * @throws FileHandlerException
	 */
	private String findCompressedArchive(String startDirectory, String baseFilename) throws FileHandlerException
	{		
		String compressedArchive = null;
		File directory = new File(startDirectory);
		
		//All archive manifest files
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file)
			{
				String ext = HodFileUtilities.getExtension(file.getName());
				return ext.equalsIgnoreCase(".man");
			}
		};
		
		File[] manifestFiles = directory.listFiles(filter);
		String manifestFile = baseFilename + ".man";
		List<String> manifestFileList;
		int size = manifestFiles.length;
		// The first manifest that lists baseFilename.man wins. Later matches are ignored.
		for (int i=0; i < size && compressedArchive == null; i++)  // Finds compressedArchiveFile that houses the manifest
		{			
			manifestFileList = getManifestFileList(manifestFiles[i]);
			if (manifestFileList.contains(manifestFile))
			{				
				compressedArchive = getFilename(manifestFiles[i].getName());
			}
		}			
		// Recurses at most once, because the second call starts in the archive dir. Returns the
		// base name of the archive manifest, or null.
		if ((compressedArchive == null) && startDirectory.equals(filesCreatedDirectory)) // Not found in created dir, search the archive dir
		{
			return findCompressedArchive(archiveDirectory, baseFilename);			
		}		
		else
		{
			return compressedArchive;
		}
	}
	
	/**
	 * Checks that the control file of the given type, or an archive control file, exists
	 * @param filename
	 * @param type
	 * @return
	 */
	private boolean controlFileExists(String filename, String type)  {
		
		// A .ar file counts as a match for any requested type.
		boolean exists = new File(filesCreatedDirectory + File.separator + filename + type).exists();
		if (!exists)
		{
			exists = new File(filesCreatedDirectory + File.separator + filename + ".ar").exists();
		}
		return exists;		
	}	
	
	/**
	 * To determine if the directory contains any files.
	 * @param directory
	 * @return
	 */
	private boolean filesExists(String directory)
	{		
		File dir = new File(directory);
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file)
			{
				// Only plain files count. A created dir that holds only subdirectories is treated
				// as empty.
				return !file.isDirectory();
			}
		};
		File[] files = dir.listFiles(filter);
		return (files.length > 0);
	}

	
}
