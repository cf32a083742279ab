/*
 * Normalizes a parsed query and rewrites select-list expressions. normalize runs a
 * NormalizationVisitor over a table expression and collects errors into a list instead of
 * stopping; it then stores them as one combined ApiException3, which getError returns. The static
 * helpers work on a select list. resolveDuplicateAliases rebuilds unaliased aggregates whose name
 * is unique, and rewriteNode and rewriteExpr walk an expression tree, replacing column references
 * with matching select-list items. Changed nodes are either rebuilt or taken from the select list,
 * while unchanged aggregate subtrees come back as the same instance, which the identity checks in
 * rewriteNode rely on.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.List;

public final class QueryNormalizer
{
    public static boolean verbose= false;
    /**
     * Assigned only when a normalize call collects errors; nothing in this class resets it.
     */
    private ApiException3 error;

  public AbstractSourceObject normalize( SqlStatement sel, AbstractSourceObject tblExp, ConnectionHolder conn )
  {
      ArrayList errors = new ArrayList();
      NormalizationContext opts = null;

      // Without a connection no NormalizationContext is made, so the visitor gets null options and
      // complete is skipped.
      if ( conn != null )
      {
          opts = new NormalizationContext( conn);
      }

      new NormalizationVisitor( sel, conn, opts, errors ).visit( tblExp);

      if ( opts != null )
      {
          opts.complete();
      }

      // The returned object is the tblExp argument itself; normalize builds no replacement.
      AbstractSourceObject target = tblExp;

      if ( errors.size() > 0 )
      {
          this.error = combineErrors( errors);
      }

      return target;
  }

  public Exception getError()
  {
      return this.error;
  }


  /**
   * Rebuilds each select-list aggregate that has no explicit alias and whose name occurs exactly
   * once among the aggregates, so that it carries an alias. For example, in SUM(a), SUM(b),
   * COUNT(c) the two SUM items count 2 and are skipped, while COUNT counts 1 and is rebuilt.
   */
  public static void resolveDuplicateAliases( CloneableList<FieldExpression> sels) throws Exception
  {
      List aggregates = new ArrayList();

      // The counts below use this list of the original objects, so replacements made by set later
      // do not change them.
      for ( int i = 0; i < sels.size(); i++ )
      {
          FieldExpression sel = (FieldExpression) sels.get( i);

          if ( !( sel instanceof AggregateExpression) )
              continue;

          aggregates.add( (AggregateExpression) sel );
      }

      for ( int i = 0; i < sels.size(); i++ )
      {
          FieldExpression sel = (FieldExpression) sels.get( i);

          if ( !( sel instanceof AggregateExpression) )
              continue;

          AggregateExpression agg = (AggregateExpression) sel;

          if ( agg.isExplicitAlias() )
              continue;

          int count = 0;

          for ( int j = 0; j < aggregates.size(); j++ )
          {
              AggregateExpression a = (AggregateExpression) aggregates.get( j);

              if ( Strings.isEqual( a.getName(), agg.getName() ) )
              {
                  ++count;
              }
          }

          // only names that occur exactly once are rewritten
          if ( 1 != count )
              continue;

          // check udf
          boolean isUdf = ( agg.getFunctionKind() != null && Strings.isEqual( "UDF", agg.getFunctionKind() ) );
          // A UDF keeps its current alias; any other aggregate gets its function name as alias.
          String alias = isUdf ? agg.getAlias() : agg.getName();
          AggregateExpression newSel = null;

          // IgnorableColumn is a subtype of AggregateExpression, so it is checked first; this
          // keeps its type and tag in the copy.
          if ( agg instanceof IgnorableColumn )
          {
              newSel = new IgnorableColumn( agg.getName(), alias
                      , agg.getArguments(), true, agg.getColumnContext(), ( ( IgnorableColumn) agg ).getTag());
          }
          else
          {
              newSel = new AggregateExpression( agg.getName(), alias
                      , agg.getArguments(), agg.getColumnContext() );
          }

          sels.set( i, newSel);
      }
  }

  // Main rewrite dispatcher
  @SuppressWarnings("unchecked")
  public static FieldExpression rewriteNode( FieldExpression targetExp, CloneableList<FieldExpression> sels) throws Exception
  {
      // targetExp itself is returned when no branch changes it, as for ValueExpression,
      // ConstantExpression, CopyableItemDef or an unmatched column.
      FieldExpression newTarget = targetExp;

      if ( targetExp instanceof AggregateExpression )
      {
          boolean isChanged = false;
          AggregateExpression aggregateExpression = (AggregateExpression) targetExp;
          CloneableList curExps = new CloneableList();

          // Each argument is handled by its kind: FieldExpression arguments recurse here,
          // Expression arguments go to rewriteExpr, and others are kept as they are.
          for ( AbstractElement exp : aggregateExpression.getArguments() )
          {
              if ( exp instanceof FieldExpression )
              {
                  FieldExpression newExp = rewriteNode((FieldExpression) exp, sels);
                  curExps.add(newExp);
                  // Change is detected by reference, so a nested rewrite that returns its own
                  // input counts as unchanged.
                  if ( newExp != exp )
                      isChanged = true;
              }
              else if ( exp instanceof Expression )
              {
                  Expression newExp = rewriteExpr((Expression) exp, sels);
                  curExps.add(newExp);
                  if ( newExp != exp )
                      isChanged = true;
              }
              else
              {
                  curExps.add(exp);
              }
          }

          // With no changed argument the original aggregate is returned, which lets callers
          // compare by identity.
          if ( !isChanged )
          {
              return aggregateExpression;
          }

          // Create new aggregateExpression
          if ( aggregateExpression instanceof IgnorableColumn )
          {
              newTarget = new IgnorableColumn(aggregateExpression.getName()
                      , aggregateExpression.getAlias(), curExps
                      , true
                      , aggregateExpression.getColumnContext()
                      , ( (IgnorableColumn) aggregateExpression ).getTag());
          }
          else
          {
              newTarget = new AggregateExpression(aggregateExpression.getName()
                      , aggregateExpression.getAlias()
                      , curExps
                      , aggregateExpression.getColumnContext());
          }
      }
      else if ( targetExp instanceof SourcedExpression )
      {
          SourcedExpression tncol = (SourcedExpression) targetExp;
          // The inner expression is cast to ArithmeticExpression and only its two operands are
          // rewritten; a new SourcedExpression is built even when neither operand changes.
          ArithmeticExpression coloder = (ArithmeticExpression) tncol.getExpression();
          AbstractElement left = coloder.getLeft();
          AbstractElement right = coloder.getRight();
          AbstractElement adaptLeft = left;
          AbstractElement adaptRight = right;

          if ( left instanceof FieldExpression )
              adaptLeft = rewriteNode( (FieldExpression) left, sels);
          if ( right instanceof FieldExpression )
              adaptRight = rewriteNode( (FieldExpression) right, sels);

          ArithmeticExpression arithExp = new ArithmeticExpression( coloder.getOperator(), adaptLeft, adaptRight);
          newTarget = new SourcedExpression(tncol.getAlias(), arithExp, tncol.isExplicitAlias());
      }
      else if ( targetExp instanceof ValueExpression )
      {

      }
      else if ( targetExp instanceof FieldExpression2 )
      {
          FieldExpression2 colExp = (FieldExpression2) targetExp;
          // A column with an explicit alias is rebuilt from its qualifier and name only, without
          // looking at the select list.
          if ( colExp.isExplicitAlias() )
          {
              newTarget = new FieldExpression2(((FieldExpression2) targetExp).getQualifier()
                  , targetExp.getName());
              return newTarget;
          }

          ColumnMatcher comparer = new ColumnMatcher();
          FieldExpression findExp = null;

          // The first select item that ColumnMatcher matches is used.
          for ( FieldExpression exp : sels )
          {
              if ( comparer.matchesColumns( colExp, exp) )
              {
                  findExp = exp;
                  break;
              }
          }

          if ( findExp instanceof FieldExpression2 )
          {
              // A qualifier on the reference takes precedence, otherwise the matched item's
              // qualifier is used; the name always comes from the matched item.
              if ( ((FieldExpression2) targetExp).getQualifier() != null )
              {
                  newTarget = new FieldExpression2(((FieldExpression2) targetExp).getQualifier()
                      , findExp.getName());
                  return newTarget;
              }

              newTarget = new FieldExpression2( findExp.getQualifier()
                  , findExp.getName());
              return newTarget;
          }
          else if ( findExp instanceof AggregateExpression && findExp.isExplicitAlias() )
          {
              // An explicitly aliased aggregate match is copied with false as the fourth
              // constructor argument, and IgnorableColumn is tested first so its tag is kept.
              if ( findExp instanceof IgnorableColumn )
              {
                  newTarget = new IgnorableColumn( findExp.getName(), findExp.getAlias()
                      , ((IgnorableColumn) findExp).getArguments(), false
                      , ((IgnorableColumn) findExp).getColumnContext(), ((IgnorableColumn) findExp).getTag() );
                  return newTarget;
              }
              else
              {
                  newTarget = new AggregateExpression( findExp.getName(), findExp.getAlias()
                      , ((AggregateExpression)findExp).getArguments(), false
                      , ((AggregateExpression)findExp).getColumnContext() );
                  return newTarget;
              }
          }
          else if ( findExp != null )
          {
              // Any other match is returned as the select-list object itself.
              newTarget = findExp;
          }
      }
      else if ( ( targetExp instanceof ConstantExpression )
              || ( targetExp instanceof CopyableItemDef )
      )
      {

      }

      return newTarget;
  }

  // Expression rewrite
  @SuppressWarnings("unchecked")
  private static Expression rewriteExpr(Expression origin, CloneableList<FieldExpression> sels) throws Exception
  {
    // Only CompoundCriterion, InExpression, and a NotExpression with an Expression operand are
    // rebuilt; the BetweenExpression and CriteriaNode branches and all other expressions return
    // the origin as given.
    Expression newExp = origin;
    if ( origin instanceof CompoundCriterion )
    {
      CompoundCriterion comp = (CompoundCriterion)origin;
      AbstractElement leftid = comp.getLeft();
      AbstractElement rightid = comp.getRight();
      AbstractElement leftTarget = leftid;
      AbstractElement rightTarget = rightid;

      // Each side recurses only when it is an Expression, and a new CompoundCriterion with the
      // same connector is always built.
      if ( leftid instanceof Expression )
          leftTarget = (AbstractElement) rewriteExpr( (Expression) leftid, sels );
      if ( rightid instanceof Expression )
          rightTarget = (AbstractElement) rewriteExpr( (Expression) rightid, sels );

      newExp = new CompoundCriterion( leftTarget, comp.getConnector(), rightTarget);
    }
    else if ( origin instanceof BetweenExpression )
    {
        BetweenExpression compExpr = (BetweenExpression) origin;
    }
    else if ( origin instanceof NotExpression )
    {
      NotExpression notExp = (NotExpression)origin;
      AbstractElement target = notExp.getOperand();

      if ( target instanceof Expression )
      {
          Expression modTarget = rewriteExpr( (Expression) target, sels );
          newExp = new NotExpression( modTarget );
      }
    }
    else if ( origin instanceof CriteriaNode )
    {
      CriteriaNode orExp = (CriteriaNode)origin;
    }
    else if ( origin instanceof InExpression )
    {
      InExpression inExp = (InExpression)origin;
      AbstractElement left = inExp.getLeft();
      AbstractElement right = inExp.getRight();
      AbstractElement modLeft = left;
      AbstractElement modRight = right;

      // Operands that are FieldExpressions go through rewriteNode, and operator and option carry
      // over into a new InExpression.
      if ( left instanceof FieldExpression )
          modLeft = rewriteNode( (FieldExpression) left, sels );
      if ( right instanceof FieldExpression )
          modRight = rewriteNode( (FieldExpression) right, sels );
      newExp = new InExpression( modLeft, inExp.getOperator(), inExp.getOption(), modRight );
    }

    return newExp;
  }

  // Combines the collected errors into one exception
  private static ApiException3 combineErrors( List<Exception> exps )
  {
      // Messages are joined with Strings.NEWLINE, one for each collected exception, in list order.
      StringBuilder sb = new StringBuilder();
      boolean isFatal = false;

      for ( Exception exp : exps )
      {
          if ( sb.length() > 0 )
          {
              sb.append( Strings.NEWLINE );
          }
          sb.append( Strings.exceptionMessage( exp) );

          // An error is fatal when it or its direct cause is a normalization error; continue skips
          // the cause check once the error itself qualifies.
          if ( isNormalizationError( exp) )
          {
              isFatal = true;
              continue;
          }
          if ( isNormalizationError( exp.getCause() ) )
          {
              isFatal = true;
          }
      }

      // Both outcomes share code 0 and type SQL and differ only in the exception.code attribute;
      // for example, an ApiException3 coded Column Ambiguous Exception listed with a
      // RuntimeException gives the fatal attribute.
      if ( isFatal )
      {
          return ExceptionFactory.create( new ErrorDetails.Builder().setCode( 0 )
              .setType( ErrorCode.SQL )
              .setMessage( sb.toString()).setAttribute( "exception.code", "Fatal error on normalization" )
              .build());
      }
      else
      {
          return ExceptionFactory.create( new ErrorDetails.Builder().setCode( 0 )
              .setType( ErrorCode.SQL )
              .setMessage( sb.toString()).setAttribute( "exception.code", "Common error on normalization" )
              .build());
      }
  }

  public static boolean isNormalizationError( Throwable exp )
  {
      // Taken together, the three checks return true for any ApiException3 whose code is not
      // Normalization No Support Exception, and false for null and for every other throwable.
      if ( exp instanceof ApiException3 && Strings.isEqual( "Column Ambiguous Exception", ExceptionFactory.getCode( (ApiException3) exp ) ) )
      {
          return true;
      }
      if ( exp instanceof ApiException3 && Strings.isEqual( "Table Ambiguous Exception", ExceptionFactory.getCode( (ApiException3) exp ) ) )
      {
          return true;
      }
      if ( exp instanceof ApiException3 && !Strings.isEqual( "Normalization No Support Exception", ExceptionFactory.getCode( (ApiException3) exp ) ) )
      {
          return true;
      }
      return false;
  }
}
