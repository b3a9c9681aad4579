/*
 * Sender authentication methods, each carrying the text written into the Method element.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

public enum Method {

    CLEAR("clear"),MD5("MD5"),W3Csigned("W3Csigned");

    private String value;

    private Method(String value){
        this.value = value;
    }

    String getValue(){
        return value;
    }

}
