/*
 * Closes a remote bulk job and drops its cached handle. execute needs a non-empty id attribute. It
 * builds the job URL by adding the id as a path segment under the instance's async jobs URL. It
 * then sends an XML body whose state element is Closed. The request is set up with this object as
 * handler for the /jobInfo record path. processRequest is the handler side: it rebuilds the job
 * cache key from five connection config values, removes any cached job under that key and sets the
 * ObjectName attribute before flushing.
 */
package ZenriRel;

public class CloseJobOperation
extends AbstractTask
implements Callback, Listener
{

	@Override
	public String getOperationName()
	{
		return null;
	}

	@Override
	public void execute(final ApiRequest config)
	throws ParseException
	{
		this.request = config;
		final String jobId = this.request.getAttribute("id");
		// A missing or empty id fails here with a required-attribute error naming "Id", before any
		// URL is built.
		if(Strings.isEmpty(jobId))
			throw ErrorFactory3.requiredAttributeError(config, "Id");

		// call service
		final ServerUrlHelper service = SalesforceSessionLogin.getInstanceUrl(this.request);

		final UrlBuilder jobPath = service.getAsyncJobsUrl().addPathSegments(new String[] { jobId });
		final String finalUrl = jobPath.build(false);
		final String xmlBody =
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\"><state>Closed</state></jobInfo>";

		final DeployRequest config2 = new DeployRequest(config);
		config2.setRecordPath("/jobInfo");
		config2.setHandler(this);

		final BaseEdiHandler httpRequest = RequestRunner.prepare(SoapRequestFactory.newXmlRequest(this.request, finalUrl), config2);
		httpRequest.setRequestBody(xmlBody);

		httpRequest.send();
	}

	@Override
	public void processRequest(final ApiRequest config)
	throws ParseException
	{
		final ConnectionContext context = (ConnectionContext) config.getObject("connection");
		final JobCache cache = context.getJobCache();
		final ConfigMap connectionConfig = config.getConfig();

		final String operation = connectionConfig.get("operation");
		final String objectName = connectionConfig.get("object");
		final String externalIdField = connectionConfig.get("externalidfieldname");
		final String concurrencyMode = connectionConfig.get("concurrencymode");
		final String contentType = connectionConfig.get("contenttype");

		// drop the cached job handle for this job
		final String cacheKey = BulkJob.cacheKey(operation, objectName, externalIdField, concurrencyMode, contentType);
		BulkJob handle = (BulkJob) cache.get(cacheKey);
		if(handle != null)
		{
			cache.remove(cacheKey);
		}

		config.setAttribute("ObjectName", objectName);
		config.flush();
	}
}
