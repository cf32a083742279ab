package ZenriRel;

public class ConcatFunction extends BaseFunction implements ValueResolver2 {
   @Override
   public String resolve(String[] parameters) throws ParseException {
      return StringUtils.join("", parameters);
   }
}
