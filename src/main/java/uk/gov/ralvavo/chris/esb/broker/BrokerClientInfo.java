/*
 * Carries broker client details as plain strings, each written and read through its own setter and
 * getter with no checks or conversion. toString builds a multi-line dump of six of the fields and
 * leaves out noOfSubscribers.
 */
package uk.gov.ralvavo.chris.esb.broker;

public class BrokerClientInfo {

	private String disconnect;
	private String listener;
	private String docIdentifier;
	private String brokerIdentifier;
	private String docCode;
	private String convID;
	/**
	 * Held as text, not a number; nothing here parses or validates it.
	 */
	private String noOfSubscribers;	
	
	
	public String getConvID() {
		return convID;
	}
	public void setConvID(String convID) {
		this.convID = convID;
	}
	public String getBrokerIdentifier() {
		return brokerIdentifier;
	}
	public void setBrokerIdentifier(String broker) {
		this.brokerIdentifier = broker;
	}
	public String getDocIdentifier() {
		return docIdentifier;
	}
	public void setDocIdentifier(String docIdentifier) {
		this.docIdentifier = docIdentifier;
	}
	@Override
	public  String toString(){
		// Each appended line starts with a newline, so the result opens with a line break, and a
		// field never set prints as the word null.
		StringBuffer sb = new StringBuffer(); 
		sb.append("\nConversationID      = "+convID);
		sb.append("\nDocument Code       = "+docCode);
		sb.append("\nDocument Identifier = "+docIdentifier);
		sb.append("\nBroker Identifier   = "+brokerIdentifier);
		sb.append("\nListener            = "+listener);
		sb.append("\nDisconnect          = "+disconnect);
		
		return sb.toString();
		 
	}

	public String getDocCode() {
		return docCode;
	}
	public void setDocCode(String docCode) {
		this.docCode = docCode;
	}
	public String getNoOfSubscribers() {
		return noOfSubscribers;
	}
	public void setNoOfSubscribers(String noOfSubscribers) {
		this.noOfSubscribers = noOfSubscribers;
	}
	public String getListener() {
		return listener;
	}
	public void setListener(String listener) {
		this.listener = listener;
	}
	public String getDisconnect() {
		return disconnect;
	}
	public void setDisconnect(String disconnect) {
		this.disconnect = disconnect;
	}
	
	
	

}
