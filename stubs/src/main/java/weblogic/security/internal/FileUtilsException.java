package weblogic.security.internal;

/**
 * Stand-in for the application server's FileUtilsException, which cannot be had here: the
 * unchecked exception FileUtilities throws when a file cannot be opened for reading or writing.
 */
public class FileUtilsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FileUtilsException(String message, Throwable cause) {
        super(message, cause);
    }
}
