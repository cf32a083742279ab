/*
 * Runs a describeSObject SOAP call for one object and emits one output row per object or field
 * description. Two XML readers share one response: the first gathers child relationships, the
 * second maps element paths to column names through a static table. The runner must finish before
 * the collected rows are copied out. The relationship data is attached to the Id row and then
 * dropped, so every other row goes out without it.
 */
package ZenriRel;

import java.util.Hashtable;

public class DescribeSObjectTag extends AbstractTask implements ActionHandler, BatchListener
{
	/**
	 * Filled once by the static block and only read afterwards, so all calls share one
	 * path-to-column table.
	 */
	private static final Hashtable<String, String> pathLabels = new Hashtable();

	private static final String[] objectPaths = { "name", "idEnabled", "urlDetail", "updateable", "createable", "deletable" };

	private static final String[] fieldPaths = {
			"autoNumber",
			"calculated",
			"calculatedFormula",
			"caseSensitive",
			"controllerName",
			"createable",
			"custom",
			"defaultedOnCreate",
			"deprecatedAndHidden",
			"digits",
			"filterable",
			"groupable",
			"aggregatable",
			"highScaleNumber",
			"idLookup",
			"inlineHelpText",
			"compoundFieldName",
			"label",
			"length",
			"maskType",
			"namePointing",
			"nameField",
			"name",
			"nillable",
			"polymorphicForeignKey",
			"precision",
			"relationshipName",
			"referenceTo",
			"scale",
			"soapType",
			"type",
			"unique",
			"updateable",
			"externalId",
			"sortable" };

	private static final String[] picklistPaths = {
			"active",
			"validFor",
			"defaultValue",
			"label",
			"value" };

	@Override
	public String getOperationName()
	{
		return null;
	}

	@Override
	public void execute(ApiRequest r)
		throws ApiException3
	{
		String table = r.getAttribute("objectname");
		// A missing object name is reported against TableName when pushtablenameas is set, and
		// otherwise as a missing objectname attribute.
		if (StringUtils.isEmpty(table)) {
			if (!StringUtils.isEmpty(r.getAttribute("pushtablenameas"))) {
				throw ErrorFactory3.fromException((Exception) null, "TableName");
			}

			throw ErrorFactory3.formatted(
					"The '{0}' input attribute must be specified.",
					"objectname");
		}

		BindOptions options = (BindOptions) r.getObject("connection");

		ClientProvider envelope = new ClientProvider(r);

		// The session header and client call options must be on the envelope before the body
		// element is written.
		envelope.addSessionHeader(r).addCallOptions(options.getValue("CallOptionsClient"));

		envelope.getBody().addEmptyElement("describeSObject").queueEntry(
				"xmlns",
				envelope.getNamespace()).addTypedElement("sObjectType", table).close();

		// This reader only feeds childRelationships repeats to the listener, which keeps them
		// until getRow is called after the run.
		XmlReader parentRequest = new XmlReader(r);
		ChildRelationships childRelationships = new ChildRelationships();
		parentRequest.setListener(childRelationships);
		parentRequest.setRepeatPath("/Envelope/Body/describeSObjectResponse/result/childRelationships");

		// With a fieldname attribute the collector keeps only that field's row; otherwise it keeps
		// every result and field row.
		RecordCollector collector;
		if (StringUtils.isEmpty(r.getAttribute("fieldname"))) {
			collector = new RecordCollector(childRelationships);
		} else {
			collector = new NamedFieldCollector(childRelationships, r.getAttribute("fieldname"));
		}

		XmlReader childRequest = new XmlReader(r);
		childRequest.setColumnMap(pathLabels);
		// Non-strict reading with repeats on both result and result/fields gives one row for the
		// object and one per field, named through pathLabels.
		childRequest.setStrict(false);
		childRequest.setListener(collector);
		childRequest.setRepeatPaths(StringUtils.toList(new String[] {
				"/Envelope/Body/describeSObjectResponse/result",
				"/Envelope/Body/describeSObjectResponse/result/fields" }));

		RequestChain requestChain = new RequestChain();
		requestChain.add(parentRequest);
		requestChain.add(childRequest);

		MetadataRunner runner = new MetadataRunner(r, requestChain);
		runner.setRequestTarget(r.getAttribute("serverurl"));

		// The SOAP action is derived from the same namespace used for the body's xmlns.
		runner.setSoapActionFor(envelope.getNamespace(), MetadataRunner.RunnerListener.ENVELOPE);

		runner.setClientProvider(envelope);
		runner.execute();

		// Output values are copied into the request and then pushed, so each collected row becomes
		// its own output row.
		for (ConfigMap row : collector.getRows()) {
			StringUtils.copyValues(row, r.getOutput(), false);

			// the child relationships are emitted once, together with the Id field
			if (childRelationships != null) {
				if (StringUtils.equalsIgnoreCase(row.get("name"), "Id")) {
					StringUtils.copyValues(
							childRelationships.getRow(r),
							r.getOutput(),
							false);

					// Clearing the reference makes the inner check fail for all later rows,
					// including a second row named Id.
					childRelationships = null;
				}
			}

			r.push();
		}
	}

	/**
	 * Object-level paths gain an "object" prefix, so "urlDetail" becomes "objectUrlDetail"; field
	 * paths keep their own names; picklist paths become names such as "picklistValues_label".
	 */
	static
	{
		for (String field : objectPaths) {
			pathLabels.put("/Envelope/Body/describeSObjectResponse/result/" + field, "object" + 
					StringUtils.capitalize(field));
		}

		for (String field : fieldPaths) {
			pathLabels.put("/Envelope/Body/describeSObjectResponse/result/fields/" + field, field);
		}

		for (String field : picklistPaths)
			pathLabels.put("/Envelope/Body/describeSObjectResponse/result/fields/picklistValues/" + field, "picklistValues_" + field);
	}
}
