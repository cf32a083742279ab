/*
 * Wraps another column processor so that a column named Content (in any case) is passed on
 * unchanged and then followed by an extra DecodedContent column. The extra column copies the
 * original's attributes, then is marked VARCHAR and as not filterable, groupable, sortable or
 * projectable; projectionMockCol links it back to Content.
 */
package ZenriRel;

class DecodedContentFilter implements ExecuteOptions
{
	private final ExecuteOptions target;
	private final ApiRequest request;

	DecodedContentFilter(ExecuteOptions target, ApiRequest request)
	{
		this.target = target;
		this.request = request;
	}
	
	@Override
	public void process(ConfigMap columnInfo) throws ApiException3
	{
		if (Strings.equalsIgnoreCase(columnInfo.get("columnname"), "Content")) {
			ConfigMap columnMetadata = request.createConfig();
			columnMetadata.setParent(request.getSettings());
			// The attributes are copied before the original goes to the target, so anything the
			// target does to columnInfo does not reach the extra column.
			Strings.copyAttributes(columnInfo, columnMetadata, false);
			target.process(columnInfo);
			columnMetadata.set("columnname", "DecodedContent");
			columnMetadata.set("internal", "DecodedContent");
			columnMetadata.set("other:filterable", "false");
			columnMetadata.set("isgroupable", "false");
			columnMetadata.set("sortable", "false");
			columnMetadata.set("supportsProjection", "false");
			columnMetadata.set("projectionMockCol", "Content");
			columnMetadata.set("DataTypeName", "VARCHAR");
			columnMetadata.set("supportsProjection", "false");
			target.process(columnMetadata);
		} else {
			target.process(columnInfo);
		}
	}
	
}
