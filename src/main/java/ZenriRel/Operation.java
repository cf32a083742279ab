package ZenriRel;

import java.util.Vector;

// An operation a script defines: its name, the items it selects and the properties of the entity it returns.
public class Operation {
    public String name;
    public final Vector items = new Vector();
    public final Vector properties = new Vector();

    public Operation(String name) {
        this.name = name;
    }
}
