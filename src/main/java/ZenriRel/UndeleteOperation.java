/*
 * Restores records with an undelete request. execute uses raw XML when it is given, and otherwise
 * has querySfIds expand the id input into one ids element per id. It submits the body with this
 * object as the callback. process appends each response row to the inherited rows vector, which
 * execute clears first. writeResults reads rows right after request.a returns, so only rows
 * delivered by then are counted.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Vector;

public class UndeleteOperation extends SalesforceQueryBase implements ActionHandler, ExecuteOptions {
	@Override
	public String getOperationName() {
		return null;
	}
	
	@Override
	public void execute(final ApiRequest request) throws ApiException3 {
		this.initialize(request);
		final String xml = this.context.c("XML");
		final String ids = this.context.c("id");
		this.settings.a("isUndelete", "true");
		this.settings.a("connectionobject", this.connectionObject);
		// Rows left from an earlier call on this instance would otherwise be counted in this
		// call's result.
		this.rows.clear();
		final String namespace = AbstractDmlRow.buildBody((BindOptions)this.connection);
		SoapEnvelopeBuilder.BodyBuilder bodyBuilder;
		// The XML input takes precedence; id is checked only when XML is absent.
		if (!StringUtils.L(xml)) {
			bodyBuilder = ClientProvider.startEnvelope().addElementWithFlags("undelete", xml, 8).queueEntry("xmlns", namespace);
		}
		else {
			if (StringUtils.L(ids)) {
				throw MessageCatalog2.queryError(request, "The ID or XML inputs must be specified to restore an object from Salesforce's recycle bin.");
			}
			bodyBuilder = AbstractDmlRow.newBody("undelete", namespace);
			for (final String id : this.querySfIds(ids)) {
				bodyBuilder.addTypedElement("ids", id);
			}
			bodyBuilder.close();
		}
		request.a(new DeleteUndeleteRequest(bodyBuilder, false), this.settings, this);
		this.writeResults(this.rows);
	}
	
	// resolves the input as a query of record ids, falling back to the input itself
	private ArrayList<String> querySfIds(final String s) throws ApiException3 {
		final SfQueryClient client = ((BindOptions)this.connection).t();
		QueryCursor cursor;
		try {
			cursor = client.d(SqlIdentifier.builderFor(s).build());
		}
		catch (Exception ex) {
			// A query failure is rethrown as a data-source exception rather than falling back to
			// the raw input.
			throw RteExceptions.dataSourceException(ex);
		}
		final ArrayList list = new ArrayList();
		// When cursor.c() is not positive, the input string itself becomes the single id;
		// otherwise cursor.b(0) is collected at each step while cursor.a() holds.
		if (cursor.c() > 0) {
			while (cursor.a()) {
				list.add(cursor.b(0));
			}
		}
		else {
			list.add(s);
		}
		return list;
	}
	
	@Override
	public void process(final ConfigMap response) throws ApiException3 {
		final RsbItem item = ((ResultRow)response).getItem();
		this.rows.add(item);
	}
	
	private void writeResults(final Vector vector) throws ApiException3 {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < vector.size(); ++i) {
			final RsbItem rsbItem = (RsbItem)vector.get(i);
			if (StringUtils.c(rsbItem.getValue("success"), false)) {
				// For ids 1, 2 and 3 where only 1 and 3 pass, the result is "1,3"; a comma is
				// added only once the builder is non-empty.
				sb.append((sb.length() == 0) ? "" : ",").append(rsbItem.getValue("id"));
			}
		}
		this.context.b("*");
		// success reports whether any id was collected, not whether every row passed.
		this.context.b("success", StringUtils.a(sb.length() != 0));
		this.context.b("ID", sb.toString());
		this.context.f();
	}
}
