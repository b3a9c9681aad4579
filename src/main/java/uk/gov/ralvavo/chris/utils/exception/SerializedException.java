package uk.gov.ralvavo.chris.utils.exception;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import uk.gov.ralvavo.chris.spox.DefaultListener;
import uk.gov.ralvavo.chris.spox.SPOXException;
import uk.gov.ralvavo.chris.spox.XMLHandler;
import uk.gov.ralvavo.chris.spox.utils.SPOXUtils;
import uk.gov.ralvavo.chris.spox.xml.Attribute;
import uk.gov.ralvavo.chris.utils.streaming.StreamingException;
import uk.gov.ralvavo.chris.utils.streaming.StringUtils;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

/**
 * The Class SerializedException.
 */
public class SerializedException extends RuntimeException {

	/** Required by many serializable classes */
	private static final long serialVersionUID = 1L;
	
	/** The Constant EXCEPTION_ELEMENT. */
	private static final String EXCEPTION_ELEMENT = "Exception";
	
	/** The Constant MESSAGE_ELEMENT. */
	private static final String MESSAGE_ELEMENT = "Message";
	
	/** The Constant THROWABLE_ELEMENT. */
	private static final String THROWABLE_ELEMENT = "Throwable";
	
	/** The message. */
	private String message;
	
	/** The throwable. */
	private String throwable;
	
	/**
	 * Instantiates a new serialized exception.
	 *
	 * @param throwable the throwable
	 */
	public SerializedException(Throwable throwable) {
		// A null throwable leaves both the super message and the cause null, and no stack trace is
		// captured.
		super(throwable != null ? throwable.getMessage() : null, throwable);
		if (throwable != null) {
			// The stack trace is captured as text here so that serialise can write it out later.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			this.throwable = sw.toString();
			try {
				sw.close();
				pw.close();
			} catch (Exception e) {
				throw new RuntimeException("Problem when serializing exception", e);
			}
		}
	}

	/**
	 * Deserialises an exception from an XML input stream into itself.
	 *
	 * @param xmlStream the xml stream
	 */
	public SerializedException(InputStream xmlStream) {
		// The super message and cause stay null here; message and throwable come only from the
		// Message and Throwable elements read in.
		deserialise(xmlStream);
	}

	/**
	 * Deserialises an exception from an XML string into itself.
	 *
	 * @param xml the xml
	 */
	public SerializedException(String xml) {
		deserialise(xml);
	}
	
	/**
	 * Returns the deserialised message if one has been read, otherwise
	 * the message of the super class.
	 *
	 * @see java.lang.Throwable#getMessage()
	 * @return String the message, can be null
	 */
	public String getMessage() {
		if (message != null) {
			// A deserialised exception has been instantiated
			return message;
		} else {
			// The message is the super class
			return super.getMessage();
		}
	}

	/**
	 * Gets the serialised stack trace of the throwable.
	 *
	 * @return String can be null
	 */
	public String getThrowable() {
		return throwable;
	}
	
	/**
	 * Serializes the exception to the output stream.
	 *
	 * @param out the out
	 */
	public void serialise(OutputStream out) {
		try {
			XMLBuilder xmlb = new XMLBuilder(true, out);
			xmlb.writeStartElement(EXCEPTION_ELEMENT);
			// Written through the getters, so an exception built from a Throwable writes its super
			// message; null values are passed on as they are.
			xmlb.writeSimpleElement(MESSAGE_ELEMENT, getMessage());
			xmlb.writeSimpleElement(THROWABLE_ELEMENT, getThrowable());
			xmlb.writeEndElement();
			xmlb.endDocument();
		} catch (Exception e) {
			throw new RuntimeException("Problem when serializing exception", e);
		}
	}

	/**
	 * Reads back into the object from the XML string.
	 *
	 * @param xml the xml
	 */
	protected void deserialise(String xml) {
		try {
			deserialise(StringUtils.convertStringToInputStream(xml));
		} catch (StreamingException e) {
			throw new RuntimeException("Problem when deserializing exception", e);
		}
	}

	/**
	 * Reads back into the object from the input stream.
	 *
	 * @param xmlStream the xml stream
	 */
	protected void deserialise(InputStream xmlStream) {
		// Each start element sets both flags afresh, so only text directly after a Message or
		// Throwable start tag is collected.
		XMLHandler xmlh = new XMLHandler(new DefaultListener() {
			private StringBuilder messageBuffer = new StringBuilder();
			private StringBuilder throwableBuffer = new StringBuilder();
			private boolean messageFound = false;
			private boolean throwableFound = false;
			@Override
			public void startElementFound(String name, Attribute ... attributes)
					throws SPOXException {
				// The prefix is stripped so that a namespaced Message or Throwable element still
				// matches.
				String nodeName = SPOXUtils.stripNameSpaceFromNode(name);
                messageFound = MESSAGE_ELEMENT.equals(nodeName);
                throwableFound = THROWABLE_ELEMENT.equals(nodeName);
			}
			@Override
			public void characterDataFound(char[] data, int Size)
					throws SPOXException {
				// A null buffer means that element has already ended once, so text from a repeated
				// element is dropped.
				if (messageFound && messageBuffer != null) {
					// Character data can arrive in several chunks, so it is appended until the end
					// tag.
					messageBuffer.append(data, 0, Size);
				} else if (throwableFound && throwableBuffer != null) {
					throwableBuffer.append(data, 0, Size);
				}
			}
			@Override
			public void endElementFound(String name) throws SPOXException {
				if (messageFound) {
					// An empty Message element still sets an empty string, so getMessage then
					// returns "" rather than the super message.
					SerializedException.this.message = messageBuffer.toString();
					messageBuffer = null;
	                messageFound = false;
				} else if (throwableFound) {
					SerializedException.this.throwable = throwableBuffer.toString();
					throwableBuffer = null;
	                throwableFound = false;
				}
			}
			@Override
			public String[] getXPaths() throws SPOXException {
				// An empty array, since this listener works only from the element and character
				// callbacks.
				return new String[] {};
			}
		});
		try {
			xmlh.readXML(xmlStream);
		} catch (Exception e) {
			throw new RuntimeException("Problem when deserializing exception", e);
		}
		
	}
	
	/**
	 * To string - prints out the class members clean
	 *
	 * @return the string
	 */
	public String toString() {
		return "Message: " + getMessage() + ", Throwable: " + getThrowable();
	}
	
}
