package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The components of one repetition of a composite element, in order.
public class ComponentGroup {
    private final List<Component2> components = new ArrayList<Component2>();

    public int size() {
        return components.size();
    }

    public Component2 get(int index) {
        return components.get(index);
    }

    public void add(Component2 component) {
        components.add(component);
    }

    public void insert(Component2 component, int index) {
        components.add(index, component);
    }
}
