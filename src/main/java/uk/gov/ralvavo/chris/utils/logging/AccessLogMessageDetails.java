/*
 * Collects one message's access details for a single log line. Technology, source, receipt address
 * and server name are fixed at construction; status starts at "200" and markAsFailed or
 * markAsRetry change it. getDetails adds the time elapsed since construction, so call it once
 * processing ends.
 */
package uk.gov.ralvavo.chris.utils.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 *
 *	All details necessary to log
 */
public class AccessLogMessageDetails {

	/**
	 * Reused by getDetails, which resets it to the creation time before formatting;
	 * SimpleDateFormat is not thread-safe, so share no instance across threads.
	 */
	private final Date date = new Date();
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private final String messagingTechnology;
	private final String messageSourceName;
	private final String messageReceiptAddress;
	private final String messageProcessingServerName;
	private final long creationTimestamp=System.currentTimeMillis();
	private String  status = "200";

	/**
	 *
	 * @param messagingTechnologyName				tech type
	 * @param messageSourceName						sending app
	 * @param messageReceiptAddress					receiving queue, endpoint
	 */
	public AccessLogMessageDetails(String messagingTechnologyName,String messageSourceName,String messageReceiptAddress) {
		this.messagingTechnology=messagingTechnologyName;
		this.messageSourceName=messageSourceName;
		this.messageReceiptAddress=messageReceiptAddress;
		// A blank or unset "name" property falls back to "Unknown_" plus user.name.
		if (StringUtils.isNotBlank(System.getProperty("name"))) {
			this.messageProcessingServerName=System.getProperty("name");
		} else {
			this.messageProcessingServerName="Unknown_"+System.getProperty("user.name");
		}
	}

	public String getMessagingTechnology() {
		return messagingTechnology;
	}
	public String getMessageReceiptAddress() {
		return messageReceiptAddress;
	}

	public void markAsFailed() {
		this.status="500";
	}

	public void markAsRetry() {
		this.status="503";
	}

	/** Returns the duration taken between the creation of this log object and now - eg 4.222 seconds**/
	private String getDuration() {
		long duration=System.currentTimeMillis()-creationTimestamp;
		// Seconds, then milliseconds padded to three digits: 4222 ms gives "4.222", 50 ms gives
		// "0.050".
		return String.format("%01d.%03d",(duration/1000),(duration%1000));
	}

	public String getDetails() {
		date.setTime(creationTimestamp);
		return messageSourceName+
			"|"+messageReceiptAddress+"|"+messageProcessingServerName+
			" "+status+" "+getDuration()+"*"+
			formatter.format(date);
	}

}
