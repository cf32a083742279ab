/*
 * Evaluation function that returns StringUtils.join applied to an empty string and every
 * parameter, e.g. "a" and "b" giving "ab".
 */
package ZenriRel;

public class ConcatFunction extends FunctionBase implements ValueResolver2 {
   @Override
   public String evaluate(String[] parameters) throws ParseException {
      return StringUtils.join("", parameters);
   }
}
