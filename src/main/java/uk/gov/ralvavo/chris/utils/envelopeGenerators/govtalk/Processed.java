/*
 * Yes/no flag whose lower-case text fills the GatewayValidation Processed element.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

public enum Processed {

    NO("no"),YES("yes");

    private String value;

    private Processed(String value){
        this.value = value;
    }

    String getValue(){
        return value;
    }

}
