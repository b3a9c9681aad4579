package uk.gov.ralvavo.chris.utils.fileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HOD File Utilities Class
 */
public class HodFileUtilities
{
    public static final String ERROR_FILE_SUFFIX = ".msg";
    public static final String CLOB_FILE_SUFFIX = ".clb";
    public static final String KEY_FILE_SUFFIX = ".key";
    public static final String ZIP_FILE_SUFFIX = ".zip";
    public static final String GZIP_FILE_SUFFIX = ".gz";
    public static final String MANIFEST_FILE_SUFFIX = ".man";
    public static final String ENCODING = "UTF-8";

    //control files
    protected static final String TRANSFER_CONTROL = ".trs";
    protected static final String ARCHIVE_CONTROL = ".ar";
    protected static final String DATABASE_CONTROL = ".db";

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private long lastZipTime;

    private String messageType;

    protected String rootDirectory;
    protected String filesCreatedDirectory;
    protected String transferDirectory;
    protected String archiveDirectory;
    protected String tempDirectory;
    protected String workingDirectory;
    private String fileCompressionType;
    private String archiveFileCompressionType;
    private long maxUncompressedArchiveFileSize;

    /**
     * messageType and both compression types must be non-null, since they are compared with
     * equalsIgnoreCase. An archive size of 0 or less puts all archived files into one archive.
     */
    public HodFileUtilities(String messageType, String rootDir, String createDir, String transDir, String archDir,
                            String tempDir, String workDir, String compressionType, String archiveCompressionType, long maxUncompressedArchiveFileSize)
    {
        this.messageType = messageType;
        rootDirectory = rootDir;
        filesCreatedDirectory = createDir;
        transferDirectory = transDir;
        archiveDirectory = archDir;
        tempDirectory = tempDir;
        workingDirectory = workDir;
        archiveFileCompressionType = archiveCompressionType;
        this.maxUncompressedArchiveFileSize = maxUncompressedArchiveFileSize;
        fileCompressionType = compressionType;
    }

    /**
     * For each key, the name itself is deleted as given rather than joined to directory, followed
     * by its .clb, .key, .msg, .zip and .gz companions in directory. Map values are ignored.
     */
    public static void deleteFiles(Map filenames, String directory)
    {
        String path = directory + File.separator;
        String filename;
        for (Iterator i = filenames.keySet().iterator(); i.hasNext();)
        {
            filename = (String) i.next();
            FileUtilities.deleteFile(FileUtilities.getFile(filename));
            FileUtilities.deleteFile(FileUtilities.getFile(path + filename + CLOB_FILE_SUFFIX));
            FileUtilities.deleteFile(FileUtilities.getFile(path + filename + KEY_FILE_SUFFIX));
            FileUtilities.deleteFile(FileUtilities.getFile(path + filename + ERROR_FILE_SUFFIX));
            FileUtilities.deleteFile(FileUtilities.getFile(path + filename + ZIP_FILE_SUFFIX));
            FileUtilities.deleteFile(FileUtilities.getFile(path + filename + GZIP_FILE_SUFFIX));
        }
    }

    //returns a list of the file names held in the specified manifest file
    public static List<String> getManifestFileList(File manifestFile) throws FileHandlerException
    {
        BufferedReader reader;
        String filename;

        try
        {
            ArrayList<String> manifestFilelist = new ArrayList<String>();

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(manifestFile), ENCODING));
            filename = reader.readLine();
            while (filename != null)
            {
                manifestFilelist.add(filename);

                filename = reader.readLine();
            }
            reader.close();

            return manifestFilelist;
        }
        catch (FileNotFoundException e)
        {
            throw new FileHandlerException("File " + manifestFile.getName() + " not found", e);
        }
        catch (IOException e)
        {
            throw new FileHandlerException("Error processing file " + manifestFile.getName(), e);
        }
    }

    /**
     * Returns null if the transfer directory does not exist or cannot be read.
     */
    public File[] getTransferFileList()
    {
        File dir = new File(transferDirectory);
        FileFilter dirFilter = new FileFilter()
        {
            public boolean accept(File f)
            {
                return !f.isDirectory();
            }
        };
        return dir.listFiles(dirFilter);
    }

    /**
     * Maps each compressed file name marked by a .trs control file to the unique base names listed
     * in its manifest. The files-created directory must exist, since listFiles returns null
     * otherwise.
     */
    public Map<String, List<String>> getDBUpdateFilenames() throws FileHandlerException
    {
        Map<String, List<String>> returnMap = new HashMap<String, List<String>>();
        File[] files;

        File dir = new File(filesCreatedDirectory);
        FileFilter dirFilter = new FileFilter()
        {
            public boolean accept(File f)
            {
                String ext = getExtension(f.getName());
                return ext.equalsIgnoreCase(TRANSFER_CONTROL);
            }
        };

        files = dir.listFiles(dirFilter);

        String path = filesCreatedDirectory + File.separator;
        String zipname;
        int size = files.length;

        for (int i = 0; i < size; i++)
        {
            zipname = getFilename(files[i].getName());

            returnMap.put(zipname + getCompressedFileSuffix(fileCompressionType),
                    getUniqueNames(getManifestFileList(new File(path + zipname + MANIFEST_FILE_SUFFIX))));
        }

        return returnMap;
    }

    /**
     * Strips the last extension from each name and keeps the first occurrence of each base name,
     * in input order. For example, a.xml, a.key, b.xml gives a, b.
     */
    public List<String> getUniqueNames(List<String> fileList)
    {
        List<String> uniqueList = new ArrayList<String>();
        String filename;

        for (Iterator<String> it = fileList.iterator(); it.hasNext();)
        {
            filename = getFilename(it.next());
            if (!uniqueList.contains(filename))
            {
                uniqueList.add(filename);
            }
        }

        return uniqueList;
    }

    /**
     * Return all files found in the filesCreated directory, excluding directories and
     * compressed files (zip or gzip).
     * @return the array of files to be processed
     */
    public File[] getFilesToPrepareForTransfer()
    {
        File dir = new File(filesCreatedDirectory);
        FileFilter dirFilter = new FileFilter()
        {
            public boolean accept(File f)
            {
                if (!f.isDirectory())
                {
                    // Compressed files are created in this same directory, so excluding them keeps
                    // the outputs of earlier runs from being compressed again.
                    String ext = getExtension(f.getName());
                    return !(ext.equalsIgnoreCase(ZIP_FILE_SUFFIX) || ext.equalsIgnoreCase(GZIP_FILE_SUFFIX));
                }
                else
                {
                    return false;
                }
            }
        };

        return dir.listFiles(dirFilter);

    }

    /**
     * Return the compressed file suffix of the file suffix to be used for transfer to the HOD.
     * @param compressionType the type of compression reqd e.g. gzip or zip
     * @return the necessary file suffix e.g. or .gz or .zip
     */
    private String getCompressedFileSuffix(String compressionType)
    {
        // Stays null for any type other than zip or gzip, and callers treat null as no
        // compression.
        String fileSuffix = null;

        if (compressionType.equalsIgnoreCase("zip"))
        {
            fileSuffix = ZIP_FILE_SUFFIX;
        }
        else if (compressionType.equalsIgnoreCase("gzip"))
        {
            fileSuffix = GZIP_FILE_SUFFIX;
        }

        return fileSuffix;
    }

    /**
     * Without checkForSource, a move is attempted for every name whether or not the source exists.
     * With it, missing sources are skipped silently.
     */
    public static void moveFiles(String sourceLoc, String targetLoc, List filenames, boolean checkForSource)
    {
        String filename;
        String sourcePath = sourceLoc + File.separator;
        String targetPath = targetLoc + File.separator;
        boolean move = true;

        for (Iterator it = filenames.iterator(); it.hasNext();)
        {
            filename = (String) it.next();

            File source = new File(sourcePath + filename);

            if (checkForSource)
            {
                move = source.exists();
            }

            if (move)
            {
                FileUtilities.moveFile(source, new File(targetPath + filename));
            }
        }
    }

    public static void copyFiles(String sourceLoc, String targetLoc, List files, boolean checkForSource) throws FileHandlerException
    {
        String filename;
        String sourcePath = sourceLoc + File.separator;
        String targetPath = targetLoc + File.separator;
        boolean copy = true;

        for (Iterator it = files.iterator(); it.hasNext();)
        {
            filename = (String) it.next();

            File source = new File(sourcePath + filename);

            if (checkForSource)
            {
                copy = source.exists();
            }

            if (copy)
            {
                FileUtilities.copyFile(source, new File(targetPath + filename));
            }
        }
    }

    public void moveFilesToFilesCreatedDir(List filenames)
    {
        moveFiles(workingDirectory, filesCreatedDirectory, filenames, false);
    }

    public void moveFilesToFilesCreatedDir(List filenames, boolean checkForSource)
    {
        moveFiles(workingDirectory, filesCreatedDirectory, filenames, checkForSource);
    }

    protected void moveFilesToTransferDir(List<String> filenames, boolean checkForSource)
    {
        moveFiles(filesCreatedDirectory, transferDirectory, filenames, checkForSource);
    }

    private void copyFilesToArchiveDir(List filenames, boolean checkForSource) throws FileHandlerException
    {
        copyFiles(filesCreatedDirectory, archiveDirectory, filenames, checkForSource);
    }

    protected void moveFilesToArchiveDir(List<String> filenames, boolean tryCompression, boolean checkForSource) throws FileHandlerException
    {
        if (tryCompression)
        {
            // As a side effect, archive control names are added to filenames. The returned list
            // names the archives and their manifests, or is a copy of the inputs when no archive
            // compression applies.
            List filesToMove = compressFilesToArchive(filenames);
            moveFiles(filesCreatedDirectory, archiveDirectory, filesToMove, checkForSource);
            // With compression, the originals and the archive control files are deleted once the
            // archives are moved. Without an archive compression type, compressFilesToArchive
            // cleared the list, so nothing is deleted here.
            FileUtilities.deleteFiles(listAsFileArray(filesCreatedDirectory, filenames), false);
        }
        else
        {
            moveFiles(filesCreatedDirectory, archiveDirectory, filenames, checkForSource);
        }
    }

    public void prepareFilesForTransfer(long maxUncompressedFileSize) throws FileHandlerException
    {
        File[] files = getFilesToPrepareForTransfer();

        files = FileUtilities.sortByDate(files);

        if (files.length > 0)
        {
            // The type is matched case-insensitively, and any value other than zip or gzip leaves
            // the files uncompressed. An empty directory does nothing.
            if (fileCompressionType.equalsIgnoreCase("zip"))
            {
                doZip(files, maxUncompressedFileSize);
            }
            else if (fileCompressionType.equalsIgnoreCase("gzip"))
            {
                doGZip(files);
            }
            else //just move
            {
                doUncompressed(files);
            }
        }
    }

    /**
     * Compress the set of supplied files according to the specified maximum uncompressed file size.
     * If maxUncompressedSize is 0 or less then all files are compressed into a single zip file
     * regardless of the length. If greater than zero then the file processing is driven by this size
     * with a compressed file being created each time the total file size would be exceeded.
     * Each zip file created is marked for transfer.
     *
     * @param files the files to be processed
     * @param maxUncompressedSize the maximum uncompressed file size to compress allowed
     * @throws FileHandlerException
     */
    public void doZip(File[] files, long maxUncompressedSize) throws FileHandlerException
    {
        File[] filesToCompress;
        String zipname;
        File manifest;
        int filePtr = 0;

        filesToCompress = getFilesBySize(files, maxUncompressedSize, filePtr);

        while (filesToCompress.length > 0)
        {
            zipname = generateZipFilename();
            zipname = filesCreatedDirectory + File.separator + zipname + ZIP_FILE_SUFFIX;

            manifest = compressFilesZip(zipname, filesToCompress);

            //mark for transfer
            createControlFile(getFilename(manifest.getName()), TRANSFER_CONTROL);

            // getFilesBySize ignores filePtr when the size is 0 or less. Without this break, the
            // same full array would be zipped again on every pass and the loop would never end.
            if (maxUncompressedSize > 0)
            {
                filePtr += filesToCompress.length;

                filesToCompress = getFilesBySize(files, maxUncompressedSize, filePtr);
            }
            else
            {
                break;
            }
        }
    }

    /**
     * This method assumes that all files are to be zipped!
     * @param files
     * @param fileName
     * @throws FileHandlerException
     */

    public void doZip(File[] files, String fileName) throws FileHandlerException
    {
        String zipname = filesCreatedDirectory + File.separator + fileName + ZIP_FILE_SUFFIX;

        File manifest = compressFilesZip(zipname, files);

        //mark for transfer
        createControlFile(getFilename(manifest.getName()), TRANSFER_CONTROL);
    }

    /**
     * The files are compressed 1 to 1 using GZIP compression and marked for transfer
     * @param files
     * @throws FileHandlerException
     */
    public void doGZip(File[] files) throws FileHandlerException
    {
        String zipname;
        File manifest;

        String path = filesCreatedDirectory + File.separator;
        int size = files.length;

        for (int i = 0; i < size; i++)
        {
            zipname = getFilename(files[i].getName());

            zipname = path + zipname + GZIP_FILE_SUFFIX;

            manifest = compressFilesGZip(zipname, files[i]);

            //mark for transfer
            createControlFile(getFilename(manifest.getName()), TRANSFER_CONTROL);
        }
    }

    public void postDatabaseUpdate(String filename) throws FileHandlerException
    {
        File controlFile;
        File manifest;
        String path = filesCreatedDirectory + File.separator;

        // filename is the base name without a suffix. Its .trs file must exist, so only sets
        // marked for transfer are processed, and the .db control file is created before any file
        // is moved.
        controlFile = new File(path + filename + TRANSFER_CONTROL);
        if (!controlFile.exists())
        {
            throw new FileHandlerException("Cannot locate control file " + controlFile.getPath(), null);
        }

        //create db control file
        createControlFile(filename, DATABASE_CONTROL);

        //move the manifest and the files it lists to the archive directory
        manifest = new File(path + filename + MANIFEST_FILE_SUFFIX);
        List<String> filesToMove = getManifestFileList(manifest);
        filesToMove.add(manifest.getName()); //move manifest
        moveFilesToArchiveDir(filesToMove, true, false); //compress if possible
        //move the zip file to transfer dir and remove the control file
        filesToMove.clear();
        // The suffix comes from the current fileCompressionType, which must match the type used
        // when the set was compressed.
        filesToMove.add(filename + getCompressedFileSuffix(fileCompressionType)); //move zip file
        moveFilesToTransferDir(filesToMove, false);
        // The control files are removed only after the compressed file reaches the transfer
        // directory, so a failure at an earlier step leaves the .trs file for getDBUpdateFilenames
        // to find again.
        controlFile.delete(); //remove control file
        new File(path + filename + DATABASE_CONTROL).delete();
    }

    public void doUncompressed(File[] files) throws FileHandlerException
    {
        List<String> filenames = getFileListAsNames(Arrays.asList(files));

        String fileSuffix = getCompressedFileSuffix(archiveFileCompressionType);

        if (fileSuffix != null)
        {
            List<String> localFilenames = new ArrayList<String>(filenames);
            List filesToMove = compressFilesToArchive(localFilenames);
            moveFiles(filesCreatedDirectory, archiveDirectory, filesToMove, false);
            // compressFilesToArchive appended archive control names to localFilenames, so removing
            // the originals leaves only those names, and all of them are deleted here.
            // The originals are left in place because they are moved to the transfer directory
            // below.
            localFilenames.removeAll(filenames);
            FileUtilities.deleteFiles(listAsFileArray(filesCreatedDirectory, localFilenames), false);
        }
        else
        {
            // The files are copied rather than moved because the same files are moved to the
            // transfer directory afterwards. Missing sources are skipped.
            copyFilesToArchiveDir(filenames, true);
        }
        moveFilesToTransferDir(filenames, false);
    }

    /**
     * Checks the value of the archiveFileCompressionType variable to determine which, if any,
     * compression method should be applied to the specified file list. If no compression is to
     * be applied then a copy of the file list is returned and the specified list is cleared.
     * Otherwise, the specified files are compressed and the names of the compressed files and their
     * manifests are returned, while the archive control file names are added to the specified list.
     * The field maxUncompressedArchiveFileSize determines if 1-to-1 or 1-to-many compression is required.
     *
     * @param filenames
     * @return the resultant file list
     * @throws FileHandlerException
     */
    private List compressFilesToArchive(List<String> filenames) throws FileHandlerException
    {
        List<String> returnFileList;
        File[] compressFiles;
        String zipname;

        String fileSuffix = getCompressedFileSuffix(archiveFileCompressionType);

        if (fileSuffix != null)
        {
            returnFileList = new ArrayList<String>();

            int filePtr = 0;
            File manifest;
            File[] filesToCompress;
            String zipfile;
            String controlFilename;

            compressFiles = listAsFileArray(filesCreatedDirectory, filenames);

            filesToCompress = getFilesBySize(compressFiles, maxUncompressedArchiveFileSize, filePtr);

            while (filesToCompress.length > 0)
            {
                zipname = generateZipFilename() + fileSuffix;
                zipfile = filesCreatedDirectory + File.separator + zipname;

                manifest = compressFilesZip(zipfile, filesToCompress);

                //mark for archive
                controlFilename = getFilename(manifest.getName());
                createControlFile(controlFilename, ARCHIVE_CONTROL);

                // Each archive control file name is added to the caller's list, so a later delete
                // of that list also removes these control files. Callers must therefore pass a
                // mutable list.
                filenames.add(controlFilename + ARCHIVE_CONTROL);
                returnFileList.add(zipname);
                returnFileList.add(manifest.getName());

                // With no size limit, every call returns the whole array, so one archive has to
                // end the loop.
                if (maxUncompressedArchiveFileSize > 0)
                {
                    filePtr += filesToCompress.length; //update file pointer
                    filesToCompress = getFilesBySize(compressFiles, maxUncompressedArchiveFileSize, filePtr);
                }
                else
                {
                    break;
                }

            }
        }
        else
        {
            returnFileList = new ArrayList<String>(filenames);
            filenames.clear();
        }

        return returnFileList;
    }

    /**
     * @return a list of file names with excluded file type removed
     */
    public List excludeFileTypes(List<String> filterList, List<String> excludes, List<String> removedList)
    {
        // Entries in excludes must include the dot and are matched case-sensitively. Excluded
        // names are appended to the caller's removedList, and names without an extension are
        // always kept.
        List<String> returnList = new ArrayList<String>();
        String filename;
        int index;
        String ext;

        int size = filterList.size();

        for (int i = 0; i < size; i++)
        {
            filename = filterList.get(i);

            index = filename.lastIndexOf(".");

            if (index > 0)
            {
                ext = filename.substring(index);
                if (excludes.contains(ext))
                {
                    removedList.add(filename);
                }
                else
                {
                    returnList.add(filename);
                }
            }
            else
            {
                returnList.add(filename);
            }
        }

        return returnList;
    }

    /**
     * Returns a batch of consecutive files, starting at startIndex, whose lengths sum to at most
     * maxSize, or the file at startIndex alone when it is larger than maxSize. When maxSize is 0
     * or less, the whole input array is returned unchanged and startIndex is ignored, so callers
     * must stop after one batch in that case.
     */
    public File[] getFilesBySize(File[] files, long maxSize, int startIndex)
    {
        long fileSize = 0;
        ArrayList<File> returnList = new ArrayList<File>();

        if (maxSize > 0)
        {
            int arraySize = files.length;
            // The loop stops as soon as the running total reaches maxSize. A file that would push
            // the total over it is left out and ends the batch. With maxSize 100 and lengths 40,
            // 50, 30 from index 0, the result holds the first two files (total 90), and the next
            // call from index 2 returns the 30-byte file. A file larger than maxSize on its own
            // makes a batch by itself, so only a startIndex past the end yields an empty array,
            // which ends the caller's loop.
            for (int i = startIndex; (i < arraySize) && (fileSize < maxSize); i++)
            {
                fileSize += files[i].length();
                if (fileSize <= maxSize || returnList.isEmpty())
                {
                    returnList.add(files[i]);
                }
            }


            return listAsFileArray(returnList);
        }
        else
        {
            return files;
        }
    }



    private static List<String> getFileListAsNames(List<File> files)
    {
        ArrayList<String> names = new ArrayList<String>();

        for (Iterator<File> it = files.iterator(); it.hasNext();)
        {
            names.add(it.next().getName());
        }

        return names;
    }

    public static File[] listAsFileArray(List<File> list)
    {
        return list.toArray(new File[list.size()]);
    }

    public static File[] listAsFileArray(String directory, List filelist)
    {
        File[] returnArray = new File[filelist.size()];

        int size = filelist.size();

        for (int i = 0; i < size; i++)
        {
            returnArray[i] = new File(directory + File.separator + (String) filelist.get(i));
        }

        return returnArray;
    }

    /**
     * Names carry a millisecond timestamp. Each call takes a later millisecond than the one
     * before it on this instance, so calls within the same millisecond still give different
     * names. SimpleDateFormat is not thread-safe, so an instance of this class must not be shared
     * across threads.
     */
    private String generateZipFilename()
    {
        lastZipTime = Math.max(System.currentTimeMillis(), lastZipTime + 1);
        if (messageType.equalsIgnoreCase("CA_ARC"))
        {
            return "FBI" + sdf.format(new Date(lastZipTime));
        }
        else if (messageType.equalsIgnoreCase("EFILE_P38A"))
        {
            return "EFILE_P38" + sdf.format(new Date(lastZipTime));
        }
        else
        {
            return messageType + sdf.format(new Date(lastZipTime));
        }
    }

    /**
     * Returns null and creates nothing when filelist is empty. The manifest is written beside the
     * zip with the same base name, and the zip takes the first file's modification time.
     */
    public static File compressFilesZip(String zipname, File[] filelist) throws FileHandlerException
    {
        String manifest = null;
        File zipfile = new File(zipname);
        File manifestFile = null;

        if (filelist.length > 0)
        {
            long timestamp = filelist[0].lastModified();
            try
            {
                ZipUtilities.createZipFile(zipfile, filelist);

                manifest = getFilename(zipname) + MANIFEST_FILE_SUFFIX;

                zipfile.setLastModified(timestamp);

                manifestFile = createManifest(manifest, filelist);
            }
            catch (RuntimeException e)
            {
                // On a runtime failure, the partial zip and any manifest are deleted before the
                // exception is rethrown.
                if (manifest != null)
                {
                    FileUtilities.deleteFile(FileUtilities.getFile(manifest));
                }
                FileUtilities.deleteFile(FileUtilities.getFile(zipfile.getAbsolutePath()));
                throw e;
            }
        }

        return manifestFile;
    }

    /**
     * Creates a GZIP file for the file specified.
     *
     * @param gzipname
     * @param file
     * @return the manifest file
     * @throws FileHandlerException
     */
    public static File compressFilesGZip(String gzipname, File file) throws FileHandlerException
    {
        String manifest = null;
        File gzipfile = null;
        File manifestFile = null;

        try
        {
            ZipUtilities.createGZipFile(file, new File(gzipname));
            gzipfile = new File(gzipname);
            gzipfile.setLastModified(file.lastModified());

            manifest = getFilename(gzipname) + MANIFEST_FILE_SUFFIX;

            manifestFile = createManifest(manifest, new File[]{file});

        }
        catch (RuntimeException e)
        {
            if (manifest != null)
            {
                FileUtilities.deleteFile(FileUtilities.getFile(manifest));
            }

            if (gzipfile != null)
            {
                FileUtilities.deleteFile(FileUtilities.getFile(gzipfile.getAbsolutePath()));
            }

            throw e;
        }

        return manifestFile;
    }

    private static File createManifest(String filename, File[] list) throws FileHandlerException
    {
        FileUtil manifest = new FileUtil(filename, ENCODING);

        int size = list.length;

        for (int i = 0; i < size; i++)
        {
            manifest.writeLine(list[i].getName());
        }

        manifest.closeFile();

        return new File(filename);
    }

    /**
     * Create empty control file in the filesCreated directory using passed args e.g. if filename =
     * prodOrder001 and type is ".trs" a control file prodOrder001.trs will be created.
     *
     * @param filename
     * @param type
     * @throws FileHandlerException
     */
    private void createControlFile(String filename, String type) throws FileHandlerException
    {
        FileUtil controlFile = new FileUtil(filesCreatedDirectory + File.separator + filename + type, ENCODING);
        controlFile.closeFile();
    }

    /**
     * Strips only the last extension, so x.tar.gz gives x.tar. A name whose only dot is the first
     * character, such as .trs, is returned unchanged, and null gives null.
     */
    protected static String getFilename(String file)
    {
        String filename = null;
        int index;

        if (file != null)
        {
            index = file.lastIndexOf(".");
            if (index > 0)
            {
                filename = file.substring(0, index);
            }
            else
            {
                filename = file;
            }
        }

        return filename;
    }

    /**
     * Returns the extension including its dot. It returns an empty string when there is no
     * extension or the only dot is the first character, and null for null input.
     */
    protected static String getExtension(String file)
    {
        String ext = null;
        int index;

        if (file != null)
        {
            index = file.lastIndexOf(".");

            if (index > 0)
            {
                ext = file.substring(index);
            }
            else
            {
                ext = "";
            }
        }

        return ext;
    }

    protected void ensureExists(String directory, boolean recreate)
    {
        File file = new File(directory);

        if (file.exists())
        {
            if (recreate)
            {
                // Recreating removes everything under the directory first.
                FileUtilities.deleteTree(file, true);
                file.mkdirs();
            }
        }
        else
        {
            file.mkdirs();
        }
    }

}
