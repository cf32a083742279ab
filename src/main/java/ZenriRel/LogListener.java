package ZenriRel;

public interface LogListener
{
    void log(int level, String message);

    default void log(int level, LogCategory category, java.util.function.Supplier<String> message)
    {
        log(level, category.line(message.get()));
    }
}
