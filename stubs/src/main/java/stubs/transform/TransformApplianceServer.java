package stubs.transform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the XSLT transform appliances (Expressway, Sarvega) that the transform-engine
 * proxies post to, which cannot be had here. An HTTP server that takes the POSTed XML and applies
 * with the JDK's XSLT the stylesheet named by the request's xsl, expressway-stylesheet or
 * sarvega-stylesheet header, read from the stylesheet folder it is given. It answers 200 with the
 * result and its Content-Length, 404 for an unknown stylesheet, 400 for XML it cannot parse and
 * 500 when the stylesheet fails. A request with no stylesheet header gets its XML back unchanged.
 */
public class TransformApplianceServer implements HttpHandler {

	/** The request headers that name the stylesheet, in the order they are looked at. */
	private static final String[] STYLESHEET_HEADERS = {"xsl", "expressway-stylesheet", "sarvega-stylesheet"};

	private final HttpServer server;
	private final File stylesheetFolder;

	/**
	 * Starts serving at once.
	 *
	 * @param host the address to listen on
	 * @param port the port, or 0 for a free one (see getPort)
	 * @param stylesheetFolder the folder holding the stylesheets, by file name
	 */
	public TransformApplianceServer(String host, int port, File stylesheetFolder) throws IOException {
		this.stylesheetFolder = stylesheetFolder;
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String name = stylesheetName(exchange.getRequestHeaders());
			File stylesheet = name == null ? null : new File(stylesheetFolder, name);
			if (stylesheet != null && !stylesheet.isFile()) {
				reply(exchange, 404, null);
				return;
			}
			Document document;
			try {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newDefaultInstance();
				builderFactory.setNamespaceAware(true);
				document = builderFactory.newDocumentBuilder().parse(exchange.getRequestBody());
			} catch (Exception e) {
				reply(exchange, 400, null);
				return;
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			try {
				TransformerFactory factory = TransformerFactory.newDefaultInstance();
				Transformer transformer = stylesheet == null ? factory.newTransformer()
						: factory.newTransformer(new StreamSource(stylesheet));
				transformer.transform(new DOMSource(document), new StreamResult(result));
			} catch (TransformerException e) {
				reply(exchange, 500, null);
				return;
			}
			reply(exchange, 200, result.toByteArray());
		} finally {
			exchange.close();
		}
	}

	private static String stylesheetName(Headers headers) {
		for (String header : STYLESHEET_HEADERS) {
			if (headers.getFirst(header) != null) {
				return headers.getFirst(header);
			}
		}
		return null;
	}

	/** Sends the status with the body and its Content-Length, which is 0 for a null or empty body. */
	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/xml");
		exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
	}
}
