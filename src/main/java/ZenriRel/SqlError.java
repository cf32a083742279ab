/*
 * Pairs a numeric error code with a five-character SQLSTATE and a message, and provides shared
 * predefined errors whose messages are empty. withMessage returns a new instance with the same
 * code and state, so callers can attach detail without changing the shared constants.
 */
package ZenriRel;

public class SqlError {
    /**
     * Several constants share a SQLSTATE: 42000 covers the syntax, command-not-allowed,
     * invalid-argument and permission errors, so the numeric code is what tells them apart.
     */
    public static SqlError GENERAL_ERROR = new SqlError(1003, "HY000", "");
    public static SqlError OUT_OF_MEMORY_ERROR = new SqlError(1037, "HY001", "");
    public static SqlError BAD_HANDSHAKE_ERROR = new SqlError(1043, "08S01", "");
    public static SqlError SYNTAX_ERROR = new SqlError(1064, "42000", "");
    public static SqlError COMMAND_NOT_ALLOWED_ERROR = new SqlError(1148, "42000", "");
    public static SqlError UNKNOWN_COMMAND_ERROR = new SqlError(1047, "08S01", "");
    public static SqlError PROCEDURE_NOT_SUPPORTED_ERROR = new SqlError(1314, "0A000", "");
    public static SqlError ACCESS_DENIED_ERROR = new SqlError(1045, "28000", "");
    public static SqlError INVALID_ARGUMENT_ERROR = new SqlError(2001, "42000", "");
    public static SqlError PERMISSION_ERROR = new SqlError(1149, "42000", "");

    private int errorCode;
    private String sqlState;
    private String message;

    public SqlError(int errorCode, String sqlState, String message) {
        this.errorCode = errorCode;
        this.sqlState = sqlState;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSqlState() {
        return sqlState;
    }

    public String getMessage() {
        return message;
    }

    /**
     * SYNTAX_ERROR.withMessage("near FROM") gives code 1064, state 42000 and that message, while
     * SYNTAX_ERROR keeps its empty message.
     */
    public SqlError withMessage(String message) {
        return new SqlError(this.errorCode, this.sqlState, message);
    }
}
