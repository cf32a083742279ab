package ZenriRel;

// Settings of a destination DbConnection: whether the statements it prepares take their parameters by name rather than by position.
public class DbSettings {
    public boolean useNamedParameters;
}
