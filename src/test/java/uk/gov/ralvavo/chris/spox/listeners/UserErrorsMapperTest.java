/*
 * These tests check UserErrorsMapper by streaming an error-response document through XMLHandler
 * and parsing what the mapper writes into an XMLBuilder. The XMLBuilder is wrapped in a Mapped
 * root element. Each mapped Error is then checked with XPath. The expected numbers, texts and
 * locations come from the mapping set up for form "USERERRORS-TEST". The tests also cover the
 * error limit and a form name with no mapping.
 */
package uk.gov.ralvavo.chris.spox.listeners;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import uk.gov.ralvavo.chris.spox.SPOXException;
import uk.gov.ralvavo.chris.spox.XMLHandler;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public class UserErrorsMapperTest {

	/**
	 * Two errors: the first has a location inside Return, and the second has a different number,
	 * another location and a DeveloperMessage, so both the number and the location rules are
	 * exercised.
	 */
	private static final String RESPONSE = "<ErrorResponse><Errors>"
			+ "<Error><RaisedBy>ChRIS</RaisedBy><Number>4001</Number><Type>business</Type>"
			+ "<Text>Amount out of range</Text><Location>/IRenvelope[1]/Return[1]/Amount[1]</Location></Error>"
			+ "<Error><RaisedBy>ChRIS</RaisedBy><Number>9999</Number><Type>fatal</Type>"
			+ "<Text>Database down</Text><Location>/IRenvelope[1]/Other[1]</Location>"
			+ "<DeveloperMessage>pool exhausted</DeveloperMessage></Error>"
			+ "</Errors></ErrorResponse>";

	/** Runs the response through XMLHandler and returns the mapped errors inside a wrapper. */
	private static Document map(int maxErrors, String response) throws Exception {
		XMLBuilder builder = new XMLBuilder(false);
		// Opening Mapped first gives the mapper's Error elements a single parent, so the output
		// parses as one document and the XPath checks can address them as /Mapped/Error.
		builder.writeStartElement("Mapped");
		UserErrorsMapper mapper = new UserErrorsMapper(builder, "USERERRORS-TEST");
		// Passing -1 lets both errors through, as the first test shows, while the limit test
		// passes 1.
		mapper.setMaxErrors(maxErrors);
		new XMLHandler(mapper).readXML(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(builder.getBytes()));
	}

	private static String at(Document doc, String xpath) throws Exception {
		// Evaluating to a string means count() comes back as text such as "2", which is why the
		// assertions compare strings.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
	}

	@Test
	public void mapsByLocationAndByGlobalNumber() throws Exception {
		Document doc = map(-1, RESPONSE);
		assertEquals("2", at(doc, "count(/Mapped/Error)"));
		assertEquals("101", at(doc, "/Mapped/Error[1]/Number"));
		assertEquals("The amount is wrong", at(doc, "/Mapped/Error[1]/Text"));
		// The mapped error keeps a location "/Return/Amount" with the positional indexes of
		// "/IRenvelope[1]/Return[1]/Amount[1]" gone, while the second error keeps its original
		// location.
		assertEquals("/Return/Amount", at(doc, "/Mapped/Error[1]/Location"));
		assertEquals("500", at(doc, "/Mapped/Error[2]/Number"));
		assertEquals("Please try later", at(doc, "/Mapped/Error[2]/Text"));
		assertEquals("/IRenvelope[1]/Other[1]", at(doc, "/Mapped/Error[2]/Location"));
		assertEquals("pool exhausted", at(doc, "/Mapped/Error[2]/DeveloperMessage"));
	}

	@Test
	public void anErrorWithoutLocationOrDeveloperMessageTakesNoneFromTheErrorBefore() throws Exception {
		// Appends a third 9999 error after the second, with no Location or DeveloperMessage, to
		// show values from the error before are not carried over.
		Document doc = map(-1, RESPONSE.replace("</Errors>", "<Error><RaisedBy>ChRIS</RaisedBy><Number>9999</Number>"
				+ "<Type>fatal</Type><Text>Database down</Text></Error></Errors>"));
		assertEquals("500", at(doc, "/Mapped/Error[3]/Number"));
		assertEquals("0", at(doc, "count(/Mapped/Error[3]/Location | /Mapped/Error[3]/DeveloperMessage)"));
	}

	@Test
	public void stopsAtMaxErrors() throws Exception {
		// With a limit of 1, only the first of the two errors is written.
		assertEquals("1", at(map(1, RESPONSE), "count(/Mapped/Error)"));
	}

	@Test(expected = SPOXException.class)
	public void unknownFormHasNoMapping() {
		// The constructor rejects the unknown form before it ever uses the builder, so null is
		// enough here.
		new UserErrorsMapper(null, "NO-SUCH-FORM");
	}
}
