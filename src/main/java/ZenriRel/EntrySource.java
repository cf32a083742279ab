package ZenriRel;

// Where the content of a file entry comes from.
public interface EntrySource
{
}
