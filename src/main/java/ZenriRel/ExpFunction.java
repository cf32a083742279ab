/*
 * Evaluates EXP: takes exactly one argument, parses it as a float and returns e raised to that
 * value, computed by Math.pow and formatted as a string.
 */
package ZenriRel;

public class ExpFunction extends FunctionBase implements ValueResolver2{
@Override
public String evaluate (String[] args) throws ApiException3 {
if (args.length!=1) throw ErrorFactory.create("EXP","You must set one parameter.",new Object[0]);
float[] result=new float[1];
if (!NumericArgs.tryParseFloat(args[0],result)) NumericArgs.reportInvalid("EXP",args[0]);
return ""+Math.pow(Math.E, result[0]);
}
}
