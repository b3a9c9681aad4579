/*
 * Builds a GovTalk 2.0 envelope as XML from values gathered beforehand through the setter and add
 * methods, so those calls must come before generateContent runs. generateContent writes the
 * GovTalkMessage root with its namespace and envelope version, then Header, GovTalkDetails and
 * Body in that fixed order. Each optional block is written only when its fields or lists hold
 * something. Enum arguments are stored as their string values at set time. List-backed values are
 * written in the order they were added. Any XMLBuilder failure is rethrown as an
 * EnvelopeGeneratorException.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

import java.util.ArrayList;
import java.util.Date;

import uk.gov.ralvavo.chris.utils.envelopeGenerators.ContentGenerator;
import uk.gov.ralvavo.chris.utils.envelopeGenerators.EnvelopeGenerator;
import uk.gov.ralvavo.chris.utils.envelopeGenerators.EnvelopeGeneratorException;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public class GovTalkGeneratorV2_0 extends EnvelopeGenerator {

    private static final String ROOT_NODE = "GovTalkMessage";

    private static final String XML_NS_ATTRIBUTE = "xmlns";
    /**
     * Written as an xmlns attribute on the root element, which puts every child element in this
     * namespace.
     */
    private static final String XML_NS_ATTRIBUTE_VALUE = "http://www.govtalk.gov.uk/CM/envelope";

    private static final String ENVELOPE_VERSION_NODE = "EnvelopeVersion";

    private static final String HEADER_NODE = "Header";

    /************ Message Details Node ************/
    private static final String MESSAGE_DETAILS_NODE = "MessageDetails";
    private static final String CLASS_NODE = "Class";
    private static final String QUALIFIER_NODE = "Qualifier";
    private static final String FUNCTION_NODE = "Function";
    private static final String TRANSACTION_ID_NODE = "TransactionID";
    private static final String AUDIT_ID_NODE = "AuditID";
    private static final String CORRELATION_ID_NODE = "CorrelationID";
    private static final String RESPONSE_END_POINT_NODE = "ResponseEndPoint";
    /**
     * An attribute on ResponseEndPoint rather than a child element, so it must be written before
     * that element's text.
     */
    private static final String POLLING_INTERVAL_ATTRIBUTE = "PollInterval";
    private static final String TRANSFORMATION_NODE = "Transformation";
    private static final String GATEWAY_TEST_NODE = "GatewayTest";
    private static final String GATEWAY_TIMESTAMP_NODE = "GatewayTimestamp";

    /************ Sender Details Node ************/
    private static final String SENDER_DETAILS_NODE = "SenderDetails";

    /** Authentication ***********/
    private static final String IDAUTHENTICATION_NODE = "IDAuthentication";
    private static final String SENDER_ID_NODE = "SenderID";
    private static final String AUTHENTICATION_NODE = "Authentication";
    private static final String METHOD_NODE = "Method";
    private static final String ROLE_NODE = "Role";
    private static final String VALUE_NODE = "Value";

    /** X509 Certificate */
    private static final String X509_CERTIFICATE_NODE = "X509Certificate";

    /** EmailAddress ***************/
    private static final String EMAIL_ADDRESS_NODE = "EmailAddress";

    /******** GovTalk Details Node ********/
    private static final String GOVTALK_DETAILS_NODE = "GovTalkDetails";

    private static final String KEYS_NODE = "Keys";
    private static final String KEY_NODE = "Key";
    /**
     * Shared by Key elements and ChannelRouting ID elements, where the type is an attribute;
     * TYPE_NODE is the separate Error child element.
     */
    private static final String TYPE_ATTRIBUTE = "Type";

    private static final String TARGET_DETAILS_NODE = "TargetDetails";
    private static final String ORGANISATION_NODE = "Organisation";

    private static final String GATEWAY_VALIDATION_NODE = "GatewayValidation";
    private static final String PROCESSED_NODE = "Processed";
    private static final String RESULT_NODE = "Result";

    private static final String CHANNEL_ROUTING_NODE = "ChannelRouting";

    private static final String CHANNEL_NODE = "Channel";
    private static final String URI_NODE = "URI";
    private static final String NAME_NODE = "Name";
    private static final String PRODUCT_NODE = "Product";
    private static final String VERSION_NODE = "Version";

    private static final String ID_NODE = "ID";

    private static final String TIMESTAMP_NODE = "Timestamp";

    private static final String GOVTALK_ERRORS_NODE = "GovTalkErrors";
    private static final String ERROR_NODE = "Error";
    private static final String RAISED_BY_NODE = "RaisedBy";
    private static final String NUMBER_NODE = "Number";
    private static final String TYPE_NODE = "Type";
    private static final String TEXT_NODE = "Text";
    private static final String LOCATION_NODE = "Location";

    private static final String GATEWAY_ADDITIONS_NODE = "GatewayAdditions";

    private static final String BODY_NODE = "Body";

    /**
     * Fixed text written into EnvelopeVersion; no setter can change it.
     */
    private static final String ENVELOPE_VERSION = "2.0";

    // Message Details Params
    private String messageClass;

    /**
     * Holds the enum's string value, for example "request" for Qualifier.REQUEST, set by
     * setQualifier.
     */
    private String qualifier;

    private String function;

    private String transactionID;

    private String auditID;

    private String correlationID;

    private String responseEndPoint;

    /**
     * Stays null unless setTransforamtion receives a non-null value.
     */
    private String transformation;

    private String gatewayTest;

    /**
     * When null, GatewayTimestamp is written as an empty element instead of a formatted time.
     */
    private Date gatewayTimestamp;

    // Sender Details Params
    private String senderID;

    /**
     * Each entry becomes one Authentication element; a non-empty list also triggers
     * IDAuthentication and is the only path that writes senderID.
     */
    private ArrayList<Authentication> authentication = new ArrayList<Authentication>();

    private String x509Certificate;

    private String emailAddress;

    // GovTalk Details Params
    private ArrayList<Key> keys = new ArrayList<Key>();
    private ArrayList<String> organisations = new ArrayList<String>();
    /**
     * When non-null, GatewayValidation is written, and gatewayValidationResult is read alongside
     * it, so callers set both.
     */
    private Processed gatewayValidationProcessed;
    private Result gatewayValidationResult;
    /**
     * channelURI or channelName being non-null is what turns on the whole ChannelRouting block.
     */
    private String channelURI;
    private String channelName;
    private String channelProduct;
    private String channelVersion;
    /**
     * Written as ID elements only inside ChannelRouting, so entries are dropped from output unless
     * a channel URI or name is set.
     */
    private ArrayList<ChannelID> channelID = new ArrayList<ChannelID>();
    private Date channelTimestamp;
    private ArrayList<Error> errors = new ArrayList<Error>();
    /**
     * When null, no GatewayAdditions element is written at all.
     */
    private ContentGenerator gatewayAdditions;
    /**
     * Body is always written, whether or not this is set, and it is handed to the inherited
     * generate call.
     */
    private ContentGenerator body;
    private String pollInterval;
    /**
     * Type and value pair that becomes an ID element, with the type as its Type attribute and the
     * value as its text.
     */
    private class ChannelID {

        private String type;
        private String value;

        private String getType() {
            return type;
        }

        private void setType(String type) {
            this.type = type;
        }

        private String getValue() {
            return value;
        }

        private void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Type and value pair that becomes a Key element inside Keys, in the same attribute-plus-text
     * form as ChannelID.
     */
    private class Key {

        private String type;
        private String value;

        private String getType() {
            return type;
        }

        private void setType(String type) {
            this.type = type;
        }

        private String getValue() {
            return value;
        }

        private void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * One sender credential; the Method enum is turned into its text only when generateContent
     * writes the Method element.
     */
    private class Authentication {

        private Method method;
        private String role;
        private String value;

        private Method getMethod() {
            return method;
        }

        private void setMethod(Method method) {
            this.method = method;
        }

        private String getRole() {
            return role;
        }

        private void setRole(String role) {
            this.role = role;
        }

        private String getValue() {
            return value;
        }

        private void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Writes the envelope through paired start and end calls, so each block must close exactly
     * what it opened for the nesting to come out right.
     */
    @Override
    protected void generateContent(XMLBuilder builder) throws EnvelopeGeneratorException {

        try {
            builder.writeStartElement(ROOT_NODE);
            builder.writeAttribute(XML_NS_ATTRIBUTE, XML_NS_ATTRIBUTE_VALUE);

            builder.writeSimpleElement(ENVELOPE_VERSION_NODE, ENVELOPE_VERSION);

            /*************** Header Node ***************/
            builder.writeStartElement(HEADER_NODE);

            /******** Message Details Node ********/

            builder.writeStartElement(MESSAGE_DETAILS_NODE);
            builder.writeSimpleElement(CLASS_NODE, messageClass);
            builder.writeSimpleElement(QUALIFIER_NODE, qualifier);
            builder.writeSimpleElement(FUNCTION_NODE, function);
            builder.writeSimpleElement(TRANSACTION_ID_NODE, transactionID);
            builder.writeSimpleElement(AUDIT_ID_NODE, auditID);
            builder.writeSimpleElement(CORRELATION_ID_NODE, correlationID);
            // Opened as a full element instead of writeSimpleElement so the optional PollInterval
            // attribute can be added before the endpoint text.
            builder.writeStartElement(RESPONSE_END_POINT_NODE);

            // A blank or whitespace-only interval, such as "  " trimming to length 0, leaves out
            // the attribute; otherwise the untrimmed value is written.
            if ((pollInterval != null) && (pollInterval.trim().length() > 0)) {
                builder.writeAttribute(POLLING_INTERVAL_ATTRIBUTE, pollInterval);
            }

            builder.writeText(responseEndPoint);
            builder.writeEndElement();
            builder.writeSimpleElement(TRANSFORMATION_NODE, transformation);
            builder.writeSimpleElement(GATEWAY_TEST_NODE, gatewayTest);
            // GatewayTimestamp is written as an empty element when no timestamp was set.
            if (gatewayTimestamp != null) {
                builder.writeSimpleTimeStampElement(GATEWAY_TIMESTAMP_NODE, gatewayTimestamp);
            } else {
                builder.writeEmptyElement(GATEWAY_TIMESTAMP_NODE);
            }
            // Closes MessageDetails.
            builder.writeEndElement();

            /******** Sender Details Node ********/
            if ((this.authentication.size() > 0) || (this.x509Certificate != null) || (this.emailAddress != null)) {

                builder.writeStartElement(SENDER_DETAILS_NODE);

                /*********** Authentication *****************/
                if (this.authentication.size() > 0) {
                    // SenderID is written only here, so it reaches the output only when at least
                    // one authentication entry exists.
                    builder.writeStartElement(IDAUTHENTICATION_NODE);
                    builder.writeSimpleElement(SENDER_ID_NODE, senderID);
                    for (int x = 0; x < authentication.size(); x++) {
                        builder.writeStartElement(AUTHENTICATION_NODE);
                        // Method.getValue is package-private, which works here because both
                        // classes share a package.
                        builder.writeSimpleElement(METHOD_NODE, authentication.get(x).getMethod().getValue());
                        builder.writeSimpleElement(ROLE_NODE, authentication.get(x).getRole());
                        builder.writeSimpleElement(VALUE_NODE, authentication.get(x).getValue());
                        builder.writeEndElement();
                    }
                    builder.writeEndElement();
                }

                /*********** X509Certificate *****************/
                builder.writeSimpleElement(X509_CERTIFICATE_NODE, x509Certificate);

                /*********** Email Address *****************/
                builder.writeSimpleElement(EMAIL_ADDRESS_NODE, emailAddress);

                builder.writeEndElement();
            }

            // Closes Header.
            builder.writeEndElement();

            /******** GovTalk Details Node ********/

            builder.writeStartElement(GOVTALK_DETAILS_NODE);
            // Keys is always written, as an empty element when no keys were added.
            builder.writeStartElement(KEYS_NODE);

            Key key;

            for (int x = 0;x < keys.size();x++) {
                key = keys.get(x);
                builder.writeStartElement(KEY_NODE);
                builder.writeAttribute(TYPE_ATTRIBUTE, key.getType());
                builder.writeText(key.getValue());
                builder.writeEndElement();
            }

            builder.writeEndElement();

            if (organisations.size() > 0) {
                builder.writeStartElement(TARGET_DETAILS_NODE);

                // The whole organisation list is handed to the builder in a single call.
                builder.writeSimpleElement(ORGANISATION_NODE, organisations);
                builder.writeEndElement();
            }

            if (gatewayValidationProcessed != null) {
                builder.writeStartElement(GATEWAY_VALIDATION_NODE);
                builder.writeSimpleElement(PROCESSED_NODE, gatewayValidationProcessed.getValue());
                builder.writeSimpleElement(RESULT_NODE, gatewayValidationResult.getValue());
                builder.writeEndElement();
            }

            // Product, version and timestamp are written whenever routing is on, whether or not
            // they were set.
            if ((channelURI != null) || (channelName != null)) {
                builder.writeStartElement(CHANNEL_ROUTING_NODE);
                builder.writeStartElement(CHANNEL_NODE);

                builder.writeSimpleElement(URI_NODE, channelURI);
                builder.writeSimpleElement(NAME_NODE, channelName);
                builder.writeSimpleElement(PRODUCT_NODE, channelProduct);
                builder.writeSimpleElement(VERSION_NODE, channelVersion);

                // Closes Channel, so the ID elements and Timestamp that follow sit beside it
                // inside ChannelRouting.
                builder.writeEndElement();

                ChannelID id;
                for (int x = 0;x < channelID.size();x++) {
                    id = channelID.get(x);
                    builder.writeStartElement(ID_NODE);
                    builder.writeAttribute(TYPE_ATTRIBUTE, id.getType());
                    builder.writeText(id.getValue());
                    builder.writeEndElement();
                }

                builder.writeSimpleTimeStampElement(TIMESTAMP_NODE, channelTimestamp);

                builder.writeEndElement();
            }

            if (errors.size() > 0) {
                builder.writeStartElement(GOVTALK_ERRORS_NODE);

                for (int x = 0;x < errors.size();x++) {
                    builder.writeStartElement(ERROR_NODE);
                    // Entries may be subtypes such as SDLTError, but only the five common fields
                    // below are written.
                    Error error = errors.get(x);
                    builder.writeSimpleElement(RAISED_BY_NODE, error.getRaisedBy());
                    builder.writeSimpleElement(NUMBER_NODE, error.getNumber());
                    builder.writeSimpleElement(TYPE_NODE, error.getType());
                    builder.writeSimpleElement(TEXT_NODE, error.getText());
                    builder.writeSimpleElement(LOCATION_NODE, error.getLocation());
                    builder.writeEndElement();
                }
                builder.writeEndElement();
            }

            /********* Gateway Additions *******/
            if (gatewayAdditions != null) {
                builder.writeStartElement(GATEWAY_ADDITIONS_NODE);
                // Delegates the additions content to the inherited generate method inside the
                // GatewayAdditions element.
                this.generate(builder, gatewayAdditions);
                builder.writeEndElement();
            }

            // Closes GovTalkDetails.
            builder.writeEndElement();

            /******** Body Node ********/
            builder.writeStartElement(BODY_NODE);
            this.generate(builder, body);
            builder.writeEndElement();

            // Closes GovTalkMessage.
            builder.writeEndElement();

        } catch (XMLBuilder.XMLBuilderException e) {
            // Wraps builder failures so callers deal with a single exception type from envelope
            // generation.
            throw new EnvelopeGeneratorException("Problem generating GovTalk", e);
        }
    }

    public void setAuditID(String auditID) {
        this.auditID = auditID;
    }

    public void setCorreclationID(String correlationID) {
        this.correlationID = correlationID;
    }

    /**
     * Stores the enum's string value rather than the enum itself.
     */
    public void setFunction(Function function) {
        this.function = function.getValue();
    }

    public void setGatewayTest(String gatewayTest) {
        this.gatewayTest = gatewayTest;
    }

    public void setGatewayTimestamp(Date gatewayTimestamp) {
        this.gatewayTimestamp = gatewayTimestamp;
    }

    public void setClass(String messageClass) {
        this.messageClass = messageClass;
    }

    public void setQualifier(Qualifier qualifier) {
        this.qualifier = qualifier.getValue();
    }

    /**
     * The poll interval comes first, then the endpoint; both are written into the one
     * ResponseEndPoint element.
     */
    public void setResponseEndPoint(String pollInterval, String responseEndPoint) {
        this.responseEndPoint = responseEndPoint;
        this.pollInterval = pollInterval;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * A null argument leaves any earlier value untouched rather than clearing it.
     */
    public void setTransforamtion(Transformation transformation) {
        if (transformation != null) {
            this.transformation = transformation.getValue();
        }
    }

    /**
     * Despite the set prefix, each call appends another entry, so calling it twice yields two
     * Authentication elements.
     */
    public void setAuthentication(Method method, String role, String value) {
        Authentication auth = new Authentication();
        auth.setMethod(method);
        auth.setRole(role);
        auth.setValue(value);

        authentication.add(auth);
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setX509Certificate(String certificate) {
        this.x509Certificate = certificate;
    }

    public void setBody(ContentGenerator body) {
        this.body = body;
    }

    /**
     * Appends, so repeated calls give several ID elements in call order.
     */
    public void addChannelID(String type, String value) {
        ChannelID id = new ChannelID();
        id.setType(type);
        id.setValue(value);

        channelID.add(id);
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelProduct(String channelProduct) {
        this.channelProduct = channelProduct;
    }

    public void setChannelTimestamp(Date channelTimestamp) {
        this.channelTimestamp = channelTimestamp;
    }

    public void setChannelURI(String channelURI) {
        this.channelURI = channelURI;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    /**
     * Appends in call order, which is the order of Error elements under GovTalkErrors.
     */
    public void addError(Error error) {
        errors.add(error);
    }

    public void setGatewayAdditions(ContentGenerator gatewayAdditions) {
        this.gatewayAdditions = gatewayAdditions;
    }

    public void setGatewayValidationProcessed(
            Processed gatewayValidationProcessed) {
        this.gatewayValidationProcessed = gatewayValidationProcessed;
    }

    public void setGatewayValidationResult(Result gatewayValidationResult) {
        this.gatewayValidationResult = gatewayValidationResult;
    }

    /**
     * Appends a Key; the order of calls is the order inside Keys.
     */
    public void addKey(String type, String value) {
        Key key = new Key();
        key.setType(type);
        key.setValue(value);
        keys.add(key);
    }

    /**
     * Any non-empty list causes TargetDetails to be written.
     */
    public void addOrganisation(String organisation) {
        this.organisations.add(organisation);
    }
}
