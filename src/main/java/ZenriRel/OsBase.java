package ZenriRel;

// Base of the per-platform entry records of an archive.
public class OsBase extends EntryBase
{
}
