package uk.gov.ralvavo.chris.dao;

/**
 * The Abstract class for all DTOs, contains conversation ID
 * 
 */
public abstract class DTO {

	/**
	 * the conversation id
	 */
	private String conversationID;

	/**
	 * returns the conversation id
	 * 
	 * @return Returns the conversationId.
	 */
	public String getConversationID() {
		return conversationID;
	}

	/**
	 * Sets the conversation id
	 * 
	 * @param conversationId
	 *            The ConversationId to set.
	 */
	public void setConversationID(String conversationId) {
		// Stored as given. Null is accepted and no format is checked; TrackingDAO binds the value
		// as VARCHAR.
		this.conversationID = conversationId;
	}

}
