/*
 * Tests Processor, which parses a control document into XMLBeans types and hands out its sections.
 * The sample gives each section its own namespace. The first test reads sections, stamps a request
 * ID, replaces the header through an XPath and then reserialises. The re-parsed copy must carry
 * both changes and keep the untouched sections. The other tests cover a response route that is
 * absent or repeated, and reserialising before any document has been parsed.
 */
package uk.gov.ralvavo.chris.utils.controldocument;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import uk.gov.ralvavo.chRIS.service.control.ControlDocumentDocument1;
import uk.gov.ralvavo.chRIS.service.control.header.HeaderDocument;
import uk.gov.ralvavo.chRIS.service.request.responseRoute.ResponseRouteDocument;

public class ProcessorTest {

	/**
	 * xmlns='' on Return takes it out of the payload namespace, which is why it prints without a
	 * prefix or declaration.
	 */
	private static final String DOC = "<ControlDocument xmlns='http://www.ralvavo.gov.uk/ChRIS/Service/Control'>"
			+ "<Header xmlns='http://www.ralvavo.gov.uk/ChRIS/Service/Control/Header'><ConversationID>conv1</ConversationID><LOB>PAYE</LOB></Header>"
			+ "<MetaData xmlns='http://www.ralvavo.gov.uk/ChRIS/Service/Control/MetaData'><Capture><ID>cap9</ID></Capture><MessageClass>HMRC-CT</MessageClass></MetaData>"
			+ "<BreadCrumbTrail/>"
			+ "<ResponseRoute xmlns='http://www.ralvavo.gov.uk/ChRIS/Service/Request/ResponseRoute'><Channel><JMS>"
			+ "<Accept><ConnectionFactory>cf</ConnectionFactory><QueueName>okQ</QueueName></Accept>"
			+ "<Reject><ConnectionFactory>cf</ConnectionFactory><QueueName>badQ</QueueName></Reject></JMS></Channel></ResponseRoute>"
			+ "<Payload xmlns='http://www.ralvavo.gov.uk/ChRIS/Service/Payload'><Data><Return xmlns=''>42</Return></Data></Payload>"
			+ "</ControlDocument>";

	private static ControlDocumentDocument1.ControlDocument parse(Processor processor, String xml) throws ProcessorException {
		return processor.getControlDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsSectionsStampsRequestIdAndReserialises() throws Exception {
		Processor processor = new Processor();
		ControlDocumentDocument1.ControlDocument doc = parse(processor, DOC);

		assertEquals("conv1", processor.getHeader(doc).getConversationID());
		assertEquals("cap9", processor.getMetaData(doc).getCapture().getID());
		ResponseRouteDocument.ResponseRoute route = processor.getResponseRoute(doc);
		assertEquals("badQ", route.getChannel().getJMS().getReject().getQueueName());
		// The cursor text comes wrapped in xml-fragment tags, which are removed before comparing.
		assertEquals("<Return>42</Return>", processor.getPayload(doc).newCursor().xmlText().replaceAll("</?xml-fragment>", ""));

		processor.setRequestId("req-7");
		HeaderDocument.Header header = processor.getHeader(doc);
		header.setLOB("SA");
		// The XPath declares the header namespace and selects Header relative to the document, so
		// the edited header replaces that section.
		processor.updateControlDocWithModifiedSection(doc, header,
				"declare namespace h='http://www.ralvavo.gov.uk/ChRIS/Service/Control/Header';./h:Header");

		// A fresh Processor parses the output, so the checks see only what was serialised.
		ControlDocumentDocument1.ControlDocument again = parse(new Processor(), new String(
				processor.getNewInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// The sample has no RequestID, so this value can only have come from setRequestId.
		assertEquals("req-7", again.getHeader().getRequestID());
		assertEquals("SA", again.getHeader().getLOB());
		assertEquals("cap9", again.getMetaData().getCapture().getID());
	}

	@Test
	public void routeIsNullUnlessExactlyOne() throws Exception {
		Processor processor = new Processor();
		// The sample has no newlines, so the greedy pattern spans the whole ResponseRoute element.
		String noRoute = DOC.replaceAll("<ResponseRoute.*</ResponseRoute>", "");
		assertNull(processor.getResponseRoute(parse(processor, noRoute)));
		// The group is written twice, giving two ResponseRoute elements side by side.
		String twoRoutes = DOC.replaceAll("(<ResponseRoute.*</ResponseRoute>)", "$1$1");
		assertNull(processor.getResponseRoute(parse(processor, twoRoutes)));
	}

	@Test(expected = ProcessorException.class)
	public void reserialisingBeforeParsingFails() throws Exception {
		// No document has been parsed, so there is nothing to reserialise.
		new Processor().getNewInputStream();
	}
}
