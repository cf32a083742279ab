/*
 * Holds a label and two string vectors, all starting empty rather than null.
 */
package ZenriRel;

import java.util.Vector;

class ValueLists
{

    public ValueLists()
    {
        label = "";
        values = new Vector<String>();
        types = new Vector<String>();
    }

    public String label;
    public Vector<String> values;
    public Vector<String> types;
}
