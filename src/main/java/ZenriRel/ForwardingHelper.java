package ZenriRel;

// Downloads one result set of a bulk v2 ingest job into the context's output.
public class ForwardingHelper {

    public static void forward(BulkResultContext context) throws ApiException3 {
        new BulkResultDownloader(context).execute(context.getRequest());
    }
}
