package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple class to hold a tristate result of a sql expression. 
 * The tristate result is TRUE, FALSE and MAYBE.
 * 
 */
class Condition {

  private Boolean tristate;
  private String sqlText;
  private final boolean enabled;
  private final boolean allowNull;
  private ValueSet valueSet;

  /**
   * Initialize a condition
   * @param enabled is true if the sql expression is activated for execution
   * @param sqlText the text calculated
   * @param result is the known value of the of the calculation. True, false, null.
   * @param allowNull is true if the column has NULLS.
   * @param valueSet is the value of the expression. 
   */
  public Condition(boolean enabled, String sqlText, Boolean result, boolean allowNull, ValueSet valueSet) {
    this.enabled = enabled;
    this.sqlText = sqlText;
    if (SqlText.isEmpty(this.sqlText)) {
      this.sqlText = "1=1";
    }
    this.tristate = result;
    this.allowNull = allowNull;
    this.valueSet = valueSet;
  }
  
  public Boolean getTristate() {
    return tristate;
  }
  
  public String getSqlText() {
    return sqlText;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public boolean isUnknown() {
    return tristate == null;
  }
  
  public boolean isFalse() {
    return tristate != null && tristate.equals(Boolean.FALSE);
  }
  
  public boolean isTrue() {
    return tristate != null && tristate.equals(Boolean.TRUE);
  }
  
  /**
   * Compute AND expression of a list of conditions and a source condition |list[0..i]| (bool) and cond[i],  where bool is
   * the true accumulated AND conditions and cond[i] is the new condition to apply to all list[0..i].
   * cases: if ([0..i] are all AND) and inputCondition is a single value then no CrossProduct is needed.
   *          list[0..i] = list[0..i] AND inputCondition.
   *        if inputCondition is a single value and there is an OR. 
   *           cross product of all sets is computed.
   *        if inputCondition is an OR with many values then a full cross product is computed with previous conditions .
   *        the number of conditions in the list can grow exponentially. 
   */
  public void andInto(Condition inputCondition, List<Condition> resultList, EvaluationContext context) throws Exception {
    
    // null means MAYBE; it stays null only if neither side settles the result.
    Boolean newResult = null;          // assume unknown res
    StringBuilder sb = null;

    // TRUE AND MAYBE returns the MAYBE condition itself, so no new object is built.
    if (isTrue()) {                    // Tristate: if (TRUE and Maybe) is Maybe. (TRUE and FALSE) is false
      if (inputCondition.isUnknown()) { // Re-use previous Maybe
        resultList.add(inputCondition);
        return;
      }
      else {
        newResult = inputCondition.tristate;
      }
    }
    else if (inputCondition.isTrue()) {
      if (isUnknown()) {             // Reuse previous maybe.
        resultList.add(this);
        return;
      }
      else {
        newResult = tristate;
      }
    }
    else if (isFalse() || inputCondition.isFalse()) {
      newResult = Boolean.FALSE;
    }
    
    boolean newEnabled = this.isEnabled() && inputCondition.isEnabled();
    boolean newAllowNull = this.allowNull || inputCondition.allowNull;
    ValueSet andConstraints = null;
    // Value sets are merged only while the result is unknown and both sides are enabled; a known
    // result needs no constraint SQL.
    if (newResult == null && newEnabled && valueSet != null && inputCondition.valueSet != null) {
      andConstraints = ValueSets.and(valueSet, inputCondition.valueSet, PropagationMode.ValuePropagation, context.getSettings());
    }

    // create sql condition
    if (andConstraints != null) {
      EventLog lr = Logs.logFor(context.getSource());
      String junction = operatorFor(andConstraints, " AND ");
      List<List<FieldValue>> extCondition = null;
      List<FieldValue> aset = null;
      if (junction != null) {
        // Loop through all constraint in one 
        for (FieldValue fv : andConstraints.values()) {
          // A single contradictory field makes the AND false. All partial SQL and expansions are
          // dropped, and the text falls back to joinCondition below.
          if (fv.isContradiction()) {
            andConstraints = null;
            sb = null;
            newResult = Boolean.FALSE;
            extCondition = null;
            lr.log(Messages.CONTRADICTION, Severity.WARNING);
            break;
          }
          else {
            List<FieldValue> values = fv.expand(context);
            // A field with several alternatives takes no part in the flat AND text. Each
            // alternative becomes its own condition in the cross product below.
            if (values != null && values.size() > 1) {
              // Save for CrossProduct to add into others
              if (extCondition == null) {
                extCondition = new ArrayList<List<FieldValue>>();
              }
              extCondition.add(values);
              continue;
            }        
            // Add to new condition. 
            // Add Parentheses to handle SELECT ALL IN condition: INT IN (1,2) AND INT IN (1,2)
            if (aset == null) {
              aset = new ArrayList<FieldValue>();
            }
            String sfv  = fv.toSql();
            sb = (sb == null)? new StringBuilder().append("(").append(sfv).append(")") : sb.append(junction).append("(").append(sfv).append(")");
            aset.add(fv);
          }     
        }
      }
      
      // Two fields with 2 and 3 alternatives give 2 x 3 = 6 conditions. The single-valued fields
      // are then ANDed into each one, so the list grows by multiplication.
      if (extCondition != null && resultList != null) {
        
        List<Condition> cartesianResult = new ArrayList<Condition>();
        // Loop thorough each value of the to-many OR
         
        for (List<FieldValue> newset : extCondition) {
          cartesianResult = crossProduct(toConditions(newset, context), cartesianResult, context);
        }
        if (aset != null) {
          cartesianResult = crossProduct(toConditions(aset, context), cartesianResult, context);
        }
        resultList.addAll(cartesianResult);
        return;
      }
      else if (!(lr instanceof NullEventLog)) {
        if (sb != null) {
          // Sanity check to verify parenthesis are not lost.
          String firstSqlText = this.getSqlText();
          String secondSqlText = inputCondition.getSqlText();
          String constructedSqlClause = "(" + firstSqlText + ") AND (" + secondSqlText + ")";
          if (!SqlText.equivalent(sb.toString(), constructedSqlClause)) {
            lr.log(Messages.SQL_MISMATCH.with(sb.toString() + Messages.SQL_MISMATCH_SEPARATOR.text() + constructedSqlClause + Messages.SQL_MISMATCH_END.text()), Severity.WARNING);
          }
        }        
      }
    }
    
    if (sb == null) {
      // AND(null,null) in not an external condition (Cartesian product)
      if (SqlText.equivalent(this.getSqlText(), inputCondition.getSqlText())) {
        resultList.add(this);
        return;
      }
      sb = new StringBuilder(joinCondition(this, inputCondition, " AND "));
    }
    resultList.add(new Condition(newEnabled, sb.toString(), newResult, newAllowNull, andConstraints));
  }

  private List<Condition> toConditions(List<FieldValue> aset, EvaluationContext context) throws Exception {
    List<Condition> ret = new ArrayList<Condition>();
    for (FieldValue fv : aset) {
      String sbText  = fv.toSql();
      ValueSet cset =  new ValueSet(fv.getField(), fv, context);
      ret.add(new Condition(true, sbText, null, true, cset));
    }
    return ret;
  }
  
  /**
   * When b is empty, the list b itself gets a's elements and is returned, so the caller's list is
   * changed in place. Otherwise each pair is ANDed, which can expand further through andInto.
   */
  private List<Condition> crossProduct(List<Condition> a, List<Condition> b, EvaluationContext context) throws Exception {
    if (b.isEmpty()) {  // Nothing to combine with yet.
      b.addAll(a);
      return b;
    }
    ArrayList<Condition> product = new ArrayList<Condition>();
    for (Condition s : a) {
      for (Condition t : b) {
        t.andInto(s, product, context);
      }
    }
    return product;
  }
    
  /**
   * Tristate OR. Returns null when nulls are not tracked, either side allows nulls and both sides
   * are unknown; callers must treat null as a wholly unknown result. Unlike andInto, this returns
   * one condition and never expands alternatives.
   */
  public Condition orWith(Condition inputCondition, boolean trackAllowNull, EvaluationContext roc) throws Exception {
  
    if (!trackAllowNull && (allowNull || inputCondition.allowNull) && inputCondition.isUnknown() && this.isUnknown()) {
      // The whole expression is unknown.
      return null;
    }
    else {
      Boolean newResult = null;        // assume unknown result
           
      // Tristate OR. 
      if (isFalse()) {                 // Tristate: (FALSE or Maybe) is Maybe, (FALSE or X) is X. 
        if (inputCondition.isUnknown()) { // Re-use the other Maybe.
          return inputCondition;
        }
        else {
          newResult = inputCondition.tristate;
        }
      }
      else if (inputCondition.isFalse()) {
        if (this.isUnknown()) {     // Reuse previous maybe.
          return this;
        }
        else {
          newResult = tristate;
        }
      }
      else if (isTrue() || inputCondition.isTrue()) {
        newResult = Boolean.TRUE;
      }

      // Combine the value sets when the result is not yet known
      boolean newEnabled = this.isEnabled() && inputCondition.isEnabled();
      StringBuilder sb = null;
      ValueSet orConstraints = null;
      if (newResult == null && newEnabled && valueSet != null && inputCondition.valueSet != null) {
        orConstraints = ValueSets.or(valueSet, inputCondition.valueSet, PropagationMode.ValuePropagation, roc.getSettings());
      }

      if (orConstraints != null) {
        String junction = operatorFor(orConstraints, " OR ");
        if (junction != null) {
          // Loop through all constraint in one 
          for (FieldValue fv : orConstraints.values()) {
            // Contradictory fields are skipped, since a false term adds nothing to an OR.
            if (fv.isContradiction()) {
              continue;
            }
            String s  = fv.toSql();
            sb = (sb == null)? new StringBuilder().append("(").append(s).append(")"): sb.append(junction).append("(").append(s).append(")");
          }
        }
        // All fields contradictory leaves no terms; this case is recorded as TRUE with the text
        // "TRUE".
        if (junction != null && sb == null) {
          sb = new StringBuilder("TRUE");
          newResult = Boolean.TRUE;
        }
        EventLog lr = Logs.logFor(roc.getSource());
        if (!(lr instanceof NullEventLog) && sb != null) {
          // Sanity check to verify parenthesis are not lost.
          String firstSqlText = this.getSqlText();
          String secondSqlText = inputCondition.getSqlText();
          String constructedSqlClause = "(" + firstSqlText + ") OR (" + secondSqlText + ")";
          if (!SqlText.equivalent(sb.toString(), constructedSqlClause)) {
            lr.log(Messages.SQL_MISMATCH.with(sb.toString() + Messages.SQL_MISMATCH_SEPARATOR.text() + constructedSqlClause + Messages.SQL_MISMATCH_END.text()), Severity.WARNING);
          }
        }
      }
      if (sb == null) {
        // OR(null,null) in not an external condition (null product).
        sb = new StringBuilder(joinCondition(this, inputCondition, " OR "));
      }
      // The OR result always has allowNull false, whatever its inputs had.
      return new Condition(newEnabled, sb.toString(), newResult, false, orConstraints);
    }
  }


  /**
   * A disabled side is written as "1=1", so it never restricts the joined clause.
   */
  private static String joinCondition(Condition c1, Condition c2, String join) {
    return "(" + (c1.isEnabled() ? c1.getSqlText() : "1=1")
          + join + (c2.isEnabled() ? c2.getSqlText() : "1=1")
          + ")";
  }

  /**
   * Returns the junction that joins the constraints of the value set,
   * the default when there is no value set, or null if it has none.
   */
  private String operatorFor(ValueSet valueSet, String defaultOp) {
    if (valueSet == null) 
      return defaultOp;
    ValueSet.Junction op = valueSet.getJunction();
    if (op == ValueSet.Junction.OR) {
      return " OR ";
    }
    if (op == ValueSet.Junction.AND) {
      return " AND "; 
    }
    return null;
  }
  
  /**
   * Negates this condition in place and returns it; the original text and tristate are lost. A
   * disabled condition always becomes TRUE, but its text is still wrapped in NOT.
   */
  public Condition negate(EvaluationContext roc) throws Exception {
    String ns = (sqlText != null) ? "NOT (" + sqlText + ")" : null;
    sqlText = ns;
    if (!isEnabled()){
      tristate = Boolean.TRUE;
      return this;
    }
    else if (isTrue()) // this was true before the negation
      tristate = Boolean.FALSE;
    else if (isFalse()) // this was false before the negation
      tristate = Boolean.TRUE;
    
    ValueSet notConstraints = null;
    StringBuilder sb = null;

    // A MAYBE stays MAYBE. Its value set, if any, is negated as well, giving the form (not a) AND
    // (not b).
    if (valueSet != null)
      notConstraints = valueSet.negate(PropagationMode.ValuePropagation, roc.getSettings());

    if (notConstraints != null) {
      String junction = operatorFor(notConstraints, " AND ");
      if (junction != null) {
        // Loop through all constraint in one 
        for (FieldValue fv : notConstraints.values()) {
          // A contradictory field or one with empty SQL drops the negated constraints. The text
          // then stays the plain "NOT (...)" form.
          if (fv.isContradiction()) {
            sb = null;
            notConstraints = null;
            break;
          }
          String s = fv.toSql();
          if (SqlText.isEmpty(s)) {
            sb = null;
            notConstraints = null;
            break;
          }
          sb = (sb == null)? new StringBuilder().append("(").append(s).append(")"): sb.append(junction).append("(").append(s).append(")");   
        }   // NOT Has form  (not (a) and not (b))
      }
      EventLog lr = Logs.logFor(roc.getSource());
        if (!(lr instanceof NullEventLog)) {
          // Sanity check to verify parenthesis are not lost.
          if (sb != null && !SqlText.equivalent(sb.toString(), ns)) {
            lr.log(Messages.SQL_MISMATCH.with(sb.toString() + Messages.SQL_MISMATCH_SEPARATOR.text() + ns + Messages.SQL_MISMATCH_END.text()), Severity.WARNING);
          }
        }
    }
    if (sb != null) {
      sqlText = sb.toString();
    }
    // The value set is replaced even when the negation yields null, so later AND/OR calls fall
    // back to text-only joins.
    valueSet = notConstraints;
    return this;
  }
}
