package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

/**
 * The values are the lower-case strings written into the Function element.
 */
public enum Function {

    SUBMIT("submit"),LIST("list"),DELETE("delete");

    private String value;

    private Function(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

}
