/*
 * Exposes a read-only virtual table listing the authentication schemes known to the connection,
 * one row per scheme. listAuthSchemes gets the classifier service from the connection context and
 * copies each scheme's name, interactive flag and token store into rows. The row slots follow the
 * column order set in defineColumns.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

class AuthSchemesTable extends VirtualTable {
	public AuthSchemesTable() {
		super("sys_auth_schemes");
	}

	@Override
	public List<PropertyMap> listAuthSchemes(Executor executor, StatementContext queryContext,
											 AbstractLoadStatement statement, ParameterList parameters) throws Exception {
		MetadataConnection connection = (MetadataConnection) executor;
		ConnectionContext context = (ConnectionContext) connection.getDatabase();
		AuthSchemeClassifier classifier = (AuthSchemeClassifier) context.getService(ConfigKey.AuthSchemeClassifier);
        List<PropertyMap> records = new ArrayList();
        ColumnDef[] columnDefs = this.resolveColumns(this.columns, null);
        HashMap<String, Integer> columnMaps = buildColumnIndex(columnDefs);
		// Without a classifier service the table is empty rather than an error.
		if (classifier == null) {
			return records;
		}
        HashMap schemes = classifier.getSchemes();
        Set<String> keys = schemes.keySet();
        for(String key : keys) {
            Vector vec = new Vector(columnDefs.length);
            AuthScheme authScheme = (AuthScheme)schemes.get(key);
            // setSize is needed because the capacity constructor leaves the Vector at size 0, so
            // set on index 0 would otherwise throw.
            vec.setSize(columnDefs.length);
            vec.set(0, authScheme.getName());
            // The boolean is stored as the text true or false.
            vec.set(1, authScheme.isInteractive()+"");
            vec.set(2, authScheme.getTokenStore());
            RsbItem item = new RsbItem("", new RowData(false, columnMaps, vec, null));
            records.add(new ResultRow(item, true));
        }
        return records;
	}

	@Override
	public void defineColumns() throws Exception {
		this.columns = new ColumnDef[3];
		this.columns[0] = stringColumn(0, "AuthScheme", 100);
		this.columns[1] = booleanColumn(1,"Interactive");
		this.columns[2] = stringColumn(2, "TokenStore", 100);
		super.defineColumns();
	}
}
