/*
 * Hands a local file to the TransferManager library for delivery to another system. Callers set
 * the transfer settings through the setters, then call transferFile. It logs every setting and
 * passes them with the file's absolute path in one irTransferFile call. Settings stay on the
 * instance, so one postie can send several files with the same settings.
 */
package uk.gov.ralvavo.chris.utils.posties.utm;

import ir.middleware.TransferManager.TransferManager;

import java.io.File;

import uk.gov.ralvavo.chris.ChRISLogger;
import uk.gov.ralvavo.chris.utils.posties.PostieException;

public class UTMPostie {
  /**
   * Every setting is a plain string passed through unchanged, and any setting left unset goes to
   * irTransferFile as null.
   */
  private String sendingApplication;
  private String receivingSystem;
  private String receivingTarget;
  private String targetFile;
  private String transferType;
  private String actionOnTransfer;
  private String priority;
  private String directDataIndicator;
  private String trackingRequired;
  private String postTransferHook;
  private String postCompletionHook;
  private String retainFile;
  private String tapeTransfer;

  public void transferFile(File transferee) {
    // transferee must not be null: its path is read here, before the try, so a null raises
    // NullPointerException rather than PostieException.
    ChRISLogger.info("Sending " + transferee.getAbsolutePath() + " through transfer manager with the following settings:" + "\nSending Application: " + sendingApplication + "\nReceiving System: " + receivingSystem
              + "\nReceiving Target: " + receivingTarget + "\nTarget File: " + targetFile
              + "\nTransfer Type: " + transferType + "\nAction on Transfer: " + actionOnTransfer + "\nPriority: " + priority 
              + "\nDirect Date Indicator: " + directDataIndicator + "\nTracking required: " +trackingRequired + "\nPost Transfer Hook: " + postTransferHook + "\nPost Completion Hook: " + postCompletionHook
              + "\nRetain file: " + retainFile + "\nTape Transfer: " + tapeTransfer);    
    
    try {
     // The argument order must match irTransferFile's parameters. It is the sending application,
     // then the source path, then the remaining settings in field declaration order.
     TransferManager.irTransferFile(sendingApplication, transferee.getAbsolutePath(), receivingSystem,
    		receivingTarget, targetFile, transferType, actionOnTransfer, priority,
    		directDataIndicator, trackingRequired, postTransferHook, postCompletionHook,
                retainFile, tapeTransfer);
  } catch (Exception e) {
      // Any exception from the library, checked or not, is wrapped in a PostieException that names
      // the file and keeps the original cause.
      ChRISLogger.info("UTMPostie - Call to Transfer Manager failed");
	  throw new PostieException("Unable to deliver the file " + transferee.getName() + " to Unix Transfer Manager", e);	
    }
  }

  public void setActionOnTransfer(String actionOnTransfer) {
    this.actionOnTransfer = actionOnTransfer;
  }

  public void setDirectDataIndicator(String directDataIndicator) {
    this.directDataIndicator = directDataIndicator;
  }

  public void setPostCompletionHook(String postCompletionHook) {
    this.postCompletionHook = postCompletionHook;
  }

  public void setPostTransferHook(String postTransferHook) {
    this.postTransferHook = postTransferHook;
  }

  public void setPriority(String priority) {
    this.priority = priority;
  }

  public void setReceivingSystem(String receivingSystem) {
    this.receivingSystem = receivingSystem;
  }

  public void setReceivingTarget(String receivingTarget) {
    this.receivingTarget = receivingTarget;
  }

  public void setRetainFile(String retainFile) {
    this.retainFile = retainFile;
  }

  public void setSendingApplication(String sendingApplication) {
    this.sendingApplication = sendingApplication;
  }

  public void setTapeTransfer(String tapeTransfer) {
    this.tapeTransfer = tapeTransfer;
  }

  public void setTrackingRequired(String trackingRequired) {
    this.trackingRequired = trackingRequired;
  }

  public void setTransferType(String transferType) {
    this.transferType = transferType;
  }

  /**
   * targetFile is the only setting that can be read back.
   */
  public String getTargetFile() {
    return targetFile;  
  }

  public void setTargetFile(String targetFile) {
    this.targetFile = targetFile;  
  }  
}
