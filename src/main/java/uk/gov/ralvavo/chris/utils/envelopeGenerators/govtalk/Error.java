/*
 * Collects one error's raised-by, number and type strings plus repeatable text and location lines
 * through its public setters and adders. The package-private getters pass these values to the
 * envelope writer, and each list getter copies its list into a new array.
 */
package uk.gov.ralvavo.chris.utils.envelopeGenerators.govtalk;

import java.util.ArrayList;

public class Error{
    /**
     * Each addLocation call appends in call order, and duplicates and nulls are kept; the same
     * holds for text.
     */
    private ArrayList<String> location = new ArrayList<String>();
    private String number;
    private String raisedBy;
    private ArrayList<String> text = new ArrayList<String>();
    private String type;

    public void addLocation(String location){
        this.location.add(location);
    }
    
    public void setNumber(String number){
        this.number = number;
    }

    public void setRaisedBy(String raisedBy){
        this.raisedBy = raisedBy;
    }

    public void addText(String text){
        this.text.add(text);
    }

    public void setType(String type){
        this.type = type;
    }

    /**
     * Sizing the array to the list means toArray fills and returns that array, so callers get a
     * snapshot that later additions do not change.
     */
    String[] getLocation() {
        return location.toArray(new String[this.location.size()]);
    }

    String getNumber() {
        return number;
    }

    String getRaisedBy() {
        return raisedBy;
    }

    String[] getText() {
        return text.toArray(new String[this.text.size()]);
    }

    String getType() {
        return type;
    }
}
