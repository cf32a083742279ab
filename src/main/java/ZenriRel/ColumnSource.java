package ZenriRel;

// Where a column set takes its columns from: the statement that defines them.
public interface ColumnSource
{
    Statement2 getStatement();
}
