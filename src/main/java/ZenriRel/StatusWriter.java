package ZenriRel;

import java.util.Vector;

// Writes one status row (success, error code, message, action, rows, batch id, job id, table, detail).
public interface StatusWriter {

    void writeRow(Vector row) throws Exception;
}
