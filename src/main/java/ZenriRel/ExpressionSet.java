package ZenriRel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Set of related expressions, or-ed together. Each of those
 * expressions is a term that can be and-ed or or-ed with other terms.
 */
class ExpressionSet {

	/**
	 * Related expressions, or-ed together.
	 */
	private List<Condition> terms;

	/**
	 * Result of evaluating the or-ed terms.
	 */
	private Condition result;

	/**
	 * Context of expression set.
	 */
	private final EvaluationContext context;

	/**
	 * Flag carried into combined sets; set if either source set has it.
	 */
	private final boolean all;

	/**
	 * Construct expression set with given list of expressions.
	 */
	public ExpressionSet(List<Condition> terms, boolean allFlag, EvaluationContext context) {
		
		this.terms = terms;
		this.all = allFlag;
		this.context = context;
	}

	/**
	 * Construct single-term expression with given field and value.
	 */
	public ExpressionSet(boolean unqualified, String fieldName, Boolean value, ValueSet joinType, EvaluationContext context) {
		
		this(unqualified, fieldName, value, joinType, false, context);
	}

	/**
	 * Construct single-term expression with given field and value.
	 */
	public ExpressionSet(boolean unqualified, String fieldName, Boolean value, ValueSet joinType, boolean allFlag, EvaluationContext context) {
		
		this(new Condition(unqualified, fieldName, value, false, joinType), allFlag, context);
	}

	/**
	 * Construct expression set with given single expression.
	 */
	private ExpressionSet(Condition term, boolean allFlag, EvaluationContext context) {
		
		this.terms = new ArrayList<Condition>();
		this.terms.add(term);
		this.all = allFlag;
		this.context = context;
	}

	/**
	 * Get the flag carried by this set.
	 */
	public boolean isAll() {
		
		return all;
	}

	/**
	 * Combine the list of expressions with another one and-ing them together.
	 * @param targetSet List of other expressions.
	 * @return Set containing the combination expressions.
	 * @throws Exception Thrown if a problem occurs.
	 */
	public ExpressionSet cross(ExpressionSet targetSet) throws Exception {
		
		ArrayList<Condition> combination = new ArrayList<Condition>();

		// Do cross-product of the two sets.
		for (Condition term : terms) {
			for (Condition term2 : targetSet.terms) {
				// Every pair of terms, one from each set, is and-ed. The new set holds whatever
				// andInto appends for all pairs.
				term.andInto(term2, combination, context);
			}
		}

		// Return combined set.
		return new ExpressionSet(combination, all || targetSet.all, context);
	}

	/**
	 * Combine list of given expressions with another one or-ing them together.
	 * 
	 * @param targetSet
	 *            Other set of expressions.
	 */
	public ExpressionSet union(ExpressionSet targetSet) throws Exception {
		
		// Contains misc reduced terms.
		HashSet<Condition> combination = new HashSet<Condition>();
		// If all expressions are false, then the union might consist of a single
		// false expression.
		Condition fallback = null;
		Condition reduction;
		boolean thisAll;

		thisAll = all || targetSet.all;

		// Do cross-off product of the two sets.
		for (Condition term : terms) {
			for (Condition targetTerm2 : targetSet.terms) {
				reduction = term.orWith(targetTerm2, false, context);

				// A null reduction means the pair could not be merged, so both terms are kept
				// separately. The HashSet drops a term that appears in several pairs.
				if( reduction == null){
					combination.add(term);
					combination.add(targetTerm2);
					continue;
				}

				// One true pair makes the whole union true. A single "1=1" term is returned at
				// once, and the all flag is not carried into it.
				if( reduction.isTrue()){
					return new ExpressionSet(
						false, "1=1", Boolean.valueOf(true), null, false, context);
				}

				// False reductions are dropped. The first one is kept only as a fallback, so an
				// all-false union becomes one false term instead of an empty set.
				if( reduction.isFalse()){
					if( fallback == null){
						fallback = reduction;
					}
					continue;
				}

				combination.add(reduction);
			}
		}

		// Return union if possible.
		List<Condition> unionTerms = new ArrayList<Condition>();
		
		// Terms come out in HashSet order, not in the order of either input set.
		if( combination.isEmpty() == false){
			Iterator<Condition> iter = combination.iterator();
			while( iter.hasNext()){
				unionTerms.add(iter.next());
			}
		}
		else if( fallback != null){
			// If nothing survived and there was no false reduction, the union has no terms.
			unionTerms.add(fallback);
		}

		// Return combined set.
		return new ExpressionSet(unionTerms, thisAll, context);
	}

	/**
	 * Reduce union expressions to a single term.
	 */
	public ExpressionSet reduce() throws Exception {
		
		List<Condition> reductionList = new ArrayList<Condition>();

		// Negate first term.
		Condition term = (Condition) terms.get(0);
		// The set is negated by negating every term and and-ing them: not(a or b) = not a and not
		// b. At least one term is required here.
		term = term.negate(context);
		Condition term2;

		// Combine the negated terms one after the other.
		for (int n = 1; n < terms.size(); n++) {
			term2 = (Condition) terms.get(n);
			term2 = term2.negate(context);
			term.andInto(term2, reductionList, context);
			// Only the first term andInto appends is kept. If it appends none, get(0) throws.
			term = (Condition) reductionList.get(0);
			reductionList.clear();
		}

		// Return last term. Include the all flag.
		return new ExpressionSet(term, all, context);
	}

	/**
	 * Evaluate set of or-ed terms assuming false/true.
	 */
	public void evaluate() throws Exception {
		
		// At least one term is required. All terms are or-ed into a single result.
		Condition eval = (Condition) terms.get(0);
		boolean pruned = eval.isFalse();
		Condition term2;

		for (int n = 1; n < terms.size(); n++) {
			term2 = (Condition) terms.get(n);
			pruned = pruned || term2.isFalse();
			eval = eval.orWith(term2, true, context);
		}
		
		// Any false terms?
		if( pruned && (terms.size() > 1) ){
			// Copy only true terms.
			List<Condition> trueTerms = new ArrayList<Condition>();
			
			for(Condition curTerm : terms) {				
				if( curTerm.isFalse() == false){
					trueTerms.add(curTerm);
				}
			}
			
			// Replace old expressions with pruned one.
			terms = trueTerms; 
		}
			
		result = eval;
		
		// Add term if they've all been removed.
		if( getTerms().size() == 0){
			// When every term was false and removed, the or-ed result becomes the only term.
			getTerms().add(result);
		}
	}

	/**
	 * Is set of terms always true?
	 */
	public boolean isAlwaysTrue() {
		
		// Valid only after evaluate(). Before that, result is null.
		return result.isTrue();
	}

	/**
	 * Is set of terms always false?
	 */
	public boolean isAlwaysFalse() {
		
		return result.isFalse();
	}

	/**
	 * Does set of terms has more than one term?
	 */
	public boolean hasMultipleTerms() {
		
		return terms.size() > 1;
	}

	/**
	 * Get terms in expression set.
	 * @return Terms as a list.
	 */
	public List<Condition> getTerms() {
		
		return terms;
	}

	/**
	 * Produce SQL text of filter expression.
	 */
	public String toString() {
		
		// Before evaluate() there is no result, so a placeholder is returned.
		return (result == null) ? "Evaluation..." : result.getSqlText();
	}
}
