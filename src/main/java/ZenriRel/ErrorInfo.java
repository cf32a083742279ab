package ZenriRel;

// The parts of an error to raise: the area it comes from, its numeric code and its message.
public class ErrorInfo {
    private final ErrorCategory category;
    private final int code;
    private final String message;

    public ErrorInfo(ErrorCategory category, int code, String message) {
        this.category = category == null ? ErrorCategory.CORE : category;
        this.code = code;
        this.message = message;
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private ErrorCategory category;
        private int code;
        private String message;

        public Builder category(ErrorCategory category) {
            this.category = category;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public ErrorInfo build() {
            return new ErrorInfo(category, code, message);
        }
    }
}
