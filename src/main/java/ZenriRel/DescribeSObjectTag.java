package ZenriRel;

import java.util.Hashtable;

public class DescribeSObjectTag extends AbstractTask implements ActionHandler, BatchListener
{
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
		if (Utils.isEmpty(table)) {
			if (!Utils.isEmpty(r.getAttribute("pushtablenameas"))) {
				throw ErrorFactory3.fromException((Exception) null, "TableName");
			}

			throw ErrorFactory3.formatted(
					"The '{0}' input attribute must be specified.",
					"objectname");
		}

		BindOptions options = (BindOptions) r.getObject("connection");

		SoapEnvelopeBuilder2 envelope = new SoapEnvelopeBuilder2(r);

		envelope.setHeader(r).setClient(options.getValue("CallOptionsClient"));

		envelope.body().element("describeSObject").attribute(
				"xmlns",
				envelope.getNamespace()).child("sObjectType", table).end();

		XmlReader parentRequest = new XmlReader(r);
		ChildRelationships childRelationships = new ChildRelationships();
		parentRequest.setListener(childRelationships);
		parentRequest.setRepeatPath("/Envelope/Body/describeSObjectResponse/result/childRelationships");

		RecordCollector collector;
		if (Utils.isEmpty(r.getAttribute("fieldname"))) {
			collector = new RecordCollector(childRelationships);
		} else {
			collector = new NamedFieldCollector(childRelationships, r.getAttribute("fieldname"));
		}

		XmlReader childRequest = new XmlReader(r);
		childRequest.setColumnMap(pathLabels);
		childRequest.setStrict(false);
		childRequest.setListener(collector);
		childRequest.setRepeatPaths(Utils.toList(new String[] {
				"/Envelope/Body/describeSObjectResponse/result",
				"/Envelope/Body/describeSObjectResponse/result/fields" }));

		RequestChain requestChain = new RequestChain();
		requestChain.add(parentRequest);
		requestChain.add(childRequest);

		MetadataRunner runner = new MetadataRunner(r, requestChain);
		runner.setServerUrl(r.getAttribute("serverurl"));

		runner.register(envelope.getNamespace(), MetadataRunner.RunnerListener.ENVELOPE);

		runner.setEnvelope(envelope);
		runner.run();

		for (ConfigMap row : collector.getRows()) {
			Utils.copyValues(row, r.getOutput(), false);

			// the child relationships are emitted once, together with the Id field
			if (childRelationships != null) {
				if (Utils.equalsIgnoreCase(row.get("name"), "Id")) {
					Utils.copyValues(
							childRelationships.getRow(r),
							r.getOutput(),
							false);

					childRelationships = null;
				}
			}

			r.push();
		}
	}

	static
	{
		for (String field : objectPaths) {
			pathLabels.put("/Envelope/Body/describeSObjectResponse/result/" + field, "object" + 
					Utils.capitalize(field));
		}

		for (String field : fieldPaths) {
			pathLabels.put("/Envelope/Body/describeSObjectResponse/result/fields/" + field, field);
		}

		for (String field : picklistPaths)
			pathLabels.put("/Envelope/Body/describeSObjectResponse/result/fields/picklistValues/" + field, "picklistValues_" + field);
	}
}
