package ZenriRel;

public class DegreesFunction extends BaseFunction implements ValueResolver2 {
   @Override
   public String resolve(String[] parameters) throws ParseException {
      if (parameters.length != 1) {
         throw FunctionErrors.create("DEGREES", "You must set one parameter.", new Object[0]);
      } else {
         double[] args = new double[1];
         if (!MathFunctions.tryParseDouble(parameters[0], args)) {
            MathFunctions.invalidNumber("DEGREES", parameters[0]);
         }

         return "" + MathFunctions.toDegrees(args[0]);
      }
   }
}
