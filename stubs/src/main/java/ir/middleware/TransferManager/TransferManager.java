package ir.middleware.TransferManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the middleware's Unix transfer manager, which cannot be had here. It moves the file
 * locally: the source is copied to targetFile in the directory receivingSystem/receivingTarget
 * beneath the root directory named by the system property {@value #ROOT_PROPERTY}, then removed
 * unless retainFile is Y. The other settings are accepted and not acted on.
 */
public class TransferManager {

    /** System property naming the root directory of the receiving systems. */
    public static final String ROOT_PROPERTY = "transfermanager.root";

    public static void irTransferFile(String sendingApplication, String sourceFile, String receivingSystem,
            String receivingTarget, String targetFile, String transferType, String actionOnTransfer,
            String priority, String directDataIndicator, String trackingRequired, String postTransferHook,
            String postCompletionHook, String retainFile, String tapeTransfer) throws IOException {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root == null) {
            throw new IOException("System property " + ROOT_PROPERTY + " is not set");
        }
        File source = new File(sourceFile);
        File directory = new File(new File(root, receivingSystem), receivingTarget);
        Files.createDirectories(directory.toPath());
        Files.copy(source.toPath(), new File(directory, targetFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (!"Y".equalsIgnoreCase(retainFile)) {
            Files.delete(source.toPath());
        }
    }
}
