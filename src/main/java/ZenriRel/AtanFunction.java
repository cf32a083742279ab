/*
 * Computes the arc tangent, in radians, of exactly one numeric argument and returns it as a
 * string; any other argument count throws.
 */
package ZenriRel;

public class AtanFunction extends FunctionBase implements ValueResolver2 {
	public AtanFunction() {
		
	}
	
	@Override
	public String evaluate(String[] p) throws ApiException3 {
		if (p.length != 1) {
			throw ExceptionFactory.create("ATAN", "You must set one parameter.", new Object[0]);
		}
		double[] d = new double[1];

		if (!NumericArgs.tryParse(p[0], d)) {
			NumericArgs.reportInvalid("ATAN", p[0]);
		}

		// Concatenating with the empty string gives Java's default double text, so an input of 1
		// yields 0.7853981633974483.
		return "" + Math.atan(d[0]);
	}
}
