package uk.gov.ralvavo.chris.utils.posties;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.gov.ralvavo.chRIS.service.control.ControlDocumentDocument1.ControlDocument;
import uk.gov.ralvavo.chRIS.service.control.ControlDocumentDocument1.ControlDocument.BreadCrumbTrail;
import uk.gov.ralvavo.chRIS.service.control.ControlDocumentDocument1.ControlDocument.BreadCrumbTrail.Queue;
import uk.gov.ralvavo.chRIS.service.control.header.HeaderDocument.Header;
import uk.gov.ralvavo.chRIS.service.control.metaData.MetaDataDocument.MetaData;
import uk.gov.ralvavo.chRIS.service.request.responseRoute.ResponseRouteDocument.ResponseRoute;
import uk.gov.ralvavo.chRIS.service.request.responseRoute.ResponseRouteDocument.ResponseRoute.Channel;
import uk.gov.ralvavo.chRIS.service.request.responseRoute.ResponseRouteDocument.ResponseRoute.Channel.HTTP;
import uk.gov.ralvavo.chRIS.service.request.responseRoute.ResponseRouteDocument.ResponseRoute.Channel.JDBC;
import uk.gov.ralvavo.chRIS.service.request.responseRoute.ResponseRouteDocument.ResponseRoute.Channel.JMS;
import uk.gov.ralvavo.chris.utils.controldocument.Processor;
import uk.gov.ralvavo.chris.utils.posties.http.HTTPPostie;
import uk.gov.ralvavo.chris.utils.posties.jdbc.JDBCPostie;
import uk.gov.ralvavo.chris.utils.posties.jms.JMSPostie;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceHandler;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceHandlerException;
import uk.gov.ralvavo.chris.utils.streaming.StringUtils;

/**
 * This class handles acceptance of responce messages that are destined to be 
 * returned from the ESB after processing and this is completed by a variety of ways:
 * <Responder>
 * 		<Channel>
 * 			<JMS>
 * 				<Accept>
 * 					<ConnectionFactory>Param_Value</ConnectionFactory>
 * 					<ServersList>Param_Value</ServersList>
 * 					<QueueName>Param_Value</QueueName>
 * 				</Accept>
 * 				<Reject>
 * 					<ConnectionFactory>Param_Value</ConnectionFactory>
 * 					<ServersList>Param_Value</ServersList>
 * 					<QueueName>Param_Value</QueueName>
 * 				</Reject>
 * 			</JMS>
 * 			<JDBC>
 * 				<Accept>
 * 					<Datasource>Param_Value</Datasource>
 * 					<Table>
 * 						<Name>Param_Value</Name>
 * 						<KeyColumn>Param_Value</KeyColumn>
 * 						<DataColumn>Param_Value</DataColumn>
 * 					</Table>
 * 				</Accept>
 * 				<Reject>
 * 					<Datasource>Param_Value</Datasource>
 * 					<Table>
 * 						<Name>Param_Value</Name>
 * 						<KeyColumn>Param_Value</KeyColumn>
 * 						<DataColumn>Param_Value</DataColumn>
 * 					</Table>
 * 				</Reject>
 * 			</JDBC>
 * 			<HTTP>
 * 				<Accept>
 * 					<URI>Param_Value</URI>
 * 					<Port>Param_Value</Port>
 * 					<Machine>Param_Value</Machine>
 * 				</Accept>
 * 				<Reject>
 * 					<URI>Param_Value</URI>
 * 					<Port>Param_Value</Port>
 * 					<Machine>Param_Value</Machine>
 * 				</Reject>
 * 			</HTTP>
 * 		</Channel>
 * </Responder>
 * 
 * Accept and Reject parameters will vary between the above Channels see the specific Postie that
 * you are using for the correct parameters.  
 */
public class Responder implements ResourceHandler {
	
	/**
	 * The channel comes from this route. JMS is checked first, then HTTP, then JDBC, so each call
	 * uses at most one channel.
	 */
	private ResponseRoute config;
	/**
	 * Used only by acceptResponse, and only when the route sets no channel. rejectResponse writes
	 * nowhere in that case.
	 */
	private OutputStream respStream = null; // response output stream
	/**
	 * Each entry is released by releaseResources.
	 */
	private ArrayList<HTTPPostie> httpPosties = new ArrayList<HTTPPostie>(); // HTTP posties to release
	
	public Responder(ResponseRoute config) {
		this.config = config;
	}

	/**
	 * Creates a responder that writes accepted responses to the given stream
	 * when the config has no JMS, HTTP or JDBC channel set.
	 * @param config The response route config.
	 * @param respOutputStream The stream to write the response to. 
	 */
	public Responder(ResponseRoute config, OutputStream respOutputStream) {
		this.config = config;
		respStream = respOutputStream;
		
	}
	
	/**
	 * This takes an XMLBeans control document and writes it to the endpoint
	 * as specified in the given in the constructor.
	 * @param controlDocument -- XMLBeans control document read by this responder.
	 * @param key - This represents a unique key to identify this particular interaction for the data store (i.e. key field in database / file name / email id)
	 */
	public void acceptResponse(ControlDocument controlDocument, String key) {
		Processor processor = null; // Control document processor
		Header header = null; // And control document header
		MetaData metaData = null; // And control document meta data
		// Any failure, including an absent section in the route config, is rethrown as
		// PostieException, whose message may be null.
		try {
			// Retrieve the channel from the config and see which method we're using
			Channel channel = config.getChannel();
			
			// Method of output determined here 
			if (channel.isSetJMS()) {
				
				// Retrieve JMS key to retrieve JMS accept settings to write to responce destination
				JMS jms = channel.getJMS();
				JMS.Accept acceptJMS = jms.getAccept();
				
				// Fetch the breadcrumb from the ControlDocument
				BreadCrumbTrail breadCrumbTrail = controlDocument.getBreadCrumbTrail();
				
				// Get the queue array from the breadcrumb
				Queue[] queueArray = breadCrumbTrail.getQueueArray();
				List<Queue> queueList;
				// A null queue array is treated as an empty trail.
				if (queueArray != null) {
					// Loop through existing queue and generate a list 
					queueList = Arrays.asList(queueArray);  
				} else {
					// Generate a new empty list to hold the queue records
					queueList = new ArrayList<Queue>();
				}
				// Move list to a more usable arraylist
				ArrayList<Queue> queueArrayList = new ArrayList<Queue>(queueList);
				
				// Now add a new entry to the queue
				Queue queue = breadCrumbTrail.addNewQueue();
				// The breadcrumb entry is added before serialising, so the sent document already
				// records this queue and time.
				queue.setName(acceptJMS.getQueueName());
				queue.setTimestamp(getCurrentTimestampAsCalendar());
				
				// Add new queue to the existing queues list
				queueArrayList.add(queue);
				
				// Update the breadcrumb with the new queue list
				breadCrumbTrail.setQueueArray(queueArrayList.toArray(new Queue[queueArrayList.size()]));
				// Set the breadcrumb in the ControlDocument
				controlDocument.setBreadCrumbTrail(breadCrumbTrail);		
				
				// Create JMS Postie with the retrieved settings
				JMSPostie jmsPostie = new JMSPostie(acceptJMS.getQueueName(), acceptJMS.getConnectionFactory(), acceptJMS.getServersList());
				// Instantiate control document processor
				processor = new Processor();
				// Retrieve headers from control document
				header = processor.getHeader(controlDocument);
				// Retrieve meta data from control document
				metaData = processor.getMetaData(controlDocument);
				// Set Control document headers
				jmsPostie.setConversationId(header.getConversationID());
				// The JMS correlation ID is the capture ID from the meta data, not a header field.
				jmsPostie.setCorrelationId(metaData.getCapture().getID());
				// Requires the header to have a LOB, since toString is called on it.
				jmsPostie.setLob(header.getLOB().toString());
				jmsPostie.setMessageClass(metaData.getMessageClass());
				// Send control document to JMS
				jmsPostie.send(controlDocument.newCursor().xmlText());
			} else if (channel.isSetHTTP()) {
				// Retrieve HTTP key to retrieve HTTP accept settings to write to responce destination
				HTTP http = channel.getHTTP();
				HTTP.Accept acceptHttp = http.getAccept();
			
				// HTTP and JDBC send the document as it is, without adding a breadcrumb entry.
				HTTPPostie httpPostie = new HTTPPostie(acceptHttp.getURI(), acceptHttp.getPort(), acceptHttp.getMachine());
				httpPosties.add(httpPostie);
				httpPostie.send(StringUtils.convertStringToInputStream(controlDocument.newCursor().xmlText()));
				
			} else if (channel.isSetJDBC()) {
				JDBC jdbc = channel.getJDBC();
				JDBC.Accept acceptJDBC = jdbc.getAccept();
			
				JDBCPostie jdbcPostie = new JDBCPostie(acceptJDBC.getTable().getName(), acceptJDBC.getTable().getKeyColumn(), acceptJDBC.getTable().getDataColumn(), acceptJDBC.getDatasource());
				// The caller's key identifies the row written to the table.
				jdbcPostie.send(StringUtils.convertStringToInputStream(controlDocument.newCursor().xmlText()), key);
			} else if (respStream != null) { // no channel set, write the response to the supplied stream
				// Encoded as UTF-8 whatever the platform default. The stream is neither flushed
				// nor closed here, so its owner does that.
				String response=controlDocument.newCursor().xmlText(); // Grab the XMLBeans object as String
				respStream.write(response.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			// Every failure reaches callers only as PostieException, with the original exception
			// as its cause.
			throw new PostieException(e.getMessage(), e);
		}
	}

	/**
	 * This takes an XMLBeans control document and writes it to the error 
	 * endpoint as specified in the given in the constructor.
	 * 
	 * @param controlDocument -- XMLBeans control document read by this responder.
	 * @param key - This represents a unique key to identify this particular interaction for the data store (i.e. key field in database / file name / email id)
	 */
	public void rejectResponse(ControlDocument controlDocument, String key) {
		Processor processor = null; // Control document processor
		Header header = null; // And control document header
		MetaData metaData = null; // And control document meta data
		try {
			// Retrieve the channel from the config and see which method we're using
			Channel channel = config.getChannel();
			
			// Method of output determined here 
			if (channel.isSetJMS()) {
				
				// Retrieve JMS key to retrieve JMS reject settings to write to responce destination
				JMS jms = channel.getJMS();
				// Same steps as acceptResponse but with the Reject settings, so a rejected
				// document is logged against the reject queue.
				JMS.Reject rejectJMS = jms.getReject();
				
				// Fetch the breadcrumb from the ControlDocument
				BreadCrumbTrail breadCrumbTrail = controlDocument.getBreadCrumbTrail();
				
				// Get the queue array from the breadcrumb
				Queue[] queueArray = breadCrumbTrail.getQueueArray();
				// Loop through existing queue and generate a list 
				List<Queue> queueList = Arrays.asList(queueArray);  
				// Move list to a more usable arraylist
				ArrayList<Queue> queueArrayList = new ArrayList<Queue>(queueList);
				
				// Now add a new entry to the queue
				Queue queue = breadCrumbTrail.addNewQueue();
				queue.setName(rejectJMS.getQueueName());
				queue.setTimestamp(getCurrentTimestampAsCalendar());
				
				// Add new queue to the existing queues list
				queueArrayList.add(queue);
				
				// Update the breadcrumb with the new queue list
				breadCrumbTrail.setQueueArray(queueArrayList.toArray(new Queue[queueArrayList.size()]));
				// Set the breadcrumb in the ControlDocument
				controlDocument.setBreadCrumbTrail(breadCrumbTrail);		
				
				// Create JMS Postie with the retrieved settings
				JMSPostie jmsPostie = new JMSPostie(rejectJMS.getQueueName(), rejectJMS.getConnectionFactory(), rejectJMS.getServersList());
				// Instantiate control document processor
				processor = new Processor();
				// Retrieve headers from control document
				header = processor.getHeader(controlDocument);
				// Retrieve meta data from control document
				metaData = processor.getMetaData(controlDocument);
				// Set Control document headers
				jmsPostie.setConversationId(header.getConversationID());
				// The correlation ID comes from the meta data capture ID, matching acceptResponse.
				jmsPostie.setCorrelationId(metaData.getCapture().getID());
				jmsPostie.setLob(header.getLOB().toString());
				jmsPostie.setMessageClass(metaData.getMessageClass());
				// Send control document to JMS
				jmsPostie.send(controlDocument.newCursor().xmlText());

			} else if (channel.isSetHTTP()) {
				HTTP http = channel.getHTTP();
				HTTP.Reject rejectHttp = http.getReject();
			
				HTTPPostie httpPostie = new HTTPPostie(rejectHttp.getURI(), rejectHttp.getPort(), rejectHttp.getMachine());
				httpPosties.add(httpPostie);
				httpPostie.send(StringUtils.convertStringToInputStream(controlDocument.newCursor().xmlText()));
				
			} else if (channel.isSetJDBC()) {
				JDBC jdbc = channel.getJDBC();
				// Rejected documents go to the Reject table and datasource, under the same caller
				// key.
				JDBC.Reject rejectJDBC = jdbc.getReject();
			
				JDBCPostie jdbcPostie = new JDBCPostie(rejectJDBC.getTable().getName(), rejectJDBC.getTable().getKeyColumn(), rejectJDBC.getTable().getDataColumn(), rejectJDBC.getDatasource());
				jdbcPostie.send(StringUtils.convertStringToInputStream(controlDocument.newCursor().xmlText()), key);
			}
		} catch (Exception e) {
			// Wrapped the same way as in acceptResponse.
			throw new PostieException(e.getMessage(), e);
		}
	}

	/**
	 * Used to release any resources held by the ResourceHandler. Methods on the 
	 * handler should not be called after calling this method. This should 
	 * never be called by the process this resource handler is passed to, this 
	 * method is called automatically on the ResourceHandler by whatever class 
	 * instantiated it. This method should always be called in the finally block 
	 * surrounding the use of the ResourceHandler to ensure all resources are 
	 * always released.
	 */
	public void releaseResources() throws ResourceHandlerException {
		// Releases every recorded HTTP postie in order. An exception stops the loop, and later
		// entries are left unreleased.
		for (int x = 0; x < httpPosties.size(); x++) {
			httpPosties.get(x).releaseResources();
		}
	}
	
	/**
	 * Returns the current time with only ZONE_OFFSET marked unset. It stamps each new breadcrumb
	 * queue entry.
	 */
	private Calendar getCurrentTimestampAsCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Clear the zone offset field
		calendar.clear(Calendar.ZONE_OFFSET);
		
		return calendar;
	}

}
