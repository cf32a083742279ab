package ZenriRel;

// Receives what an engine reports: numbered events, results and messages.
public interface EngineListener
{
    void onEvent(int id, String value);

    void onResult(String field0, String field1, String field2, String[] field3);

    void onMessage(String message);
}
