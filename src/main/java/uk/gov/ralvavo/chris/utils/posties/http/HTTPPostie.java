/*
 * Posts a message stream over HTTP with Apache Commons HttpClient, in three ways: a static
 * postMessage that takes a full or protocol-less URL, an instance send that joins machine, port
 * and uri and throws on any non-2xx status, and an instance postMessage that builds a URI from the
 * protocol, host, port and path set through Builder and returns status and body without judging
 * the status. Each call creates its own HttpClient with a 60 second timeout and fills an
 * AccessLogMessageDetails entry, which is logged through ChrisLogFactory only when
 * MessageContextUtil returns a message context. The plain constructors leave protocol, contentType
 * and headers null, so the instance postMessage needs an instance made by Builder.
 */
package uk.gov.ralvavo.chris.utils.posties.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

import uk.gov.ralvavo.chris.ChRISBaseLogger;
import uk.gov.ralvavo.chris.utils.connector.messagecontext.IMessageContext;
import uk.gov.ralvavo.chris.utils.connector.messagecontext.MessageContextUtil;
import uk.gov.ralvavo.chris.utils.logging.AccessLogMessageDetails;
import uk.gov.ralvavo.chris.utils.logging.ChrisLogFactory;
import uk.gov.ralvavo.chris.utils.posties.PostieException;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceHandler;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceHandlerException;

public class HTTPPostie implements ResourceHandler {

    private static final String HTTP_PROTOCOL = "http://";
    private static final String CONTENT_TYPE = "Content-Type";
    public static final String XML_CONTENT_TYPE = "text/xml";
    public static final String SOAP_CONTENT_TYPE = "application/soap+xml";

    /**
     * Holds the response body of the last successful send and is returned from it, so each later
     * send on the same instance replaces it.
     */
    private InputStream results;
    private String machine;
    private String port;
    private String uri;
    /**
     * The plain constructors default to chunked, while Builder defaults to not chunked.
     */
    private boolean chunked = true;
    private String protocol;
    private String contentType;
    private HTTPPostieHeader headers;

    /**
     * In milliseconds, so both connection and socket timeouts are 60 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 60000;

    /**
     * Arguments are in the order uri, port, machine, the reverse of Builder's constructor.
     */
    public HTTPPostie(String URI, String port, String machine) {
        this(URI, port, machine, true);
    }

    public HTTPPostie(String pURI, String pPort, String pMachine, boolean pChunked) {
        uri = pURI;
        port = pPort;
        machine = pMachine;
        chunked = pChunked;
    }

    public static Map<String, Object> postMessage(InputStream msg, String url) throws Exception {
        return postMessage(msg, url, XML_CONTENT_TYPE);

    }

    /**
     * Returns a map with "responseCode" (the HTTP status as an Integer) and "httpResponse" (the
     * body stream), and does not check the status, so the caller must judge success from the code.
     */
    public static Map<String, Object> postMessage(InputStream msg, String url, String contentType) throws Exception {
        Map<String, Object> responseData = new HashMap<String, Object>();

        if (url == null || msg == null) {
            throw new NullPointerException("The supplied InputStream, URL or both are null\nSupplied URL is: " + url);
        } else {

            if (url.indexOf("://") == -1) {
                //if the url has not got a protocol such as http or https at the beginning of the url.  Then put http in.
                url = HTTP_PROTOCOL + url;
            }
            // The entry is logged only after executeMethod returns; an IOException from the post
            // leaves this method before any access logging.
            AccessLogMessageDetails accessLogMessageDetails =
                    new AccessLogMessageDetails("HTTPPostie", "HTTPPostie", url);
            HttpClient client = new HttpClient();

            client.setConnectionTimeout(DEFAULT_TIMEOUT);
            client.setTimeout(DEFAULT_TIMEOUT);

            PostMethod post = new PostMethod(url);
            ChrisHttpMethodRetryHandler retryHandler = new ChrisHttpMethodRetryHandler();

            // The charset is appended to the given type, so the default gives "text/xml;
            // charset=UTF-8".
            post.setRequestHeader(CONTENT_TYPE, contentType + "; charset=UTF-8");
            // Registers the never-retry handler under HttpClient's retry-handler parameter, so a
            // failed attempt is not resent with the same body.
            post.getParams().setParameter("http.method.retry-handler", retryHandler);
            post.setRequestBody(msg);

            int statusCode = client.executeMethod(post);
            IMessageContext messageContext = MessageContextUtil.getMessageContext();
            if (messageContext != null) {

                ChrisLogFactory.logAccess(messageContext.getLob(), messageContext.getMessageClass(),
                        accessLogMessageDetails);
            }
            responseData.put("responseCode", statusCode);
            // The body stream is handed back unread, so the caller consumes it.
            responseData.put("httpResponse", post.getResponseBodyAsStream());
            return responseData;
        }

    }

    public InputStream send(InputStream data, HTTPPostieHeader header) {
        String url = machine + ":" + port + "/" + uri;
        AccessLogMessageDetails accessLogMessageDetails =
                new AccessLogMessageDetails("HTTPPostie", "HTTPPostie", uri);
        try {
            HttpClient client = new HttpClient();

            client.setConnectionTimeout(DEFAULT_TIMEOUT);
            client.setTimeout(DEFAULT_TIMEOUT);

            PostMethod post = new PostMethod(url);
            // Caller headers are set after this one, so a Content-Type among them replaces this
            // fixed XML type.
            post.setRequestHeader("Content-type", "text/xml; charset=UTF-8");
            setPostHeader(post, header);
            post.setRequestBody(data);
            if (chunked) {
                // A content length of -1 makes HttpClient send the body with chunked transfer
                // encoding; when chunked is false the length is left to HttpClient.
                post.setRequestContentLength(-1L);
            }

            int statusCode = client.executeMethod(post);
            // Only statuses 200 to 299 count as success; any other status marks the log entry
            // failed, frees the connection and throws with the status code attached.
            if ((statusCode >= 200) && (statusCode < 300)) {
                results = post.getResponseBodyAsStream();
                ChRISBaseLogger.info("Message placed sent to URI: " + url);
            } else {
                accessLogMessageDetails.markAsFailed();
                post.releaseConnection();
                throw new HttpPostieException(statusCode, "Message could not be sent to uri: " + url
                        + ".  Status code was: " + statusCode, null);

            }
        } catch (HttpException e) {
            accessLogMessageDetails.markAsFailed();
            throw new HttpPostieException("HTTP Exception on uri: " + url, e);
        } catch (IOException e) {
            accessLogMessageDetails.markAsFailed();
            throw new HttpPostieException("IO Exception with InputStream.  URL was : " + url, e);
        } finally {
            // Runs on success and on every failure, so each send is access logged once, with the
            // failed mark set by whichever branch failed.
            IMessageContext messageContext = MessageContextUtil.getMessageContext();
            if (messageContext != null) {

                ChrisLogFactory.logAccess(messageContext.getLob(), messageContext.getMessageClass(),
                        accessLogMessageDetails);
            }

        }
        return results;
    }

    public InputStream send(InputStream data) {
        return send(data, null);
    }

    /**
     * Unlike send, this returns the same two-entry map as the static postMessage and reports
     * problems only as HttpPostieException with the connection details in the message.
     */
    public Map<String, Object> postMessage(InputStream msg) throws HttpPostieException {
        String context = "Protocol: " + protocol + ", Machine: " + machine + ", Port: " + port + ", Path: " + uri;
        AccessLogMessageDetails accessLogMessageDetails =
                new AccessLogMessageDetails("HTTPPostie", "HTTPPostie", uri);
        try {
            HttpClient client = new HttpClient();

            // The same 60 second limits as the other methods, set through the client parameters.
            client.getParams().setParameter("http.socket.timeout", DEFAULT_TIMEOUT);
            client.getParams().setParameter("http.connection.timeout", DEFAULT_TIMEOUT);

            String clientProtocol = protocol;
            int index = clientProtocol.indexOf("://");
            if (index != -1) {
                clientProtocol = clientProtocol.substring(0, index);
            }
            String clientHost = machine;
            index = clientHost.indexOf("://");
            if (index != -1) {
                clientHost = clientHost.substring(index + 3);
            }
            // A non-numeric port throws NumberFormatException, which the final catch turns into an
            // HttpPostieException.
            int clientPort = Integer.parseInt(port);
            String clientPath = uri;
            if (!clientPath.startsWith("/")) {
                clientPath = "/" + clientPath;
            }

            URI clientUri = new URI(clientProtocol, null, clientHost, clientPort, clientPath, null, null);

            PostMethod post = new PostMethod(clientUri.toString()); // URI not necessarily encoded, but definitely
                                                                    // escaped
            post.setContentChunked(chunked);
            post.setRequestHeader(HTTPPostie.CONTENT_TYPE, contentType + "; charset=UTF-8");
            // Builder headers are applied after the content type, so a Content-Type header added
            // through Builder replaces it.
            for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
                post.setRequestHeader(header.getKey(), header.getValue());
            }

            RequestEntity entity = new InputStreamRequestEntity(msg);
            post.setRequestEntity(entity);

            // The status is not checked here; the caller reads it from "responseCode".
            int statusCode = client.executeMethod(post);
            Map<String, Object> responseData = new HashMap<String, Object>();
            responseData.put("responseCode", statusCode);
            responseData.put("httpResponse", post.getResponseBodyAsStream());
            return responseData;
        } catch (URISyntaxException e) {
            accessLogMessageDetails.markAsFailed();
            throw new HttpPostieException("The provided URI is not valid for " + context, e);
        } catch (HttpException e) {
            accessLogMessageDetails.markAsFailed();
            throw new HttpPostieException("HTTP problem as been generated by the http client for " + context, e);
        } catch (IOException e) {
            accessLogMessageDetails.markAsFailed();
            throw new HttpPostieException("IO problem while posting for " + context, e);

        } catch (Exception e) {
            accessLogMessageDetails.markAsFailed();
            throw new HttpPostieException("Generic problem while posting for " + context, e);
        } finally {
            IMessageContext messageContext = MessageContextUtil.getMessageContext();
            if (messageContext != null) {

                ChrisLogFactory.logAccess(messageContext.getLob(), messageContext.getMessageClass(),
                        accessLogMessageDetails);
            }
        }
    }

    /**
     * No resources are held between calls, since each call builds its own client.
     */
    @Override
    public void releaseResources() throws ResourceHandlerException {
        // nothing to do here at the moment.
    }

    /**
     * Set the specific headers given in argument in the post method
     * 
     * @param post The PostMethod to modify according to the given headers
     * @param headers The headers containing all the headers we want to set in the post method
     */
    private void setPostHeader(PostMethod post, HTTPPostieHeader headers) {
        // A null header set adds no headers, which is how send(InputStream) posts with the content
        // type only.
        if (headers != null) {
            Map<String, String> keyValuePairs = headers.getHeaders();
            for (String key : keyValuePairs.keySet()) {
                post.setRequestHeader(key, keyValuePairs.get(key));
            }
        }
    }

    /**
     * The exception class that get thrown in case of a failure
     */
    public class HttpPostieException extends PostieException {
        /**
         * Stays 0 when the two-argument constructor is used, so getResponseErrorCode then returns
         * 0 rather than null.
         */
        private int responseErrorCode;
        private static final long serialVersionUID = 1L;

        public HttpPostieException(int responseErrorCode, String message, Throwable exception) {
            super(message, exception);
            this.responseErrorCode = responseErrorCode;
        }

        /**
         * @param message The cause
         * @param exception The exception that initially generated the error
         */
        public HttpPostieException(String message, Throwable exception) {
            super(message, exception);
        }

        /**
         * @return A response error code if available
         */
        public Integer getResponseErrorCode() {
            return responseErrorCode;
        }
    }

    /**
     * A builder class giving to users a method to instantiate an HTTPPostie object in an identical manner everywhere.
     */
    public static class Builder {

        /*Mandatory Field*/
        private final String machine;
        private final String port;
        private final String uri;
        
        /*Optional fields*/
        private boolean chunked = false;
        /**
         * Builder defaults are plain HTTP, text/xml and an empty header set; note that chunked
         * defaults to false here.
         */
        private String protocol = HTTP_PROTOCOL;
        private String contentType = XML_CONTENT_TYPE;
        private HTTPPostieHeader headers = new HTTPPostieHeader();

        /**
         * Instantiates a new builder
         * 
         * @param machine The machine where to send the message
         * @param port The port to use for postiing the message
         * @param uri The uri where to post the message
         */
        public Builder(String machine, String port, String uri) {
            this.machine = machine;
            this.port = port;
            this.uri = uri;
        }

        public Builder chunked(boolean chunked) {
            this.chunked = chunked;
            return this;
        }

        public Builder protocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder header(String key, String value) {
            headers.addheader(key, value);
            return this;
        }

        public HTTPPostie build() {
            // Goes through the three-argument constructor, which sets chunked to true, then
            // overwrites chunked and the Builder-only fields directly, so the Builder value always
            // wins; the same header object is handed over.
            HTTPPostie httpPostie = new HTTPPostie(uri, port, machine);
            httpPostie.chunked = this.chunked;
            httpPostie.protocol = this.protocol;
            httpPostie.contentType = this.contentType;
            httpPostie.headers = this.headers;
            return httpPostie;
        }
    }
}
