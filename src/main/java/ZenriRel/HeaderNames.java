package ZenriRel;

// Names of the request headers that carry a feed's credential.
public final class HeaderNames
{
  public static final String authHeader = "Authorization";
  public static final String tokenHeader = "X-Auth-Token";
  public static final String keyHeader = "X-API-Key";
}
