/*
 * Drives XMLHandler over small in-memory documents and checks, through a listener that records its
 * callbacks as strings, how xpaths are matched and reported: in document order, with attribute
 * conditions, wildcards and namespaces, across several listeners, and over repeated reads of one
 * handler. It also checks that a broken document ends in SPOXException.
 */
package uk.gov.ralvavo.chris.spox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import uk.gov.ralvavo.chris.spox.xml.Attribute;

public class XMLHandlerTest {

    /**
     * Two Item elements told apart only by their type attribute; only the second has a Name child,
     * and a Note follows them both.
     */
    private static final String ORDER = "<Order><Item type=\"book\">A</Item>"
            + "<Item type=\"pen\"><Name>B</Name></Item><Note>C</Note></Order>";

    /**
     * Uses two prefixes, each declared by its own xmlns attribute, plus the prefixed attribute
     * m:id on Msg.
     */
    private static final String ENVELOPE = "<env:Envelope xmlns:env=\"urn:test:env\">"
            + "<env:Body><m:Msg xmlns:m=\"urn:test:msg\" m:id=\"7\">hello</m:Msg></env:Body></env:Envelope>";

    /** Records the callbacks as text, e.g. "found /Order/Item", "start Item", "end Item", "finished". */
    static class Recorder extends DefaultListener {
        /**
         * Callbacks in the order they arrived; element ends are not recorded, only starts.
         */
        final List<String> events = new ArrayList<String>();
        private final String[] xpaths;

        /**
         * A null array is kept as it is, so getXPaths hands null to the handler.
         */
        Recorder(String... xpaths) {
            this.xpaths = xpaths;
        }

        @Override
        public String[] getXPaths() {
            return xpaths;
        }

        @Override
        public void xpathFound(String xpath) {
            events.add("found " + xpath);
        }

        @Override
        public void xpathFinished() {
            events.add("finished");
        }

        @Override
        public void startElementFound(String name, Attribute... attributes) {
            StringBuilder sb = new StringBuilder("start " + name);
            for (Attribute a : attributes) {
                sb.append(' ').append(a.getName()).append('=').append(a.getValue());
            }
            events.add(sb.toString());
        }
    }

    /**
     * Keeps only the match events and cuts off the six-character prefix "found ", leaving the
     * xpath.
     */
    private static List<String> found(List<String> events) {
        List<String> found = new ArrayList<String>();
        for (String e : events) {
            if (e.startsWith("found ")) found.add(e.substring(6));
        }
        return found;
    }

    private static void read(XMLHandler handler, String xml) {
        handler.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void notifiesListenersOfEachMatchedPath() {
        Recorder recorder = new Recorder("/Order/Item");
        read(new XMLHandler(recorder), ORDER);
        // Each match is announced just before the start of the matched element, and its finished
        // comes before anything after that element starts; elements inside a match, such as Name,
        // are still reported as starts, and Note, which matches nothing, shows only its start.
        assertEquals("[start Order, found /Order/Item, start Item type=book, finished,"
                + " found /Order/Item, start Item type=pen, start Name, finished, start Note]",
                recorder.events.toString());
    }

    @Test
    public void attributeConditionsAndWildCardSelectElements() {
        Recorder recorder = new Recorder("/Order/Item[type=\"pen\"]", "Order/WildCard[type=\"book\"]",
                "/WildCard/Note");
        read(new XMLHandler(recorder), ORDER);
        // Matches come in document order, not in the order the xpaths were given: the first Item
        // matches the wildcard path with type book, which was given second. The leading slash may
        // be left out.
        assertEquals("[Order/WildCard[type=\"book\"], /Order/Item[type=\"pen\"], /WildCard/Note]",
                found(recorder.events).toString());
    }

    @Test
    public void pathsOfAllListenersAddUpAndNullOrEmptyListsAddNone() {
        Recorder none = new Recorder((String[]) null);
        Recorder empty = new Recorder();
        Recorder note = new Recorder("/Order/Note");
        // The xpaths of all listeners are pooled; the null and the empty list add none.
        read(new XMLHandler(none, empty, new Recorder("/Order/Item/Name"), note), ORDER);
        // every listener hears every match
        assertEquals("[/Order/Item/Name, /Order/Note]", found(none.events).toString());
        // The listener that asked only for Note hears the Name match too, exactly like the one
        // that asked for nothing.
        assertEquals(found(none.events), found(note.events));
    }

    @Test
    public void matchInsideAMatchIsNotReported() {
        Recorder recorder = new Recorder("/Order/Item", "/Order/Item/Name");
        read(new XMLHandler(recorder), ORDER);
        // Name lies inside the second Item, which is already matched, so /Order/Item/Name is not
        // reported and only the two Item matches are.
        assertEquals("[/Order/Item, /Order/Item]", found(recorder.events).toString());
    }

    @Test
    public void namespacedDocumentMatchesQualifiedNamesAndDeclarations() {
        // In the default mode names keep their prefixes and xmlns declarations are reported as
        // attributes, so a condition can test a namespace URI.
        Recorder recorder = new Recorder("/env:Envelope/env:Body/m:Msg[xmlns:m=\"urn:test:msg\" m:id=\"7\"]");
        read(new XMLHandler(recorder), ENVELOPE);
        // The declaration is listed before the element's other attributes, and the root start
        // carries its own declaration.
        assertEquals("[start env:Envelope xmlns:env=urn:test:env, start env:Body,"
                + " found /env:Envelope/env:Body/m:Msg[xmlns:m=\"urn:test:msg\" m:id=\"7\"],"
                + " start m:Msg xmlns:m=urn:test:msg m:id=7, finished]", recorder.events.toString());

        Recorder wrongNamespace = new Recorder("/env:Envelope/env:Body/m:Msg[xmlns:m=\"urn:other\"]");
        read(new XMLHandler(wrongNamespace), ENVELOPE);
        // A declaration with another URI fails the condition, so nothing matches.
        assertEquals(0, found(wrongNamespace.events).size());
    }

    @Test
    public void withoutNamespacesStripsPrefixesAndPrefixedAttributes() {
        Recorder recorder = new Recorder("/Envelope/Body/Msg");
        // m:id is renamed to id so Msg has an unprefixed attribute; without namespaces the
        // prefixes are stripped from the names and no xmlns declaration is reported, leaving only
        // id=7.
        read(new XMLHandler(SAXElementHandler.ListenerNotificationType.WITHOUT_NAMESPACES, recorder),
                ENVELOPE.replace("m:id", "id"));
        assertEquals("[start Envelope, start Body, found /Envelope/Body/Msg, start Msg id=7, finished]",
                recorder.events.toString());
    }

    @Test
    public void handlerIsReusableAndParserErrorsBecomeSPOXException() {
        Recorder recorder = new Recorder("/Order/Note");
        XMLHandler handler = new XMLHandler(recorder);
        // The same handler reads the document twice and reports Note once each time, so no path
        // state carries over from the first read.
        read(handler, ORDER);
        read(handler, ORDER);
        assertEquals("[/Order/Note, /Order/Note]", found(recorder.events).toString());
        try {
            // Neither Note nor Order is ever closed, and such a document must end in
            // SPOXException.
            read(handler, "<Order><Note>");
            fail("broken XML must be reported");
        } catch (SPOXException expected) {
        }
    }
}
