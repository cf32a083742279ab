package ZenriRel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads a feed from a remote feed url.
 */
public class RemoteFeedReader implements Executable {
	private String feedUrlSuffix = "";
	private FeedResult feedResult = null;
	private String baseUrl = "";
	private URLConnection urlConnection = null;

	public RemoteFeedReader(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	private void writeBody(RsbItem item) throws Exception {
		// Write the item as the request body
		urlConnection.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
		out.write(LoaderUtil.serialize(item));
		out.close();
	}

	/**
	 * This method fetches a feed from a remote feed url.
	 * 
	 * @param context
	 *            The context of this call
	 * @param paging
	 *            Not used
	 */
	@Override
	public void execute(ExecutionContext context, boolean paging) throws ApiException3 {
		String feedUrl = baseUrl + feedUrlSuffix;

		try {
			RequestSpec request = (RequestSpec) context.requests.get(LoaderUtil.normalizeKey(feedUrl));
			urlConnection = new URL(feedUrl).openConnection();
			feedResult = new FeedResult(context);
			RsbItem current = context.getCurrentItem();

			// If this is a POST or PUT, do the I/O
			if (request != null && request.method != null)
				if ("POST".equals(request.method) || "PUT".equals(request.method)) {
					// Set the new HTTP method on the connection
					((HttpURLConnection) urlConnection).setRequestMethod(request.method);
					writeBody(current);
				}

			BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
			String line = "";

			while ((line = rd.readLine()) != null)
				feedResult.append(line);

			if (feedResult.getErrorCode() != null)
				throw new ApiException3(feedResult.getErrorCode(), feedResult.getErrorMessage());
		} catch (ApiException3 e) {
			throw e;
		} catch (ErrorCodeException e) {
			throw new ApiException3("rsb:remote_feed_call",
					"Failed to get the feed '" + feedUrl + "' because of the following error. " + e.getMessage());
		} catch (Exception e) {
			throw new ApiException3("rsb:remote_feed_call",
					"Failed to get the feed '" + feedUrl + "' because of the following error. " + e.getMessage());
		}
	}

}
