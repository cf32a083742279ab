package ZenriRel;

import java.util.Hashtable;

// Named objects kept for the run of a statement (such as its FileTrackerStore); a scope may sit inside a parent scope.
public class ScopeMap extends Hashtable<String, Object> {
    private final ScopeMap parent;

    public ScopeMap(ScopeMap parent) {
        this.parent = parent;
    }

    public ScopeMap getParent() {
        return parent;
    }
}
