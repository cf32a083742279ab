/*
 * Creates a batch under the async job named by the "id" attribute and sends the "aggregate"
 * attribute as its body. The "contenttype" attribute selects the MIME type string. For ZIP types,
 * a MimeMessageBuilder packs the aggregate and the attachments and hands its output back through
 * writeChunk, which fills zipBuffer; that buffer then becomes the body. Response records under
 * "/batchInfo" go to a DeployRequest whose listener is this object. The handler is closed even
 * when sending fails, and the deploy request is completed only after a successful send.
 */
package ZenriRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BatchCreateWriter extends AbstractTask implements ActionHandler, Listener, StreamWriter
{
	/**
	 * Filled only through writeChunk and read by execute after builder.finish(), so it matters
	 * only for ZIP content types.
	 */
	private final java.io.ByteArrayOutputStream zipBuffer = new java.io.ByteArrayOutputStream(); 

	/**
	 * Each entry is either a file reference or an inline "name||data" string; when null or empty,
	 * the ZIP holds only request.txt.
	 */
	private ArrayList<String> attachments;
	
	public BatchCreateWriter()
	{
		// nothing to do here;
	}
	
	public BatchCreateWriter(ArrayList<String> attachments)
	{
		this.attachments = attachments;
	}
	
	
	@Override
	public String getOperationName() { return null; }

	@Override
	public void execute(ApiRequest request) throws ApiException3
	{
		this.request = request;
		
		String id = this.request.getAttribute("id");
	    if (Strings.isNullOrEmpty(id))
	    {
	      throw MessageCatalog2.requiredAttributeError(request, "Id");
	    }
	    
	    String aggregate = Strings.valueOrDefault(request.getAttribute("aggregate"), "");
	    // When the attribute is missing, XML is used.
	    String contentType = Strings.valueOrDefault(request.getAttribute("contenttype"), "XML");
	    String loggingBatchId = request.getAttribute("loggingbatchid");
	    
	    // Appends the segments id and "batch" to the async jobs URL, so id "X" ends in
	    // ".../X/batch".
	    String path = SalesforceSessionLogin.getInstanceUrl(this.request).getAsyncJobsUrl().addPathSegments(new String[] {id, "batch"}).build(false);
	    
	    // getRequiredInput runs here, so an unknown content type fails before any handler is
	    // prepared.
	    RequestInfo info = SoapRequestFactory.newXmlRequest(this.request, path, getRequiredInput(request, contentType));
	    info.setLoggingBatchId(loggingBatchId);
	    info.setLogger((Logger)request.getObject("logger"));
	    
	    DeployRequest deployRequest = new DeployRequest(request);
	    deployRequest.setRecordPath("/batchInfo");
	    deployRequest.setListener(this);
	    
		BaseEdiHandler handler  = RequestRunner.prepare(info, deployRequest);
		try
		{
			// Only ZIP_XML and ZIP_CSV can reach this branch, because getRequiredInput has already
			// rejected every other value.
			if (contentType.startsWith("ZIP"))
			{
				Logger logger = (Logger)request.getObject("logger");
				if(logger != null)
				{
					// The logging batch id is preferred as the log identifier, with the connection
					// id as the fallback.
					String connectionId = !Strings.isNullOrEmpty(request.getAttribute("loggingbatchid")) ? request
							.getAttribute("loggingbatchid") : request.getAttribute("connectionid");

					String msg = "Unzipped request data: {0}";
					logger.log(3, LogCategory.CONNECTION.forId(connectionId), msg, aggregate);
				}

				MimeMessageBuilder builder = new MimeMessageBuilder(this);
				builder.addEntry("request.txt", new ByteArrayInputStream(Strings.toBytes(aggregate, "utf-8")));
				if((attachments != null) && (attachments.size() > 0))
				{
					for(String name : attachments)
					{
						if(Strings.isFileReference(name))
						{
							try
							{
								builder.addEntry(Strings.getFileName(name), 
										PathUtils.openStream(request, name, 2));
							}
							catch(Exception e)
							{
								throw RteExceptions.wrapWithMessage(e, (new StringBuilder()).append("Could not add ")
										.append(name).append(" to upload ZIP file:").toString());
							}
						}
						else
						{
							// inline entry in the form "name||data"
							String[] split = Strings.split(name, "||");
							// The text after "||" is decoded to bytes; a null result becomes an
							// empty ZIP entry.
							byte[] val = Strings.decodeBytes(split[1]);
							if(val == null)
							{
								val = new byte[0];
							}
							builder.addEntry(split[0], new ByteArrayInputStream(val));
						}
					}
				}
				
				builder.addOption("WriteToProgressEvent=true");
				// The body is read from zipBuffer only after finish, so the builder's output is
				// complete when it is used.
				builder.finish();
				
				handler.setRequestBody(zipBuffer.toByteArray());
			}
			else
			{
				handler.setRequestBody(aggregate);
			}
			
			handler.send();
		}
		finally
		{
			// If send throws, the handler is still closed, but the exception skips complete below.
			handler.close();
		}
		
		deployRequest.complete();
	}
	
	private String getRequiredInput(ApiRequest request, String contentType) throws ApiException3
	{
		// Matching is exact and case-sensitive, so "xml" falls through to the error.
		if(contentType.equals("XML"))
		{
			return "application/xml; charset=UTF-8";
		}
		else if(contentType.equals("ZIP_XML"))
		{
			return "zip/xml; charset=UTF-8";
		}
		else if(contentType.equals("CSV"))
		{
			return "text/csv; charset=UTF-8";
		}
		else if(contentType.equals("ZIP_CSV"))
		{
			return "zip/csv; charset=UTF-8";
		}
		else
		{
			throw MessageCatalog2.queryError(request, 
			          Strings.format("The operation {0} expects one of the following as a value for the attribute '{1}'. The eligible values are: {2}.", 
			          		new String[] {"CreateBatch", "ContentType", "XML,CSV,ZIP_XML,ZIP_CSV"}));
		}
	}
	
	@Override
	public void processRequest(ApiRequest request) throws ApiException3
	{
		request.flush();
	}

	@Override
	public void writeFlags(int i, boolean[] flags)
	{
		// no actions required
	}

	@Override
	public void writeIndex(int i)
	{
		// no actions required
	}

	@Override
	public void writeRange(String s, int i, int i1, String s1, boolean[] flags)
	{
		// no actions required
	}

	@Override
	public void writeNames(String[] tokens, boolean[] flags)
	{
		// no actions required
	}

	@Override
	public void writeIndexedNames(int i, String[] tokens)
	{
		// no actions required
	}

	// collects the ZIP data produced by the builder
	@Override
	public void writeChunk(byte[] data, String fileName, long totalBytes, int partNumber)
	{
		try
		{
			// ByteArrayOutputStream does not fail on write, so the catch exists only because the
			// checked IOException must be handled.
			zipBuffer.write(data);
		}
		catch (IOException e)
		{
			// empty block intended
		}
	}
}
