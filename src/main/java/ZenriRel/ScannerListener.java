package ZenriRel;

// Receives the scanner it listens to, before scanning starts.
public interface ScannerListener
{
    void attach(SqlScanner scanner);
}
