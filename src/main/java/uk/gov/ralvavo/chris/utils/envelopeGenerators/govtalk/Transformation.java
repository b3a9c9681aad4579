/*
 * Transformation formats; TEXT writes lower-case "text" while XML and HTML keep upper case.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

public enum Transformation {

    XML("XML"),HTML("HTML"),TEXT("text");

    private String value;

    private Transformation(String value){
        this.value = value;
    }

    String getValue(){
        return value;
    }

}
