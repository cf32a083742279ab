package ZenriRel;

// Holds the expression context of the request the current thread serves.
public class ContextHolder {
    private static final ThreadLocal<ExpressionContext> CURRENT = new ThreadLocal<>();

    public static ExpressionContext current() {
        return CURRENT.get();
    }

    public static void set(ExpressionContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }
}
