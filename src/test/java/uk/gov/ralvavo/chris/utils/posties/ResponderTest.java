/*
 * Builds control documents from one template whose ResponseRoute channel is filled in per test,
 * and checks how Responder delivers accept and reject responses over JMS, HTTP and JDBC, or to a
 * supplied stream when the channel is empty. Each test parses the document, makes a Responder from
 * its response route, and calls acceptResponse and rejectResponse. It then reads back what arrived
 * through a JMSReceiver, a loopback HTTP server, a database query or the stream.
 * RobustResponderTest reuses the parse helper.
 */
package uk.gov.ralvavo.chris.utils.posties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import uk.gov.ralvavo.chRIS.service.control.ControlDocumentDocument1.ControlDocument;
import uk.gov.ralvavo.chris.utils.controldocument.Processor;
import uk.gov.ralvavo.chris.utils.posties.jms.EmbeddedBroker;
import uk.gov.ralvavo.chris.utils.receivers.jms.JMSReceiver;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceForman;
import uk.gov.ralvavo.chris.utils.resoucehandler.TestDatabase;
import weblogic.transaction.ThreadUserTransaction;

public class ResponderTest {

	/**
	 * String.format puts the channel XML in place of %s; conv1, PAYE, cap9 and HMRC-CT are the
	 * values the tests look for at the far end, and the breadcrumb trail starts empty.
	 */
	private static final String DOC = "<ControlDocument xmlns='http://www.ralvavo.gov.uk/ChRIS/Service/Control'>"
			+ "<Header xmlns='http://www.ralvavo.gov.uk/ChRIS/Service/Control/Header'><ConversationID>conv1</ConversationID><LOB>PAYE</LOB></Header>"
			+ "<MetaData xmlns='http://www.ralvavo.gov.uk/ChRIS/Service/Control/MetaData'><Capture><ID>cap9</ID></Capture><MessageClass>HMRC-CT</MessageClass></MetaData>"
			+ "<BreadCrumbTrail/>"
			+ "<ResponseRoute xmlns='http://www.ralvavo.gov.uk/ChRIS/Service/Request/ResponseRoute'><Channel>%s</Channel></ResponseRoute>"
			+ "</ControlDocument>";

	/** Reads a control document, as a caller of Responder does, from a document whose route has the given channel. */
	static ControlDocument parse(String channel) throws Exception {
		return new Processor().getControlDocument(
				new ByteArrayInputStream(String.format(DOC, channel).getBytes(StandardCharsets.UTF_8)));
	}

	private static Responder responder(ControlDocument doc) {
		// Each Responder is built afresh from the route in the document as it stands at that
		// moment.
		return new Responder(new Processor().getResponseRoute(doc));
	}

	@Test
	public void jmsRouteSendsToAcceptAndRejectQueuesWithTheBreadcrumb() throws Exception {
		String accept = EmbeddedBroker.queue("responder.accept");
		String reject = EmbeddedBroker.queue("responder.reject");
		// Both routes use the broker's factory name; the queue names returned by
		// EmbeddedBroker.queue are relative to java:comp/env/, as the route expects.
		ControlDocument doc = parse("<JMS><Accept><ConnectionFactory>" + EmbeddedBroker.CONNECTION_FACTORY
				+ "</ConnectionFactory><QueueName>" + accept + "</QueueName></Accept><Reject><ConnectionFactory>"
				+ EmbeddedBroker.CONNECTION_FACTORY + "</ConnectionFactory><QueueName>" + reject + "</QueueName></Reject></JMS>");

		responder(doc).acceptResponse(doc, "k1");
		responder(doc).rejectResponse(doc, "k1");

		// The messages are looked up by the capture ID cap9 from the document's metadata, not by
		// the key k1 passed to the responder.
		JMSReceiver.Message accepted = receive(accept);
		assertEquals("conv1", accepted.getConversationId());
		assertEquals("PAYE", accepted.getLob());
		assertEquals("HMRC-CT", accepted.getMessageClass());
		ControlDocument sent = read(accepted.getMessage());
		// The same doc object is passed to both sends, and each send appends a queue to its
		// breadcrumb trail: the accepted copy has one entry (the accept queue), and the rejected
		// copy has two, with the reject queue at index 1.
		assertEquals(1, sent.getBreadCrumbTrail().sizeOfQueueArray());
		assertEquals(accept, sent.getBreadCrumbTrail().getQueueArray(0).getName());
		ControlDocument rejected = read(receive(reject).getMessage());
		assertEquals(2, rejected.getBreadCrumbTrail().sizeOfQueueArray());
		assertEquals(reject, rejected.getBreadCrumbTrail().getQueueArray(1).getName());
	}

	@Test
	public void httpRoutePostsTheWholeControlDocument() throws Exception {
		Map<String, String> bodies = new ConcurrentHashMap<String, String>();
		// Port 0 lets the system pick a free port on loopback; the chosen port is read back below
		// and written into the route.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Each body is stored under its request path, so the accept and reject posts can be
			// checked apart; the reply is 200 with no body (length -1).
			bodies.put(exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String port = String.valueOf(server.getAddress().getPort());
			ControlDocument doc = parse("<HTTP><Accept><URI>accept</URI><Port>" + port + "</Port><Machine>http://127.0.0.1</Machine></Accept>"
					+ "<Reject><URI>reject</URI><Port>" + port + "</Port><Machine>http://127.0.0.1</Machine></Reject></HTTP>");

			responder(doc).acceptResponse(doc, "k2");
			responder(doc).rejectResponse(doc, "k2");
		} finally {
			// The server is stopped in finally even if a send fails; the stored bodies stay
			// readable after it stops.
			server.stop(0);
		}
		assertEquals("conv1", read(bodies.get("/accept")).getHeader().getConversationID());
		// Reading the capture ID out of the reject body shows that the whole control document was
		// posted, not only its header.
		assertEquals("cap9", read(bodies.get("/reject")).getMetaData().getCapture().getID());
	}

	@Test
	public void jdbcRouteWritesTheDocumentUnderTheCallersKey() throws Exception {
		// The tables are created only when absent, and empty_blob() is defined as a function that
		// creates a large object and returns its OID, so SQL calling empty_blob() works on this
		// database.
		TestDatabase.bind("CREATE OR REPLACE FUNCTION empty_blob() RETURNS oid AS 'SELECT lo_create(0)' LANGUAGE SQL",
				"CREATE TABLE IF NOT EXISTS RESPONDER_ACCEPTED (MSG_KEY VARCHAR(64), MSG_DATA OID)",
				"CREATE TABLE IF NOT EXISTS RESPONDER_REJECTED (MSG_KEY VARCHAR(64), MSG_DATA OID)");
		// Rows are never deleted, so a key from nanoTime keeps this run's rows apart from earlier
		// ones in the single-row read below.
		String key = "k-" + System.nanoTime();
		ControlDocument doc = parse("<JDBC><Accept><Datasource>" + TestDatabase.DATASOURCE + "</Datasource><Table><Name>RESPONDER_ACCEPTED</Name>"
				+ "<KeyColumn>MSG_KEY</KeyColumn><DataColumn>MSG_DATA</DataColumn></Table></Accept>"
				+ "<Reject><Datasource>" + TestDatabase.DATASOURCE + "</Datasource><Table><Name>RESPONDER_REJECTED</Name>"
				+ "<KeyColumn>MSG_KEY</KeyColumn><DataColumn>MSG_DATA</DataColumn></Table></Reject></JDBC>");
		try {
			// Both sends run inside this thread transaction; after the commit the thread's
			// resources are released before the rows are read back through the thread's connection
			// handler.
			ThreadUserTransaction transaction = new ThreadUserTransaction();
			transaction.begin();
			responder(doc).acceptResponse(doc, key);
			responder(doc).rejectResponse(doc, key);
			transaction.commit();
			ResourceForman.getInstance().releaseResources();

			assertEquals("conv1", read(stored("RESPONDER_ACCEPTED", key)).getHeader().getConversationID());
			assertEquals("conv1", read(stored("RESPONDER_REJECTED", key)).getHeader().getConversationID());
		} finally {
			// Long-term resources are released in finally, whether or not the sends or reads fail.
			ResourceForman.getInstance().releaseLongTermResources();
		}
	}

	@Test
	public void withoutAChannelOnlyAcceptWritesToTheStream() throws Exception {
		// An empty channel leaves the route with nothing to send to, so the Responder falls back
		// to the stream given to its constructor.
		ControlDocument doc = parse("");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Responder responder = new Responder(new Processor().getResponseRoute(doc), out);

		responder.rejectResponse(doc, "k3");
		// A reject with no channel writes nothing; only the accept below puts the control document
		// on the stream.
		assertEquals(0, out.size());
		responder.acceptResponse(doc, "k3");
		assertEquals("HMRC-CT", read(out.toString("UTF-8")).getMetaData().getMessageClass());
	}

	private static JMSReceiver.Message receive(String queue) throws Exception {
		// Both names are relative to java:comp/env/, so the prefix is added to make the full
		// lookup names the receiver needs.
		return new JMSReceiver(EmbeddedBroker.PREFIX + queue, EmbeddedBroker.PREFIX + EmbeddedBroker.CONNECTION_FACTORY)
				.receive("cap9");
	}

	/** Reads the row's data, through this thread's connection handler, as text. */
	private static String stored(String table, String key) throws Exception {
		PreparedStatement select = ResourceForman.getInstance().getConnectionHandler()
				.getPreparedStatement("SELECT MSG_DATA FROM " + table + " WHERE MSG_KEY = ?", TestDatabase.DATASOURCE);
		select.setString(1, key);
		ResultSet row = select.executeQuery();
		row.next();
		InputStream data = row.getBlob(1).getBinaryStream();
		return new String(data.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static ControlDocument read(String xml) throws Exception {
		ControlDocument doc = new Processor().getControlDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertNotNull(xml, doc);
		return doc;
	}
}
