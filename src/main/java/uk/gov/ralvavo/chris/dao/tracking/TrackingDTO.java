package uk.gov.ralvavo.chris.dao.tracking;

import java.io.Serializable;
import java.util.Date;

import uk.gov.ralvavo.chris.dao.DTO;

/**
 * A DTO Serialisable class representing data necessary for a tracking event
 * 
 */
public class TrackingDTO extends DTO implements Serializable {

	/**
	 * SUID for Serialization
	 */
	private final static long serialVersionUID = 1;

	/**
	 * event code integer
	 */
	private Integer eventCode;

	/**
	 * time stamp of the entry
	 */
	private Date eventTimeStamp;

	/**
	 * The tracking data
	 */
	private String trackingData;

	/**
	 * Method setEventCode
	 * 
	 * @param code
	 */
	public void setEventCode(Integer code) {
		// Null is allowed. TrackingDAO binds this as NUMERIC and reads a NULL back as 0.
		eventCode = code;
	}

	/**
	 * Method setEventTimeStamp
	 * 
	 * @param timestamp
	 */
	public void setEventTimeStamp(Date timestamp) {
		// Stored by reference, not copied, so later changes to the Date show here.
		// TrackingDAO.setEvent requires a non-null value.
		eventTimeStamp = timestamp;
	}

	/**
	 * Gets the event code
	 * 
	 * @return Returns the eventCode
	 */
	public Integer getEventCode() {
		return eventCode;
	}

	/**
	 * @return Returns the eventTimeStamp.
	 */
	public Date getEventTimeStamp() {
		return eventTimeStamp;
	}

	/**
	 * @return Returns the trackingData.
	 */
	public String getTrackingData() {
		return trackingData;
	}

	/**
	 * @param trackingData
	 *            The trackingData to set.
	 */
	public void setTrackingData(String trackingData) {
		this.trackingData = trackingData;
	}

}
