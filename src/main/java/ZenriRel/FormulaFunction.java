/*
 * Parses the first parameter as a formula and evaluates it with the remaining parameters as
 * arguments; a syntax error becomes a query error whose message marks the failing position with a
 * caret.
 */
package ZenriRel;

public class FormulaFunction
  implements ValueResolver2
{
  @Override
  public String resolve(String[] keys, String[] parameters)
    throws ApiException3
  {
    if (parameters.length < 1) {
      throw new ApiException3(StringUtils.className(this), "You must set one parameter.");
    }
    String expr = parameters[0];
    if (StringUtils.isNullOrEmpty(expr)) {
      // A null or empty expression is returned as is, without parsing.
      return expr;
    }
    try {
      String[] params = new String[parameters.length - 1];
      if (parameters.length > 1) {
        System.arraycopy(parameters, 1, params, 0, parameters.length - 1);
      }
      FormulaNode node = FormulaParser.parse(expr, 1);
      return node.evaluate(params);
    } catch (ParseException e) {
      String msg = "Invalid expression syntax.";
      int position = e.getPosition();
      if (position > 0) {
        // show the expression on its own line with a caret under the error position
        msg = msg + StringUtils.LINE_SEPARATOR + expr + StringUtils.LINE_SEPARATOR;
        // Position is 1-based: position 3 writes two spaces, so the caret sits under the third
        // character.
        for (int i = 0; i < position - 1; i++) {
          msg = msg + " ";
        }
        msg = msg + "^";
      }
      throw new QueryException(msg);
    }
  }
}
