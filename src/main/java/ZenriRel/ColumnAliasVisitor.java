package ZenriRel;

import java.util.List;

/**
 * ColumnAliasVisitor - this executes a single pass over each select and
 * ensures that for each top level column (not in a subquery), an
 * alias exists for that column.
 */
public class ColumnAliasVisitor extends ChainedHandler
{
  /**
   * One counter serves every select this visitor handles, both sides of a compound statement
   * included, so generated names never repeat: Column0, Column1, and so on.
   */
  private int columnCounter = 0;
  /**
   * @inheritDoc
   * @see ZenriRel.ChainedHandler#ChainedHandler(ZenriRel.ChainedHandler, List)
   */
  public ColumnAliasVisitor(ChainedHandler parent, List<Exception> errors)
  {
    super(parent, errors);
  }
  
  

  /**
   * @inheritDoc
   * @see ZenriRel.ChainedHandler#handle(ZenriRel.AbstractSourceObject, ZenriRel.SalesforceMetadataProvider, ZenriRel.ResultHandler)
   */
  public void handle(AbstractSourceObject toSql, final SalesforceMetadataProvider sfdcMetadata, ConnectionContext resultHandler) throws Exception
  {
    if (toSql instanceof AbstractLoadStatement)
    {
      // Each side of a compound statement is aliased separately by recursion.
      if (toSql instanceof CompoundStatement)
      {
        handle(((CompoundStatement) toSql).getLeft(), sfdcMetadata, resultHandler);
        handle(((CompoundStatement) toSql).getRight(), sfdcMetadata, resultHandler);
      }
      else
      {
        SelectStatement ss = (SelectStatement)toSql;
        
        TraversalVisitor avv = new TraversalVisitor(this, errors, sfdcMetadata, resultHandler);

        // The traversal runs before aliases are added, so it sees the columns without generated
        // names.
        avv.visit(toSql);

        CloneableList<FieldExpression> selectedColumns = ss.getSelectedColumns();
        if (selectedColumns.size() > 0)
        {
          // Rebuild columns and apply aliases
          CloneableList<FieldExpression> newSelectedColumns = new CloneableList<FieldExpression>();
          
          for (int j = 0; j < selectedColumns.size(); j++)
          {
            FieldExpression outputColumn = selectedColumns.get(j);
            // Columns that already have an alias are kept as they are. Column types not listed
            // below pass through unchanged.
            if (outputColumn instanceof VariableReference)
            {
              String name = null;
              if (null == outputColumn.getAlias())
              {
                if (new SystemVariableFunctionParser().matches(outputColumn))
                {
                  LiteralExpression amo = (LiteralExpression)outputColumn.getExpression();
                  String fieldName = amo.getFieldName();
                  // Assumes the field name has at least two characters. For example, a
                  // six-character name yields a four-character alias.
                  name = fieldName.substring(2); // drop the two-character variable prefix
                }
                else
                {
                  name = nextColumnName();
                }

                VariableReference cco = (VariableReference)outputColumn; 
                // The column is replaced with a new aliased instance instead of being changed in
                // place.
                outputColumn = new VariableReference(cco.getExpression(), name);
              }
            }
            else if (outputColumn instanceof SourcedExpression)
            {
              String name = null;
              if (null == outputColumn.getAlias())
              {
                name = nextColumnName();              
                SourcedExpression nff = (SourcedExpression)outputColumn; 
                outputColumn = new SourcedExpression(name, (ArithmeticExpression)nff.getExpression());
              }
            }
            else if (outputColumn instanceof AggregateExpression)
            {
              String name = null;
              if (null == outputColumn.getAlias())
              {
                name = nextColumnName();              
                AggregateExpression bfc = (AggregateExpression)outputColumn; 
                outputColumn = new AggregateExpression(bfc.getName(), name, bfc.getArguments(), bfc.isDistinct(), bfc.getColumnContext());
              }
            }
            else if (outputColumn instanceof CopyableItemDef)
            {
              String name = null;
              if (null == outputColumn.getAlias())
              {
                name = nextColumnName();
                CopyableItemDef fco = (CopyableItemDef) outputColumn; 
                outputColumn = new CopyableItemDef(name, (SubqueryExpr) fco.getExpression());
              }
            }

            newSelectedColumns.add(outputColumn);
          }
          
          // The list is replaced only when it was non-empty. An empty select list is left
          // untouched.
          ss.setSelectedColumns(newSelectedColumns);
        }
      }
    }
  }
  
  private String nextColumnName()
  {
    // Post-increment, so the first name generated is Column0.
    return "Column" + columnCounter++;
  }
}
