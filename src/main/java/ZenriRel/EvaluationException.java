package ZenriRel;

// An evaluation error raised where no checked exception can be thrown; the cause keeps the original code.
public class EvaluationException extends RuntimeException {

    public EvaluationException(ApiException cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
