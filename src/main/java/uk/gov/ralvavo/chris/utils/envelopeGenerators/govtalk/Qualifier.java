/*
 * Message qualifiers whose text fills the Qualifier element; this getValue is public, unlike the
 * package-private getters on the other enums.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

public enum Qualifier {

    REQUEST("request"),ACKNOWLEDGEMENT("acknowledgement"),RESPONSE("response"),POLL("poll"),ERROR("error");

    private String value;

    private Qualifier(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

}
