/*
 * Logging callback contract: implementations receive leveled error, warning and info text, traces
 * and typed events, records with ids, user and connection type at three detail levels, raw data
 * dumps and plain messages.
 */
package ZenriRel;

public interface EventLogger
{
    void error(int logLevelDefault, String str);

    void errorAt(String methodName, int lineNumber, String message);

    void warn(int logLevelDefault, String str);

    void info(int logLevelDefault, String str);

    void trace(String id, int logLevel);

    void event(int eventType, String eventSubType, String eventTypeTextualDescription);

    void record(String id, int logLevel, String stringId, int connectionType, String userId, int[] resultLine);

    void recordShort(String id, int logLevel, String stringId, int connectionType, String userId);

    void recordFull(String id, int logLevel, String stringId, int connectionType, String userId, int direction, int msgLen);

    void data(byte[] data, String defaultJson, String errorLevels, String tableFormat, boolean[] loadedTableStructure);

    void message(String message);

}
