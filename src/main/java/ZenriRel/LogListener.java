package ZenriRel;

public interface LogListener
{
    void log(int level, String message);
}
