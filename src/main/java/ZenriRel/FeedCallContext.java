package ZenriRel;

import java.io.OutputStream;
import java.util.Hashtable;

// A script call that reads a remote feed: request settings per feed url ("" for any url) and the proxy settings.
public class FeedCallContext extends ExecutionContext
{
  public final Hashtable requestSettings = new Hashtable();
  public ProxySettings proxySettings = new ProxySettings();

  public FeedCallContext(ClassRegistry registry, RsbItem request, OutputStream output)
  {
    super(registry, request, output);
  }

  public RsbItem getInput()
  {
    return getCurrentItem();
  }
}
