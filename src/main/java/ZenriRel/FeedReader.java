package ZenriRel;

// Fetches a feed for a feed call and hands its items to the call.
public interface FeedReader
{
  void readFeed(FeedCallContext context, boolean option) throws ParseException;
}
