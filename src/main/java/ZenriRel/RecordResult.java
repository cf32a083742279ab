package ZenriRel;

// Outcome of one record of a SOAP DML call: its id, success flag and joined error message.
class RecordResult {
    private final String id;
    private final boolean success;
    private final String errors;
    private final ContentObjectType type;

    RecordResult(String id, boolean success, String errors, ContentObjectType type) {
        this.id = id;
        this.success = success;
        this.errors = errors;
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrors() {
        return errors;
    }
}
