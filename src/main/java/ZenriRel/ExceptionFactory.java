package ZenriRel;

public interface ExceptionFactory {

    static ParseException create(String source, String message, Object... args) {
        return ErrorFactory.create(source, message, args);
    }

    static ParseException create(ErrorCategory category, String message, Object... args) {
        return new ParseException(category.code, MessageFormatter.format(message, args));
    }

    static ParseException create(ErrorInfo info) {
        return new ParseException(info.getCategory().code, info.getMessage(), null, info.getCode());
    }

    static ParseException create(ErrorDetails details) {
        String kind = details.getAttribute("exception.code");
        return new ParseException(kind == null ? details.getCategory().code : kind, details.getMessage(), null, details.getCode());
    }

    static ParseException wrap(Throwable cause, ErrorInfo info) {
        return new ParseException(info.getCategory().code, info.getMessage(), cause, info.getCode());
    }

    static ParseException invalidArgument(String message) {
        return create(ErrorCategory.CORE, message);
    }

    static ParseException operationFailed(String message) {
        return create(ErrorCategory.DATA_SOURCE, message);
    }

    static ParseException parameterError(ApiRequest request, String message) {
        return ErrorFactory3.queryError(request, message);
    }

    static String getCode(ApiException3 error) {
        return error.getCode();
    }
}
