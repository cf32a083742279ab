package ZenriRel;

import java.sql.PreparedStatement;
import java.util.List;

// A statement prepared on a destination DbConnection: the JDBC statement and the names of its parameter markers in the order they stand.
public class CoreStatement {
    private final PreparedStatement statement;
    private final List<String> parameterNames;

    public CoreStatement(PreparedStatement statement, List<String> parameterNames) {
        this.statement = statement;
        this.parameterNames = parameterNames;
    }

    public PreparedStatement getStatement() {
        return statement;
    }

    public List<String> getParameterNames() {
        return parameterNames;
    }

    public void close() throws Exception {
        statement.close();
    }
}
