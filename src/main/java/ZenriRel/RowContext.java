package ZenriRel;

public interface RowContext extends StatementContext
{
}
