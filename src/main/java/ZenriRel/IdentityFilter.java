package ZenriRel;

public class IdentityFilter
  extends AttributeFormatter
  implements ValueResolver2
{
  @Override
  public String resolve(String value, String[] args)
    throws ApiException3
  {
    if (value == null) {
      return null;
    }
    return value;
  }
}
