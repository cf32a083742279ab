/*
 * Walks a criteria tree twice. First, evaluate builds a CriteriaResult for each node from its
 * children, bottom-up, and stores it in the results map keyed by that node. Then propagate walks
 * down from the root using those stored results. It hands whole subtrees to the ProjectionBuilder
 * sink as pruned criteria, and records each remaining equality leaf as a partial Where entry in
 * the query options. The process method must be the entry point, because propagate and pruneNode
 * only read results that evaluate has stored. Node types other than compound, NOT and equality
 * raise an error.
 */
package ZenriRel;

import java.util.HashMap;

/**
 * This visitor traverses all the nodes of the criteria, from top to bottom
 * (post order), determines whether it could possibly be evaluated to false.
 * 
 * <pre>
 * A node is determined as non-false if it:
 * 1. Does not contain or child; OR
 * 2. Implies one or more p-c criteria.
 * 
 * The non-false result of a node also infects all its non-leaf children nodes. This results in the
 * ability to prune p-c criteria from visiting in the OR branches.
 * 
 * every comparision's left side is field name. Don't check comparision like this 'abc' = 1!
 * </pre>
 */
public class CriteriaResolver {

  private final HashMap<Expression, CriteriaResult> results = new HashMap<Expression, CriteriaResult>();
  private final QueryContext context;
  private final FilterAnalysis tableMapper;
  private final ProjectionBuilder sink;

  public CriteriaResolver(QueryContext context, FilterAnalysis tableMapper, ProjectionBuilder sink) {
    this.context = context;
    this.sink = sink;
    this.tableMapper = tableMapper;
  }

  public void process(Expression expr) throws ParseException {
    // The root starts with the flag false, and only a NOT node sets it to true for its operand.
    this.evaluate(new EvalContext(tableMapper, expr, false));
    this.propagate(expr, null);
  }

  private CriteriaResult evaluate(EvalContext ctx) throws ParseException {
    Expression expr = ctx.getNode();
    CriteriaResult result = null;
    // A null node returns an empty result without storing it, so propagate later finds no entry
    // and stops there.
    if (expr == null) {
      return CriteriaResult.empty();
    } else if (expr instanceof CompoundCriterion) {

      CompoundCriterion cc = (CompoundCriterion) expr;
      // Both children inherit the current flag, so once a NOT sets it, the whole subtree under
      // that NOT keeps it.
      EvalContext leftCtx = ctx.derive((Expression) cc.getLeft(),
          ctx.getFlag());
      EvalContext rightCtx = ctx.derive((Expression) cc.getRight(),
          ctx.getFlag());

      CriteriaResult leftResult = evaluate(leftCtx);
      CriteriaResult rightResult = evaluate(rightCtx);

      if (cc.getOperator() == LogicalOp.And) {
        result = CriteriaResult.and(leftResult, rightResult);
      } else if (cc.getOperator() == LogicalOp.Or) {
        result = CriteriaResult.or(leftResult, rightResult);

      } else {
        throw SoqlErrors.create("Unsupported logical operator: " + cc.getOperator());
      }

    } else if (expr instanceof NotCriterion) {
      // A NOT node takes its operand's result unchanged; the only difference is the flag passed
      // down.
      EvalContext operandCtx = ctx.derive((Expression) ((NotCriterion) expr).getOperand(), true);
      result = evaluate(operandCtx);

    } else if (expr instanceof EqualityCondition) {
      result = evaluateLeaf(ctx);
    } else {
      throw SoqlErrors.create("Unsupported criteria node type.");
    }

    this.results.put(expr, result);
    return result;
  }

  /**
   * Only a comparison with a field on its left can yield a parent-child result. The field is
   * resolved to a relation, and that relation is looked up among the paging's main relations. When
   * a match is found, the result records whether the validator's message is empty. In every other
   * case the result is none(). A ParseException during resolution is also recorded as a partial
   * Where entry with its message.
   */
  private CriteriaResult evaluateLeaf(EvalContext ctx) throws ParseException {
    EqualityCondition comparison = (EqualityCondition) ctx.getNode();
    try {
      if (comparison.getLeftOperand() instanceof FieldExpression) {
        FieldExpression field = (FieldExpression) comparison.getLeftOperand();
        RelationInfo prc = this.context.getRowSpec().resolve(field);
        JoinRelation pc = this.context.getPaging().getMainRelationByTable(prc);
        if (pc != null) {
          CriteriaResult tmp = CriteriaResult.of(StringUtils.isEmpty(ctx.getValidator().checkParentToChildCriteria(ctx, pc.parentRelation)));
          return tmp;
        }
      }
    } catch (ParseException pe) {
      this.context.getOptions().recordPartial(comparison, ClauseType.Where,
          StringUtils.getMessage(pe));
    }
    return (CriteriaResult.none());
  }

  /**
   * The root call passes null as infected. Deeper calls pass the parent's stored result, which
   * lets a child be judged by whether its parent is parent-child and may be false.
   */
  private void propagate(Expression expr, CriteriaResult infected) throws ParseException {
    CriteriaResult result = results.get(expr);
    if (result == null) {
      return; // Can be the case for empty criteria.
    }

    boolean isRoot = (infected == null);
    boolean isInfected = (infected != null && infected.isParentChild());

    boolean pc = result.isParentChild();

    // At the root, a parent-child result is pruned directly, whatever else it contains.
    if (pc && isRoot) {
      this.pruneNode(expr);

    } else if (pc && !isInfected && !infected.mayBeFalse()) {

      // Below the root, a parent-child node is pruned only when its parent is not parent-child and
      // cannot be false. Any other parent-child node falls through and is left alone.
      this.pruneNode(expr);
    } else {

      if (!pc) {
        // A non-parent-child node that may be false has every equality leaf beneath it reported.
        if (result.mayBeFalse()) {
          this.reportUnsupported(expr);

        } else {
          // A non-parent-child node that cannot be false passes its own result down as infected,
          // so each child is judged against it.
          if (expr instanceof CompoundCriterion) {
            CompoundCriterion cc = (CompoundCriterion) expr;
            propagate((Expression) cc.getLeft(), result);
            propagate((Expression) cc.getRight(), result);
          } else if (expr instanceof NotCriterion) {
            propagate((Expression) ((NotCriterion) expr).getOperand(), result);

          } else if (expr instanceof EqualityCondition) {
            // An equality leaf reached here is neither parent-child nor able to be false, and it
            // is still reported.
            this.reportUnsupported((EqualityCondition) expr);
          }
        }
      }
    }
  }

  /**
   * Compound and NOT nodes only recurse. Each equality leaf beneath expr gets its own partial
   * Where entry with a fixed message.
   */
  private void reportUnsupported(Expression expr) throws ParseException {
    if (expr instanceof CompoundCriterion) {
      CompoundCriterion cc = (CompoundCriterion) expr;
      reportUnsupported((Expression) cc.getLeft());
      reportUnsupported((Expression) cc.getRight());

    } else if (expr instanceof NotCriterion) {
      reportUnsupported((Expression) ((NotCriterion) expr).getOperand());

    } else if (expr instanceof EqualityCondition) {
      this.context.getOptions().recordPartial(expr, ClauseType.Where,
          "Criteria that could not be honoured in p2C relationship queries is found!");
    }
  }

  // prune whole ands...
  private void pruneNode(Expression expr) throws ParseException {
    // A node with no stored result, or with a non-parent-child result, has its leaves reported
    // instead of pruned.
    CriteriaResult result = results.get(expr);
    if (result == null || !result.isParentChild()) {
      this.reportUnsupported(expr);
      return;
    }

    // A prunable node goes to the sink whole, along with one PRUNED marker. Otherwise the walk
    // descends so that each prunable part is added on its own. A parent-child equality leaf that
    // is not prunable matches no branch and is dropped silently.
    if (result.isPrunable()) {
      sink.add(expr);
      this.context.getOptions().recordPartial(CriteriaMarkers.PRUNED, ClauseType.Where, "");

    } else if (expr instanceof CompoundCriterion) {
      CompoundCriterion cc = (CompoundCriterion) expr;

      pruneNode((Expression) cc.getLeft());
      pruneNode((Expression) cc.getRight());

    } else if (expr instanceof NotCriterion) {
      pruneNode((Expression) ((NotCriterion) expr).getOperand());
    }
  }
}
