/*
 * Copies configured xpath fragments like its parent, but holds each element's text back until the
 * element closes and then writes it trimmed, so whitespace around text content is dropped from the
 * output.
 */
package uk.gov.ralvavo.chris.spox.listeners;

import uk.gov.ralvavo.chris.spox.SPOXException;
import uk.gov.ralvavo.chris.spox.listeners.processing.NodeModifier;
import uk.gov.ralvavo.chris.spox.listeners.processing.PostXpathProcessor;
import uk.gov.ralvavo.chris.spox.xml.Attribute;
import uk.gov.ralvavo.chris.utils.config.ChRISNode;
import uk.gov.ralvavo.chris.utils.xml.ManagedXMLOutputStream;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public class NormalisingfXMLFragmentExtractor extends XMLFragmentExtractor {
    private StringBuffer finalData;

    public NormalisingfXMLFragmentExtractor(ChRISNode config,
                                            ManagedXMLOutputStream destination,
                                            NodeModifier modifier,
                                            PostXpathProcessor addProcessor) {
        super(config, destination, modifier, addProcessor);
    }

    @Override
    public void startElementFound(String name, Attribute... attributes) {
        // The buffer is replaced at every start tag, so text seen before a child element starts is
        // discarded; only text after the last start tag is kept.
        finalData = new StringBuffer();
        super.startElementFound(name, attributes);
    }

    @Override
    public void endElementFound(String name) throws SPOXException {
        if (this.inSideXpath) {
            try {
                // buffered text is written once, trimmed, when the element closes
                if (this.finalData != null) {
                    this.xml.writeText(this.finalData.toString().trim());
                    // Clearing the buffer means a later end tag writes no text: for <A><B> x
                    // </B></A>, only "x" is written, inside B, and A gets nothing.
                    this.finalData = null;
                }
                this.processElement(name, this.xml);
                this.xml.writeEndElement();
            } catch (XMLBuilder.XMLBuilderException e) {
                throw new SPOXException("Unable to write to the outputstream", e);
            }
        }
    }

    @Override
    public void characterDataFound(char[] data, int size) throws SPOXException {
        // Text is only collected here and never written straight away; the parent's
        // characterDataFound is not called.
        if (this.finalData != null) {
            finalData.append(data, 0, size);
        }
    }


}
