/*
 * Pass or fail outcome whose lower-case text fills the GatewayValidation Result element.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

public enum Result {

    PASS("pass"),FAIL("fail");

    private String value;

    private Result(String value){
        this.value = value;
    }

    String getValue(){
        return value;
    }

}
