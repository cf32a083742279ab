package ZenriRel;

// An argument of a non-query SQL command.
public interface CommandArgument
{
}
