package ZenriRel;

import java.util.ArrayList;

// An ordered list of strings read by position.
public class StringList extends ArrayList<String> {
    public String getString(int index) {
        return get(index);
    }

    public void removeAt(int index) {
        remove(index);
    }
}
