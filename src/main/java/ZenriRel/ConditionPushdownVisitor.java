package ZenriRel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * After the traversal visitor runs, copies WHERE filters across inner-join column equalities, so
 * each joined table gets the filter too.
 */
class ConditionPushdownVisitor extends ChainedHandler {
   public ConditionPushdownVisitor(ChainedHandler next, List<Exception> warnings) {
      super(next, warnings);
   }

   @Override
   public void handle(AbstractSourceObject statement, SalesforceMetadataProvider schema, ConnectionContext rewriteContext) throws Exception {
      if(statement instanceof AbstractLoadStatement) {
         if(statement instanceof CompoundStatement) {
            this.handle(((CompoundStatement)statement).getLeft(), schema, rewriteContext);
            this.handle(((CompoundStatement)statement).getRight(), schema, rewriteContext);
         } else {
            // Any load statement that is not compound is cast as a select.
            SelectStatement insert = (SelectStatement)statement;
            TraversalVisitor pushdownVisitor = new TraversalVisitor(this, this.errors, schema, rewriteContext);
            pushdownVisitor.visit(insert);
            if(insert.getFrom() != null) {
               CloneableList joins = insert.getJoinConditions();
               if(joins != null && joins.size() != 0) {
                  // The rewritten WHERE replaces the old one. Statements with no FROM are left as
                  // they are.
                  insert.setWhere(this.attachInnerJoinConditions(joins, insert.getWhere()));
               }
            }
         }
      }
   }

   private Expression attachInnerJoinConditions(CloneableList<JoinCondition> joins, Expression wc) {
      // The list is empty when no inner join has a usable column equality. In that case the WHERE
      // is returned unchanged.
      List eqs = collectInnerJoins(joins);
      if(eqs.isEmpty()) {
         return wc;
      } else {
         Expression updated = addConditions(wc, eqs);
         return updated;
      }
   }

   private static Expression addConditions(Expression wc, List<PairSwapper> eqs) {
      // With no WHERE there is nothing to copy, so null comes back and no condition is created.
      if(wc == null) {
         return null;
      } else {
         Expression alias;
         Expression arg;
         if(wc instanceof CompoundCriterion) {
            CompoundCriterion argument1 = (CompoundCriterion)wc;
            // OR branches are rewritten separately, because a filter only holds within its own
            // branch. Copying it across branches would change which rows match.
            if(argument1.getLogicalOperator() == LogicalOp.Or) {
               arg = addConditions((Expression)argument1.getLeft(), eqs);
               alias = addConditions((Expression)argument1.getRight(), eqs);
               return new CompoundCriterion(arg, LogicalOp.Or, alias);
            }
         } else if(wc instanceof NestedCriterion) {
            // The parentheses are kept, and only their content is rewritten.
            arg = addConditions((Expression)((NestedCriterion)wc).getFirstOperand(), eqs);
            return new NestedCriterion(arg);
         }

         // For leaves and AND chains, filters are copied first, then any OR or nested parts inside
         // the AND chain are visited.
         arg = propagateEqualities(wc, eqs);
         arg = rewriteOrs(arg, eqs);
         return arg;
      }
   }

   // Copies filters on one column of an inner-join equality to the other column until nothing new is added.
   private static Expression propagateEqualities(Expression wc, List<PairSwapper> eqs) {
      // Example: a join A.id = B.id with WHERE A.id IN (1, 2) yields WHERE A.id IN (1, 2) AND B.id
      // IN (1, 2). Filters are gathered again on every pass, so copies made in one pass are copied
      // on in the next. This carries a filter along a chain such as A.id = B.id, B.id = C.id.
      boolean changed = true;

      while(true) {
         while(changed) {
            changed = false;
            ArrayList filters = new ArrayList();
            collectSubqueryFilters(wc, filters);
            Iterator pairIterator = eqs.iterator();

            while(pairIterator.hasNext()) {
               PairSwapper colPair = (PairSwapper)pairIterator.next();
               Iterator filterIterator = filters.iterator();

               while(filterIterator.hasNext()) {
                  EqualityCondition filter = (EqualityCondition)filterIterator.next();
                  FieldExpression2 filterField = (FieldExpression2)filter.getLeftOperand();
                  AbstractElement filterExpr = filter.getRightOperand();
                  FieldExpression2 mirror = colPair.swap(filterField);
                  // A null mirror means this pair gives no counterpart for the filter's column.
                  if(mirror != null) {
                     // A fresh column node is built, so the new condition does not share the
                     // join's column node.
                     FieldExpression2 newColumn = new FieldExpression2(mirror.getTable(), mirror.getColumnName());
                     EqualityCondition mirrored = new EqualityCondition(newColumn, filter.getOperator(), null, filterExpr);
                     // A column that already has any equality condition gets no copy, whatever
                     // that condition's operator or value. This check also ends the loop, since
                     // each column can gain at most one copy.
                     if(!containsEquivalent(wc, mirrored)) {
                        if(wc != null) {
                           wc = new CompoundCriterion(wc, LogicalOp.And, mirrored);
                        } else {
                           wc = mirrored;
                        }

                        changed = true;
                     }
                  }
               }
            }
         }

         return wc;
      }
   }

   private static Expression rewriteOrs(Expression wc, List<PairSwapper> eqs) {
      if(wc instanceof CompoundCriterion) {
         CompoundCriterion and = (CompoundCriterion)wc;
         if(and.getLogicalOperator() == LogicalOp.And) {
            Expression argument1 = rewriteOrs((Expression)and.getLeft(), eqs);
            Expression argument2 = rewriteOrs((Expression)and.getRight(), eqs);
            // The original node is returned when neither side changed, so unchanged AND chains
            // keep their identity.
            return (Expression)(argument1 != and.getLeft() || argument2 != and.getRight()?new CompoundCriterion(argument1, LogicalOp.And, argument2):wc);
         }

         if(and.getLogicalOperator() == LogicalOp.Or) {
            // OR and nested parts found inside an AND chain get their own propagation through
            // addConditions.
            return addConditions(wc, eqs);
         }
      } else if(wc instanceof NestedCriterion) {
         return addConditions(wc, eqs);
      }

      return wc;
   }

   private static List<PairSwapper> collectInnerJoins(CloneableList<JoinCondition> joins) {
      ArrayList pairs = new ArrayList();
      Iterator joinIterator = joins.iterator();

      while(joinIterator.hasNext()) {
         JoinCondition join = (JoinCondition)joinIterator.next();
         // Only inner joins qualify. Copying a filter across an outer join would drop the rows
         // that the join keeps with no match.
         if(join.getType() == JoinKind.INNER) {
            Expression current = join.getCondition();
            collectEqualityJoins(current, pairs);
         }
      }

      return pairs;
   }

   private static void collectEqualityJoins(Expression expression, List<PairSwapper> pairs) {
      if(expression != null) {
         CompoundCriterion boolExpr;
         if(expression instanceof EqualityCondition) {
            EqualityCondition argument1 = (EqualityCondition)expression;
            // Only column = column conditions become pairs, and only when both tables are known
            // and differently named. Other operators and OR-joined conditions are ignored.
            if(argument1.getOperator() == FilterOperator.EQUAL && argument1.getLeftOperand() instanceof FieldExpression2 && argument1.getRightOperand() instanceof FieldExpression2) {
               FieldExpression2 argument2 = (FieldExpression2)argument1.getLeftOperand();
               FieldExpression2 column2 = (FieldExpression2)argument1.getRightOperand();
               if(argument2.getTable() == null || column2.getTable() == null) {
                  return;
               }

               if(!Strings.namesEqual(argument2.getTable().getName(), column2.getTable().getName())) {
                  pairs.add(new PairSwapper(argument2, column2));
                  return;
               }

               return;
            }
         } else if(expression instanceof CompoundCriterion) {
            boolExpr = (CompoundCriterion)expression;
            if(boolExpr.getLogicalOperator() == LogicalOp.And) {
               collectEqualityJoins((Expression)boolExpr.getLeft(), pairs);
               collectEqualityJoins((Expression)boolExpr.getRight(), pairs);
            }
         }

      }
   }

   private static void collectSubqueryFilters(Expression wc, List<EqualityCondition> filters) {
      if(wc != null) {
         CompoundCriterion bc;
         if(wc instanceof EqualityCondition) {
            EqualityCondition pb = (EqualityCondition)wc;
            // Only filters on a table-qualified column count: any operator against a
            // FilterCriteria, or IN and NOT IN against a value list. Only the top-level AND chain
            // is searched.
            if(pb.getLeftOperand() instanceof FieldExpression2 && ((FieldExpression2)pb.getLeftOperand()).getTable() != null) {
               if(pb.getRightOperand() instanceof FilterCriteria) {
                  filters.add(pb);
               } else if((pb.getOperator() == FilterOperator.IN || pb.getOperator() == FilterOperator.NOT_IN) && pb.getRightOperand() instanceof ValueListExpression) {
                  filters.add(pb);
               }
            }
         } else if(wc instanceof CompoundCriterion) {
            bc = (CompoundCriterion)wc;
            if(bc.getLogicalOperator() == LogicalOp.And) {
               collectSubqueryFilters((Expression)bc.getLeft(), filters);
               collectSubqueryFilters((Expression)bc.getRight(), filters);
            }
         }

      }
   }

   /**
    * Both the column and table names must match. A null argument or a missing table on either side
    * means no match.
    */
   protected static boolean sameColumn(FieldExpression2 a, FieldExpression2 b) {
      if(a != null && b != null) {
         if(!Strings.namesEqual(a.getColumnName(), b.getColumnName())) {
            return false;
         } else {
            String defA = a.getTable() != null?a.getTable().getName():null;
            String defB = b.getTable() != null?b.getTable().getName():null;
            if(defA != null && defB != null) {
               return Strings.namesEqual(defA, defB);
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   private static boolean containsEquivalent(Expression wc, EqualityCondition cond) {
      if(wc == null) {
         return false;
      } else if(wc instanceof EqualityCondition) {
         EqualityCondition pb = (EqualityCondition)wc;
         // Matching looks at the left column only. Conditions inside OR branches count too, but
         // nested ones do not.
         if(!(pb.getLeftOperand() instanceof FieldExpression2)) {
            return false;
         } else {
            FieldExpression2 f1 = (FieldExpression2)pb.getLeftOperand();
            FieldExpression2 f2 = (FieldExpression2)cond.getLeftOperand();
            return sameColumn(f1, f2);
         }
      } else if(wc instanceof CompoundCriterion) {
         CompoundCriterion bc = (CompoundCriterion)wc;
         return containsEquivalent((Expression)bc.getLeft(), cond) || containsEquivalent((Expression)bc.getRight(), cond);
      } else {
         return false;
      }
   }
}
