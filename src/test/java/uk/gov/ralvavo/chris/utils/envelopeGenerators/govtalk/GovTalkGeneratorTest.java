/*
 * Checks that the two envelope generators write a well-formed envelope. Each test sets up a
 * generator, lets it write into an XMLBuilder, parses the bytes back into a DOM document and
 * asserts on values picked out by XPath. Shared fixtures supply body content that writes a single
 * Return element holding 42, and an error with two text lines and one location. The last test
 * nests two unconfigured envelopes inside an outer element to show that each generator closes
 * every element it opens.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import uk.gov.ralvavo.chris.utils.envelopeGenerators.ContentGenerator;
import uk.gov.ralvavo.chris.utils.envelopeGenerators.EnvelopeGenerator;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public class GovTalkGeneratorTest {

	/**
	 * Body content shared by every test, and also used for the gateway additions in the version 2
	 * test. The checked builder exception is rethrown unchecked, so a failed write shows up as a
	 * test error rather than being lost.
	 */
	private static final ContentGenerator BODY = new ContentGenerator() {
		@Override
		protected void generateContent(XMLBuilder builder) {
			try {
				builder.writeSimpleElement("Return", "42");
			} catch (XMLBuilder.XMLBuilderException e) {
				throw new IllegalStateException(e);
			}
		}
	};

	/**
	 * Builds a fresh error on each call. It has two text lines so the tests can check their order
	 * by position (Text[2] must be "second"), and one location that the version 2 test reads back.
	 */
	private static Error error() {
		Error error = new Error();
		error.setRaisedBy("Department");
		error.setNumber("3001");
		error.setType("business");
		error.addText("first");
		error.addText("second");
		error.addLocation("/Return");
		return error;
	}

	/** Writes the envelope and reads it back as a DOM document. */
	private static Document write(EnvelopeGenerator generator) throws Exception {
		XMLBuilder builder = new XMLBuilder();
		generator.generate(builder);
		// Parsing fails the test on malformed output before any assertion runs, so every assertion
		// below can assume well-formed XML.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(builder.getBytes()));
	}

	/**
	 * Asks for a string result, so a missing node gives "" and count() comes back as text such as
	 * "0" or "1".
	 */
	private static String at(Document doc, String xpath) throws Exception {
		XPath x = XPathFactory.newInstance().newXPath();
		return x.evaluate(xpath, doc);
	}

	@Test
	public void version1EnvelopeWithBodyErrorsAndTimestamp() throws Exception {
		// The expected text below is built from this same Date with the same pattern in the
		// default time zone, so the assertion holds wherever the test runs.
		Date stamp = new Date(1262347200000L);
		GovTalkGeneratorV1_0 generator = new GovTalkGeneratorV1_0();
		generator.setClass("HMRC-CT");
		generator.setQualifier(Qualifier.REQUEST);
		generator.setFunction(Function.SUBMIT);
		// The poll interval "10" should come out as the PollInterval attribute of
		// ResponseEndPoint.
		generator.setResponseEndPoint("10", "https://example.invalid/poll");
		generator.setGatewayTimestamp(stamp);
		generator.addError(error());
		generator.setBody(BODY);

		Document doc = write(generator);
		assertEquals("1.0", at(doc, "/GovTalkMessage/EnvelopeVersion"));
		assertEquals("submit", at(doc, "//MessageDetails/Function"));
		assertEquals("10", at(doc, "//MessageDetails/ResponseEndPoint/@PollInterval"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(stamp),
				at(doc, "//MessageDetails/GatewayTimestamp"));
		assertEquals("3001", at(doc, "//GovTalkDetails/GovTalkErrors/Error/Number"));
		assertEquals("second", at(doc, "//GovTalkErrors/Error/Text[2]"));
		assertEquals("42", at(doc, "/GovTalkMessage/Body/Return"));
	}

	@Test
	public void version2EnvelopeWithBodyErrorsAndEmptyTimestamp() throws Exception {
		GovTalkGeneratorV2_0 generator = new GovTalkGeneratorV2_0();
		generator.setClass("HMRC-CT");
		generator.setFunction(Function.LIST);
		// A blank poll interval leads to no PollInterval attribute at all; the count of 0 below
		// checks this.
		generator.setResponseEndPoint(" ", "https://example.invalid/poll");
		generator.addError(error());
		generator.setGatewayAdditions(BODY);
		generator.setBody(BODY);

		Document doc = write(generator);
		assertEquals("2.0", at(doc, "/GovTalkMessage/EnvelopeVersion"));
		assertEquals("list", at(doc, "//MessageDetails/Function"));
		assertEquals("0", at(doc, "count(//ResponseEndPoint/@PollInterval)"));
		// No timestamp is set, yet version 2 still writes exactly one GatewayTimestamp element,
		// and that element has no content.
		assertEquals("1", at(doc, "count(//MessageDetails/GatewayTimestamp[not(node())])"));
		assertEquals("/Return", at(doc, "//GovTalkErrors/Error/Location"));
		assertEquals("42", at(doc, "//GovTalkDetails/GatewayAdditions/Return"));
		assertEquals("42", at(doc, "/GovTalkMessage/Body/Return"));
	}

	@Test
	public void eachEnvelopeIsClosedSoThatWhatFollowsIsItsSibling() throws Exception {
		XMLBuilder builder = new XMLBuilder();
		// If either generator left its GovTalkMessage open, Next would end up nested inside it and
		// /Batch/Next would read as "".
		builder.writeStartElement("Batch");
		new GovTalkGeneratorV1_0().generate(builder);
		new GovTalkGeneratorV2_0().generate(builder);
		builder.writeSimpleElement("Next", "1");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(builder.getBytes()));
		// The concat checks both versions in one assertion, and also their order: 1.0 first, then
		// 2.0.
		assertEquals("1.0 2.0", at(doc, "concat(/Batch/GovTalkMessage[1]/EnvelopeVersion, ' ', /Batch/GovTalkMessage[2]/EnvelopeVersion)"));
		assertEquals("1", at(doc, "/Batch/Next"));
	}
}
