/*
 * Computes the arc cosine of a single float argument and returns it as a string in radians.
 */
package ZenriRel;

/**
 * Calculates arccosine for an expression.
 */
public class AcosFunction extends FunctionBase implements ValueResolver2 {

  @Override
  public String evaluate(String[] values) throws ParseException {
    float v = 0;
    if (values.length == 1) {
      float[] f = new float[1];
      if (NumericArgs.tryParseFloat(values[0], f)) {
        v = f[0];
      } else {
        NumericArgs.reportInvalid("ACOS", values[0]);
      }
    } else {
      throw ErrorFactory.create("ACOS", "You must set one parameter.");
    }

    // Bounds are inclusive: 1 yields "0.0", while 1.5 yields null instead of NaN.
    if (!(-1.0 > v) && !(v > 1.0)) {
      return (Math.acos(v)) + "";
    }
    return null;
  }

}
