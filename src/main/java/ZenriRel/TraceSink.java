package ZenriRel;

// Where a settings source sends its trace output.
public interface TraceSink {
}
