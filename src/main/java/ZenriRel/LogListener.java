/*
 * Only log(int, String) must be implemented; the category overloads format a line and forward it
 * there.
 */
package ZenriRel;

public interface LogListener
{
    void log(int level, String message);

    default boolean isEnabled(int level, LogCategory category)
    {
        return true;
    }

    default void log(int level, LogCategory category, java.util.function.Supplier<String> message)
    {
        // The supplier is always evaluated, because isEnabled is not consulted here.
        log(level, category.line(message.get()));
    }

    default void log(int level, LogCategory category, String format, Object... args)
    {
        log(level, category.line(Strings.format(format, args)));
    }
}
