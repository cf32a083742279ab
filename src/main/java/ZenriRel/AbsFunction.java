/*
 * Implements an ABS function that takes exactly one argument, parses it as a number and returns
 * its absolute value as text.
 */
package ZenriRel;

public class AbsFunction extends FunctionBase implements ValueResolver2 {

    @Override
    public String evaluate(String[] arg) throws ApiException3
    {
        if( arg.length != 1)
        {
            throw ErrorFactory.create("ABS","You must set one parameter.");

        }

        double[] numeric = new double[1];
        if( !NumericArgs.tryParse( arg[0], numeric))
            NumericArgs.reportInvalid("ABS", arg[0]);

        double dbl = Math.abs( numeric[0]);

        // String concatenation uses Java's double formatting, so "-3" yields "3.0".
        return dbl + "";
    }
}
