/*
 * Transforms a value through a supplied ValueCaster, passing null through unchanged and rethrowing
 * any cast failure as an ApiException3 tagged NumberValueCast that keeps only the original
 * message.
 */
package ZenriRel;

class NumberValueConverter implements Transformer {
  
  public NumberValueConverter(ValueCaster cast) {
    converter = cast;
  }
    
  @Override
  public Object transform(Object input, ExecutionOptions options) throws Exception {
    if (input == null) return null;
    try {
      return converter.cast(input);
    }
    catch(Exception e) {
      throw new ApiException3("NumberValueCast", e.getMessage());
    }
  }
    
  private ValueCaster converter;
}
