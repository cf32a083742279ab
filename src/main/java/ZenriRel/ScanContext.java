package ZenriRel;

public interface ScanContext extends StatementContext
{
}
