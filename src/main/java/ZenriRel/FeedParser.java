package ZenriRel;

// Reads a fetched RSS feed and pushes its entries to the call; an <error code="..."> element instead marks a failed call.
public class FeedParser
{
  private final FeedCallContext context;
  private final FeedResult result;

  public FeedParser(FeedCallContext context)
  {
    this.context = context;
    this.result = new FeedResult(context);
  }

  public void parse(String text) throws ApiException3
  {
    result.append(text);
    if (getErrorCode() != null) {
      return;
    }
    FeedDocument feed = new FeedDocument("", "remote");
    feed.inputMode = FeedDocument.INPUT_RAW;
    feed.outputMode = FeedDocument.OUTPUT_ITEMS;
    feed.parseAll = true;
    feed.body = text;
    feed.run(context);
    for (int i = 1; i < feed.getCount(); i++) {
      context.emit(feed.getItem(i));
    }
  }

  public String getErrorCode()
  {
    return result.getErrorCode();
  }

  public String getErrorMessage()
  {
    return result.getErrorMessage();
  }
}
