/*
 * Converts a single numeric parameter from radians to degrees and returns the value as a string.
 */
package ZenriRel;

public class DegreesFunction extends FunctionBase implements ValueResolver2 {
   @Override
   public String evaluate(String[] parameters) throws ParseException {
      if (parameters.length != 1) {
         throw ErrorFactory.create("DEGREES", "You must set one parameter.", new Object[0]);
      } else {
         double[] args = new double[1];
         // tryParse fills args[0]; when the text does not parse, the function name and raw text go
         // to reportInvalid.
         if (!NumericArgs.tryParse(parameters[0], args)) {
            NumericArgs.reportInvalid("DEGREES", parameters[0]);
         }

         // For example, "3.141592653589793" gives "180.0".
         return "" + Math.toDegrees(args[0]);
      }
   }
}
