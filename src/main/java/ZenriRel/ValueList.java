/*
 * Ordered list of string values with an optional label that stays null until set; getValues
 * returns the live list.
 */
package ZenriRel;

import java.util.ArrayList;

class ValueList {

    private final ArrayList<String> values = new ArrayList();

    private String label = null;

    public void add(String value) {
        this.values.add(value);
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getLabel() {
        return this.label;
    }

    public ArrayList<String> getValues() {
        return this.values;
    }
}
