package ZenriRel;

// Told when a session variable is set to a new value.
interface VariableChangeListener {
    void variableChanged(String name, String value);
}
