package ZenriRel;

/**
 * Calculates arccosine for an expression.
 */
public class AcosFunction extends BaseFunction implements SqlFunction {

  @Override
  public String evaluate(String[] values) throws ParseException {
    float v = 0;
    if (values.length == 1) {
      float[] f = new float[1];
      if (ArgumentParser.parseFloat(values[0], f)) {
        v = f[0];
      } else {
        ArgumentParser.reportInvalidArgument("ACOS", values[0]);
      }
    } else {
      throw FunctionErrors.create("ACOS", "You must set one parameter.");
    }

    if (!(-1.0 > v) && !(v > 1.0)) {
      return (Math.acos(v)) + "";
    }
    return null;
  }

}
