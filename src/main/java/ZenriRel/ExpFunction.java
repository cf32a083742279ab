package ZenriRel;

public class ExpFunction extends NumericFunction implements ValueResolver2{
@Override
public String resolve (String[] args) throws ApiException3 {
if (args.length!=1) throw ErrorFactory.create("EXP","You must set one parameter.",new Object[0]);
float[] result=new float[1];
if (!NumericArgs.tryParseFloat(args[0],result)) NumericArgs.reject("EXP",args[0]);
return ""+Math.pow(Math.E, result[0]);
}
}
