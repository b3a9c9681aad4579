/*
 * A FileFilter that accepts every file except those whose last extension is .zip in any letter
 * case, so names without a dot are accepted too.
 */
package uk.gov.ralvavo.chris.utils.fileUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * Rejects files with a .zip extension.
 */
public class ZipFilter implements FileFilter {
  public boolean accept(File file) {
    final String ZIP_EXTENSION = ".zip";
    final String FULL_STOP = ".";

    String filename = file.getName();
    int dot = filename.lastIndexOf(FULL_STOP);
    if (dot < 0) {
      return true;
    }
    // Only the text from the last dot counts, so "data.zip.gz" yields ".gz" and is accepted.
    String ext = filename.substring(dot);

    if (ext.equalsIgnoreCase(ZIP_EXTENSION) ) {
      return false;
    } else {
      return true;
    }
  }
}
