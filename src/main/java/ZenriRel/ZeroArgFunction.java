/*
 * Function that accepts no arguments and returns what a shared BaseRemotingObject evaluates for an
 * empty input and an empty argument list.
 */
package ZenriRel;

public class ZeroArgFunction extends SimpleFunction implements ValueResolver2 {
    
    @Override
    public String evaluate(String[] args) throws ApiException3 {
      if (args.length > 0) {
        // Any argument at all is rejected before evaluation takes place.
        throw ErrorFactory.create(Strings.nameOf(this), "No parameters are accepted.", new Object[0]);
      }

      return evaluator.evaluate("", new String[0]);
    }   
    
    private static final BaseRemotingObject evaluator = new BaseRemotingObject();
  }
