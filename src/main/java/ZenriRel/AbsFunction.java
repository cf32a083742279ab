package ZenriRel;

public class AbsFunction extends BaseFunction implements SqlFunction {

    @Override
    public String evaluate(String[] arg) throws ApiException3
    {
        if( arg.length != 1)
        {
            throw FunctionErrors.create("ABS","You must set one parameter.");

        }

        double[] numeric = new double[1];
        if( !NumberParser.tryParse( arg[0], numeric))
            NumberParser.reportInvalid("ABS", arg[0]);

        double dbl = Math.abs( numeric[0]);

        return dbl + "";
    }
}
