/*
 * Holds the header, routing and body values of a GovTalk version 1.0 envelope and writes them as
 * XML when generateContent runs. Callers first fill it through the setters and add methods, which
 * store plain strings, Dates, getValue strings taken from Function, Qualifier and Transformation
 * arguments, or small private records kept in lists. Nothing is written until generateContent,
 * which reads these fields in one pass. It emits a GovTalkMessage root holding EnvelopeVersion,
 * Header, GovTalkDetails and Body, opening and closing each in a fixed order on the shared
 * XMLBuilder. Optional sections appear only when their guarding field is set, and the body and
 * gateway additions are delegated through generate to ContentGenerator objects.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

import java.util.ArrayList;
import java.util.Date;

import uk.gov.ralvavo.chris.utils.envelopeGenerators.ContentGenerator;
import uk.gov.ralvavo.chris.utils.envelopeGenerators.EnvelopeGenerator;
import uk.gov.ralvavo.chris.utils.envelopeGenerators.EnvelopeGeneratorException;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public class GovTalkGeneratorV1_0 extends EnvelopeGenerator {
    /**
     * Element and attribute names used by generateContent, exactly as they appear in the XML.
     */
    private static final String ROOT_NODE = "GovTalkMessage";
    private static final String XML_NS_ATTRIBUTE = "xmlns";
    private static final String XML_NS_ATTRIBUTE_VALUE = "http://www.govtalk.gov.uk/CM/envelope";
    private static final String ENVELOPE_VERSION_NODE = "EnvelopeVersion";
    private static final String HEADER_NODE = "Header";
    private static final String MESSAGE_DETAILS_NODE = "MessageDetails";
    private static final String CLASS_NODE = "Class";
    private static final String QUALIFIER_NODE = "Qualifier";
    private static final String FUNCTION_NODE = "Function";
    private static final String TRANSACTION_ID_NODE = "TransactionID";
    private static final String AUDIT_ID_NODE = "AuditID";
    private static final String CORRELATION_ID_NODE = "CorrelationID";
    private static final String RESPONSE_END_POINT_NODE = "ResponseEndPoint";
    private static final String POLLING_INTERVAL_ATTRIBUTE = "PollInterval";
    private static final String TRANSFORMATION_NODE = "Transformation";
    private static final String GATEWAY_TEST_NODE = "GatewayTest";
    private static final String GATEWAY_TIMESTAMP_NODE = "GatewayTimestamp";
    private static final String SENDER_DETAILS_NODE = "SenderDetails";
    private static final String IDAUTHENTICATION_NODE = "IDAuthentication";
    private static final String SENDER_ID_NODE = "SenderID";
    private static final String AUTHENTICATION_NODE = "Authentication";
    private static final String METHOD_NODE = "Method";
    private static final String ROLE_NODE = "Role";
    private static final String VALUE_NODE = "Value";
    private static final String X509_CERTIFICATE_NODE = "X509Certificate";
    private static final String EMAIL_ADDRESS_NODE = "EmailAddress";
    private static final String GOVTALK_DETAILS_NODE = "GovTalkDetails";
    private static final String KEYS_NODE = "Keys";
    private static final String KEY_NODE = "Key";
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
     * Written as the EnvelopeVersion text and fixed for this generator.
     */
    private static final String ENVELOPE_VERSION = "1.0";


    /**
     * Fields written through unconditional writeSimpleElement calls are handed to the builder even
     * when left null, so their output then depends on how XMLBuilder treats null.
     */
    private String messageClass;
    private String qualifier;
    private String function;
    private String transactionID;
    private String auditID;
    private String correlationID;
    private String responseEndPoint;
    private String transformation;
    private String gatewayTest;
    private Date gatewayTimestamp;
    private String senderID;
    /**
     * A non-empty list is what opens IDAuthentication, and it is also enough on its own to open
     * SenderDetails.
     */
    private ArrayList<Authentication> authentication = new ArrayList<Authentication>();
    private String x509Certificate;
    private String emailAddress;
    /**
     * Written in insertion order inside a Keys element, and that element is written even when the
     * list is empty.
     */
    private ArrayList<Key> keys = new ArrayList<Key>();
    private ArrayList<String> organisations = new ArrayList<String>();
    /**
     * Only processed guards the GatewayValidation section, and result's getValue is called there
     * without a check, so whenever processed is set, result must be set too.
     */
    private Processed gatewayValidationProcessed;
    private Result gatewayValidationResult;
    private String channelURI;
    private String channelName;
    private String channelProduct;
    private String channelVersion;
    private ArrayList<ChannelID> channelID = new ArrayList<ChannelID>();
    private Date channelTimestamp;
    private ArrayList<Error> errors = new ArrayList<Error>();
    private ContentGenerator gatewayAdditions;
    private ContentGenerator body;
    /**
     * Becomes the PollInterval attribute of ResponseEndPoint only when it is non-null and not
     * blank.
     */
    private String pollInterval;


    /**
     * Type and value pair written as an ID element with a Type attribute inside ChannelRouting.
     */
    private class ChannelID{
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
     * Type and value pair written as a Key element, with the type as its Type attribute and the
     * value as its text.
     */
    private class Key{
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
     * The method is reduced to its getValue string only at write time, so a null method fails
     * inside generateContent rather than when it is added.
     */
    private class Authentication{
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
     * Every writeStartElement is matched by a writeEndElement at the same depth, so anything added
     * inside a section must keep those pairs balanced. An XMLBuilderException is wrapped in an
     * EnvelopeGeneratorException that keeps the cause, and the builder may already hold a partial
     * document by then.
     */
    protected void generateContent(XMLBuilder builder) throws EnvelopeGeneratorException{

        try {
            builder.writeStartElement(ROOT_NODE);
            // The namespace attribute must follow the start element directly, before any child is
            // written.
            builder.writeAttribute(XML_NS_ATTRIBUTE, XML_NS_ATTRIBUTE_VALUE);
            builder.writeSimpleElement(ENVELOPE_VERSION_NODE, ENVELOPE_VERSION);

            //write header
            builder.writeStartElement(HEADER_NODE);

                //write message details
                builder.writeStartElement(MESSAGE_DETAILS_NODE);
                builder.writeSimpleElement(CLASS_NODE, messageClass);
                builder.writeSimpleElement(QUALIFIER_NODE, qualifier);
                builder.writeSimpleElement(FUNCTION_NODE, function);
                builder.writeSimpleElement(TRANSACTION_ID_NODE, transactionID);
                builder.writeSimpleElement(AUDIT_ID_NODE, auditID);
                builder.writeSimpleElement(CORRELATION_ID_NODE, correlationID);
                // Opened by hand rather than with writeSimpleElement so that the optional
                // attribute can go on before the text.
                builder.writeStartElement(RESPONSE_END_POINT_NODE);

                // For example, a pollInterval of three spaces trims to length 0 and writes no
                // attribute, while "10" writes PollInterval="10".
                if(( pollInterval != null )&&( pollInterval.trim().length() > 0 )){
                   builder.writeAttribute(POLLING_INTERVAL_ATTRIBUTE, pollInterval);
                }
                builder.writeText(responseEndPoint);
                builder.writeEndElement();
                builder.writeSimpleElement(TRANSFORMATION_NODE, transformation);
                builder.writeSimpleElement(GATEWAY_TEST_NODE, gatewayTest);
                // With no timestamp an empty element is written instead, so GatewayTimestamp is
                // always present.
                if (gatewayTimestamp != null) {
                    builder.writeSimpleTimeStampElement(GATEWAY_TIMESTAMP_NODE, gatewayTimestamp);
                } else {
                    builder.writeEmptyElement(GATEWAY_TIMESTAMP_NODE);
                }
                // Closes MessageDetails.
                builder.writeEndElement();


                //write sender details
                if((authentication.size() > 0 )||(x509Certificate != null)||(emailAddress != null )){
                    builder.writeStartElement(SENDER_DETAILS_NODE);

                    //write authentication
                    if( authentication.size() > 0 ){
                        builder.writeStartElement(IDAUTHENTICATION_NODE);
                        builder.writeSimpleElement(SENDER_ID_NODE,senderID);

                        // One Authentication element is written per entry, in the order the
                        // entries were added.
                        for(int x = 0; x < authentication.size(); x++){
                            builder.writeStartElement(AUTHENTICATION_NODE);
                            builder.writeSimpleElement(METHOD_NODE, authentication.get(x).getMethod().getValue());
                            builder.writeSimpleElement(ROLE_NODE, authentication.get(x).getRole());
                            builder.writeSimpleElement(VALUE_NODE,authentication.get(x).getValue());
                            builder.writeEndElement();
                        }
                        builder.writeEndElement();
                    }

                    //write certificate and email
                    builder.writeSimpleElement(X509_CERTIFICATE_NODE, x509Certificate);
                    builder.writeSimpleElement(EMAIL_ADDRESS_NODE, emailAddress);

                    builder.writeEndElement();
                }
            // Closes Header.
            builder.writeEndElement();


            //write GovTalk details
            builder.writeStartElement(GOVTALK_DETAILS_NODE);

                //write keys
                builder.writeStartElement(KEYS_NODE);
                for(int x = 0 ; x < keys.size(); x++){
                    Key key = keys.get(x);
                    builder.writeStartElement(KEY_NODE);
                    builder.writeAttribute(TYPE_ATTRIBUTE, key.getType());
                    builder.writeText(key.getValue());
                    builder.writeEndElement();
                }
                builder.writeEndElement();

                //write organisation
                if(organisations.size() >0 ){
                    builder.writeStartElement(TARGET_DETAILS_NODE);
                    // The whole organisations list goes to a writeSimpleElement overload that
                    // takes the list.
                    builder.writeSimpleElement(ORGANISATION_NODE,organisations);
                    builder.writeEndElement();
                }

                //write gateway validation
                if(gatewayValidationProcessed != null){
                    builder.writeStartElement(GATEWAY_VALIDATION_NODE);
                    builder.writeSimpleElement(PROCESSED_NODE, gatewayValidationProcessed.getValue());
                    builder.writeSimpleElement(RESULT_NODE, gatewayValidationResult.getValue());
                    builder.writeEndElement();
                }

                //write channel routing
                if(( channelURI != null)||( channelName != null)){
                   builder.writeStartElement(CHANNEL_ROUTING_NODE);
                    builder.writeStartElement(CHANNEL_NODE);
                    builder.writeSimpleElement(URI_NODE, channelURI);
                    builder.writeSimpleElement(NAME_NODE, channelName);
                    builder.writeSimpleElement(PRODUCT_NODE, channelProduct);
                    builder.writeSimpleElement(VERSION_NODE, channelVersion);
                    builder.writeEndElement();

                    // ID elements are siblings of Channel within ChannelRouting, not children of
                    // it.
                    for(int x = 0; x < channelID.size(); x++){
                       ChannelID id = channelID.get(x);
                        builder.writeStartElement(ID_NODE);
                        builder.writeAttribute(TYPE_ATTRIBUTE, id.getType());
                        builder.writeText(id.getValue());
                        builder.writeEndElement();
                    }

                    // Unlike GatewayTimestamp, there is no empty-element fallback here, so
                    // channelTimestamp goes to the builder as it was set.
                    builder.writeSimpleTimeStampElement(TIMESTAMP_NODE, channelTimestamp);
                    builder.writeEndElement();
                }


                //write any errors
                if( errors.size() > 0 ){
                    builder.writeStartElement(GOVTALK_ERRORS_NODE);
                    for(int x = 0; x < errors.size(); x ++ ){
                        builder.writeStartElement(ERROR_NODE);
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




                //write gateway additions
                if(gatewayAdditions != null){
                    builder.writeStartElement(GATEWAY_ADDITIONS_NODE);
                    generate(builder, gatewayAdditions);
                    builder.writeEndElement();
                }


            // Closes GovTalkDetails.
            builder.writeEndElement();

            //write body
            builder.writeStartElement(BODY_NODE);
            generate(builder, body);
            builder.writeEndElement();
            // Closes the GovTalkMessage root.
            builder.writeEndElement();
        } catch (XMLBuilder.XMLBuilderException e) {
            throw new EnvelopeGeneratorException("Problem generating GovTalk", e);

        }
    }

    public void setAuditID( String auditID ){
        this.auditID = auditID;
    }

    public void setCorreclationID(String correlationID){
        this.correlationID = correlationID;
    }

    /**
     * getValue is read immediately, so a null argument throws NullPointerException here; the same
     * applies to setQualifier and setTransforamtion.
     */
    public void setFunction(Function function) {
        this.function = function.getValue();
    }

    public void setGatewayTest(String gatewayTest) {
        this.gatewayTest = gatewayTest;
    }

    public void setGatewayTimestamp(Date gatewayTimestamp){
        this.gatewayTimestamp = gatewayTimestamp;
    }

    public void setClass(String mClass){
        this.messageClass = mClass;
    }

    public void setQualifier(Qualifier qualifier) {
        this.qualifier = qualifier.getValue();
    }

    /**
     * The poll interval comes first and the endpoint second, and both are swapped out together on
     * every call.
     */
    public void setResponseEndPoint(String pollInterval,String responseEndPoint){
        this.responseEndPoint = responseEndPoint;
        this.pollInterval = pollInterval ;
    }

    public void setTransactionID(String transactionID){
        this.transactionID = transactionID;
    }

    public void setTransforamtion(Transformation transformation) {
        this.transformation = transformation.getValue();
    }

    /**
     * Each call appends another Authentication entry rather than replacing earlier ones.
     */
    public void setAuthentication(Method method, String role, String value){
        Authentication auth = new Authentication();
        auth.setMethod(method);
        auth.setRole(role);
        auth.setValue(value);
        authentication.add(auth);
    }

    /**
     * Written only when at least one authentication entry has been added.
     */
    public void setSenderID(String senderID){
        this.senderID = senderID;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setX509Certificate(String certificate) {
        this.x509Certificate = certificate;
    }

    /**
     * The body is not written until generateContent runs.
     */
    public void setBody(ContentGenerator body) {
        this.body = body;
    }

    /**
     * Added IDs are written only when the channel URI or name is also set.
     */
    public void addChannelID( String type, String value ){
        ChannelID id = new ChannelID();
        id.setType(type);
        id.setValue(value);
        channelID.add(id);
    }

    public void setChannelName(String channelName){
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
     * The Error is stored by reference, so changes made to it before generateContent still show up
     * in the output.
     */
    public void addError(Error error){
        this.errors.add(error);
    }

    public void setGatewayAdditions(ContentGenerator gatewayAdditions) {
        this.gatewayAdditions = gatewayAdditions;
    }

    /**
     * Setting this enables GatewayValidation and requires setGatewayValidationResult as well.
     */
    public void setGatewayValidationProcessed(Processed processed){
        this.gatewayValidationProcessed = processed;
    }

    public void setGatewayValidationResult(Result result){
        this.gatewayValidationResult = result;
    }

    /**
     * Appends a key, keeping duplicates.
     */
    public void addKey(String type,String value){
        Key key = new Key();
        key.setType(type);
        key.setValue(value);
        keys.add(key);
    }

    /**
     * Each added organisation is written under TargetDetails, and the section appears only once at
     * least one has been added.
     */
    public void addOrganisation( String organisation ){
        organisations.add(organisation);
    }
}
