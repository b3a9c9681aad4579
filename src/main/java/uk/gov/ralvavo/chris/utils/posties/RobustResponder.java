package uk.gov.ralvavo.chris.utils.posties;

import org.apache.xmlbeans.XmlCursor;

import uk.gov.ralvavo.chRIS.service.control.ControlDocumentDocument1.ControlDocument;
import uk.gov.ralvavo.chRIS.service.control.header.HeaderDocument.Header;
import uk.gov.ralvavo.chRIS.service.control.metaData.MetaDataDocument.MetaData;
import uk.gov.ralvavo.chris.ChRISLogger;
import uk.gov.ralvavo.chris.utils.config.ChRISNode;
import uk.gov.ralvavo.chris.utils.config.ConfigUtils;
import uk.gov.ralvavo.chris.utils.controldocument.Processor;
import uk.gov.ralvavo.chris.utils.posties.jms.JMSPostie;

/**
 * This class is used to send copies of the ControlDocuments to places other
 * than the correct output address.
 * 
 * <ServiceConfigurationDocument>
 * 	<MessageServiceConfig>
 * 		<JMS>
 * 			<ConnectionFactory>Param_Value</ConnectionFactory>
 * 			<ServerList>Param_Value</ServerList>
 * 			<QueueName>Param_Value</QueueName>
 * 		</JMS>
 * 	</MessageServiceConfig>
 * 	<ChRISServiceConfig>
 * 	</ChRISServiceConfig>
 * </ServiceConfigurationDocument>
 * 
 * MessageServiceConfig is in the SERVICE_CONFIG_NAMESPACE namespace.
 * Multiple JMS drop-offs can be specified.
 */
public class RobustResponder {

	// This is the namespace the class is expecting to retrieve configuration from 
	private static final String SERVICE_CONFIG_NAMESPACE = "http://www.ralvavo.gov.uk/ChRIS/Service/Configuration/Robust";

	// Robust Responder config
	private ChRISNode config;
	
	/**
	 * The Robust namespace of the given configuration defines the queues to send to.
	 *  
	 * @param config - This is the configuration containing the Robust namespace.
	 */
	public RobustResponder(ChRISNode config) {
		// Keeps only the Robust namespace section. A node without one is rejected at construction,
		// with no wrapped cause.
		this.config = config.getNamespace(SERVICE_CONFIG_NAMESPACE);
		if (this.config == null) {
			throw new PostieException("No Robust configuration found in the supplied ChRISNode.", null);
		}
	}
	
	/**
	 * Immediately reads the XMLBeans control document and writes it to the  
	 * endpoint as specified in the given in the constructor.
	 * @param controlDoc - XMLBeans control document read by this caller.
	 */
	public void send(ControlDocument controlDoc) {
		Processor processor = null; // Control document processor
		Header header = null; // And control document header
		MetaData metaData = null; // And control document meta data
		ChRISNode[] jmsConfig = null; // Node containing the JMS drop-off points
		// Set before each send, so the error message names the queue being handled when the
		// failure occurred.
		String queueName = null;
		try {
			// Retrieve the JMS drop-off points
			jmsConfig = config.getXPaths("JMS");
			// Instantiate control document processor
			processor = new Processor();
			// Retrieve headers from control document
			header = processor.getHeader(controlDoc);
			// Retrieve meta data from control document
			metaData = processor.getMetaData(controlDoc);
			// Sends one copy per JMS element, in configured order. If a send fails, later
			// drop-offs are skipped and earlier sends stand.
			for (ChRISNode node :  jmsConfig) {
				// Retrieve the Queue name 
				queueName = node.getXPath("QueueName").getValue();
				// Retrieve the Connection factory 
				String connectionFactory = node.getXPath("ConnectionFactory").getValue();
				// Retrieve the Server list 
				String serverList = ConfigUtils.getValue(node.getXPath("ServerList"));
				// Create JMS Postie with the retrieved settings
				JMSPostie jmsPostie = new JMSPostie(queueName, connectionFactory, serverList);
				// Set Control document headers
				jmsPostie.setConversationId(header.getConversationID());
				// The correlation ID is the meta data capture ID, as in Responder.
				jmsPostie.setCorrelationId(metaData.getCapture().getID());
				jmsPostie.setLob(header.getLOB().toString());
				jmsPostie.setMessageClass(metaData.getMessageClass());
				// Send control document to JMS, disposing of the cursor that reads it
				XmlCursor cursor = controlDoc.newCursor();
				String text = cursor.xmlText();
				cursor.dispose();
				jmsPostie.send(text);
			}
		} catch (Exception e) {
			// queueName is null if the failure came before the first queue name was read.
			throw new PostieException("Exception publishing message to queue: " + queueName, e);
		}
		// Logged once after all sends and names only the last queue. With no JMS elements nothing
		// is sent and the queue shows as null.
		ChRISLogger.warning("Message written to Robust Q: " + queueName + " for CorrelationID=" + metaData.getCapture().getID() + 
				", ConversationID=" + header.getConversationID() +
				", LOB=" + header.getLOB().toString() +
				", MessageClass=" + metaData.getMessageClass());
	}
	
}
