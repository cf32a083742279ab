/*
 * Inserts order items through a REST endpoint, one JSON request per order. execute gathers insert
 * statements (the single statement, or one per temp-table row when the statement is a bulk load),
 * groups them by OrderId or OrderExternalId, builds a nested order/items payload for each group
 * and posts it through sendBatch. Returned records reach onRecord through the listener registered
 * in sendBatch, and each is tagged with its original statement position. In bulk mode the results
 * are resorted by that position and written to the temp table; otherwise the first returned Id is
 * reported.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class OrderItemsInsert extends SalesforceQueryBase implements ActionHandler, Listener {

    /**
     * Index into executionOrders of the next result to tag. onRecord and the bulk error path both
     * advance it, so it must stay in step with the order in which statements were written into
     * payloads.
     */
    private int executionIndex = 0;
    /**
     * Group key of the request in flight, copied into each result as OrderExternalId.
     */
    private String currentGroup = "";
    private final Vector<PropertyMap> results = new Vector();
    /**
     * Original 1-based statement positions, in the order the statements are written into payloads.
     */
    private final ArrayList<Integer> executionOrders = new ArrayList();

    @Override
    public void execute(ApiRequest ar) throws ParseException {
        this.initialize(ar);
        String ri = SalesforceSessionLogin.getInstanceUrl(ar).getDataServicesUrl().addPathSegments(new String[]{"commerce", "sale", "order"}).build(false);
        String filter = this.query.getTableName();
        FieldLabelResolver flr = FieldLabelResolver.getTable((ConnectionContext) this.connection, filter);
        // Bulk mode applies when the statement converts to a load statement.
        boolean bulk = ConfigParser.toLoadStatement(this.query.getStatement()) != null;
        ArrayList items = this.collectItems(this.query, bulk);
        Hashtable groups = new Hashtable();
        Vector groupNames = new Vector();
        Hashtable statementOrders = new Hashtable();
        int currentStatementOrder = 1;
        Iterator e = items.iterator();

        // Group the statements by order so each order is sent in a single request.
        while(e.hasNext()) {
            AbstractSourceObject stmt = (AbstractSourceObject)e.next();
            String externalId = SalesforceHelper.getColumnValue(((InsertStatement) stmt).getFields(), "OrderId");
            String externalIdField = SalesforceHelper.getColumnValue(((InsertStatement) stmt).getFields(), "OrderExternalId");
            // OrderId wins when both are present; OrderExternalId is the fallback.
            externalId = Strings.firstNonEmpty(externalId, externalIdField);
            if(bulk) {
                if(Strings.isNullOrEmpty(externalId)) {
                    throw MessageCatalog2.dataSourceException("One of OrderId or OrderExternalId must be specified when executing BULK INSERT statements. It is used to group order items.");
                }
            } else if(Strings.isNullOrEmpty(externalId)) {
                // Outside bulk mode there is a single statement, so a missing key just places it
                // in the group "1".
                externalId = "1";
            }

            // groupNames keeps groups in first-seen order, which the Hashtable does not.
            if(!groups.containsKey(externalId)) {
                groupNames.add(externalId);
            }

            ArrayList statements = (ArrayList)groups.get(externalId);
            if(statements == null) {
                statements = new ArrayList();
            }

            statements.add(stmt);
            groups.put(externalId, statements);
            // Example: A for order X, B for Y and C for X get positions 1, 2, 3. The groups become
            // X=[A,C] and Y=[B], so executionOrders fills as 1, 3, 2, and sortResults later
            // restores 1, 2, 3.
            statementOrders.put(stmt, currentStatementOrder++);
        }

        Iterator it = groupNames.iterator();

        while(it.hasNext()) {
            String groupKey = (String)it.next();
            this.currentGroup = groupKey;
            JsonBuilder jbw = new JsonBuilder();
            ArrayList statementGroup = (ArrayList)groups.get(groupKey);

            for(int it2 = 0; it2 < statementGroup.size(); ++it2) {
                AbstractSourceObject stmt1 = (AbstractSourceObject)statementGroup.get(it2);
                ((ArrayList)this.executionOrders).add(statementOrders.get(stmt1));
                CloneableList<FieldExpression> columns = ((InsertStatement) stmt1).getFields();
                ValueFormatter vf = new ValueFormatter((BindOptions)this.connection);
                Iterator col = columns.iterator();

                while(col.hasNext()) {
                    FieldExpression expr = (FieldExpression)col.next();
                    String colName = expr.getName();
                    FieldMetadata fm = flr.resolve(colName);
                    // Grouping key columns, read-only columns and non-insertable columns stay out
                    // of the payload; missing metadata flags default to writable and insertable.
                    if(!Strings.equalsIgnoreCase(colName, "ExternalIdColumn") && !Strings.equalsIgnoreCase(colName, "OrderId") && !Strings.equalsIgnoreCase(colName, "OrderExternalId") && !Strings.toBoolean(fm.resolve("IsReadOnly"), false) && Strings.toBoolean(fm.resolve("IsInsertable"), true)) {
                        // Order-level columns go on the single order object under their internal
                        // field name; the rest go on the item record whose index matches the
                        // statement's position in its group.
                        boolean isObjectColumn = Strings.toBoolean(fm.resolve("isOrderColumn"), false);
                        colName = isObjectColumn ? SalesforceQueryBase.getInternalFieldName(fm) : colName;
                        String value = vf.formatValue(fm, expr.getValue().getText());
                        if(isObjectColumn) {
                            jbw.put("/json/order[0]/attributes/type", "Order", JsonOption.STANDARD);
                            jbw.put("/json/order[0]/" + colName, value, JsonOption.STANDARD);
                        } else {
                            jbw.put("/json/order[0]/OrderItems/records[" + it2 + "]/attributes/type", "OrderItem", JsonOption.STANDARD);
                            jbw.put("/json/order[0]/OrderItems/records[" + it2 + "]/" + colName, value, JsonOption.STANDARD);
                        }
                    }
                }
            }

            // One request per group; the group size tells sendBatch how many error rows to emit if
            // the request fails.
            this.sendBatch(ar, bulk, statementGroup.size(), ri, jbw.toString());
        }

        if(bulk) {
            this.sortResults();
            FieldMetadata[] fieldDefs = new FieldMetadata[]{new FieldMetadata("OrderId", 12, 255), new FieldMetadata("OrderExternalId", 12, 255)};
            SalesforceHelper.writeResults(fieldDefs, ((ConnectionContext)this.connection).getTempTable(), this.results);
            // Only results marked Success true are counted, so failed groups add nothing.
            int affected = 0;
            for (PropertyMap result : this.results) {
                affected += Strings.toBoolean(result.resolve("Success"), false) ? 1 : 0;
            }
            ar.setValue("@affectedrows", String.valueOf(affected));
            ar.flushRecord();
        } else {
            ar.setValue("@affectedrows", "1");
            // Non-bulk reports the Id of the first result, which requires at least one returned
            // record.
            ar.setValue("Id", ((PropertyMap)this.results.get(0)).resolve("Id"));
            ar.flushRecord();
        }

    }

    @Override
    public void onRecord(ApiRequest ar) throws ParseException {
        PropertyMap currentRecord = ar.getRecord();
        PropertyMap newRecord = ar.newRecord();
        newRecord.put("Success", "true");
        newRecord.put("ExecutionOrder", Strings.asString(this.executionOrders.get(this.executionIndex++)));
        newRecord.put("Id", currentRecord.resolve("Id"));
        newRecord.put("OrderId", currentRecord.resolve("OrderId"));
        newRecord.put("OrderExternalId", this.currentGroup);
        this.results.add(newRecord);
    }

    @Override
    public String getOperationName() {
        return null;
    }

    private void sendBatch(ApiRequest ar, boolean bulk, int statementSize, String ri, String payload) throws ParseException {
        // Bearer request carrying the session id, with JSON in both directions.
        RequestInfo i = SoapRequestFactory.newBearerRequest(ar, this.settings, ri, this.settings.getProperty("SessionId"), "application/json", "application/json");
        Hashtable ppConfig = new Hashtable();
        ppConfig.put("errorcodepath", new String[]{"/json/errorCode"});
        ppConfig.put("errormessagepath", new String[]{"/json/message"});
        JsonErrorHandler eh = new JsonErrorHandler(ppConfig);
        ReportMetadataClient records = new ReportMetadataClient(ar);
        // Both order records and their nested item records are reported, and the response Id
        // fields are renamed so that order Ids arrive as OrderId and item Ids as Id.
        ArrayList recordPaths = new ArrayList();
        recordPaths.add("/json/records");
        recordPaths.add("/json/records/OrderItems/records");
        Hashtable keyMap = new Hashtable();
        keyMap.put("/json/records/Id", "OrderId");
        keyMap.put("/json/records/OrderItems/records/Id", "Id");
        records.setMappings(keyMap);
        records.setPaths(recordPaths);
        records.setListener(this);
        records.setErrorHandler(eh);
        ParseException error = null;

        try {
            ConnectionHandler2 ioe = ConnectionFactory.createHandler(i, records);
            ioe.setPayload(payload);
            ioe.execute();
        } catch (ParseException ex) {
            error = ex;
        }

        // An error captured by the JSON error handler replaces any thrown one.
        if(eh.getError() != null) {
            error = eh.getError();
        }

        int count1;
        if(error != null) {
            // Outside bulk mode the failure propagates to the caller.
            if(!bulk) {
                throw error;
            }

            // In bulk mode every statement of the failed order gets an error record.
            String message = Strings.messageOf(error);

            for(count1 = 0; count1 < statementSize; ++count1) {
                PropertyMap reportRecord = ar.newRecord();
                reportRecord.put("Success", "false");
                reportRecord.put("ErrorMessage", message);
                reportRecord.put("ExecutionOrder", Strings.asString(this.executionOrders.get(this.executionIndex++)));
                reportRecord.put("OrderExternalId", this.currentGroup);
                this.results.add(reportRecord);
            }
        }

    }

    /**
     * When nested is set, the statements come from temp table rows; otherwise the query's own
     * statement is the only item.
     */
    private ArrayList<AbstractSourceObject> collectItems(SelectQuery sl, boolean nested) throws ParseException {
        ArrayList results = new ArrayList();

        if(nested) {
            results = this.collectItems(sl);
        } else {
            results.add(sl.getStatement());
        }

        return results;
    }

    private ArrayList<AbstractSourceObject> collectItems(SelectQuery sl) throws ParseException {
        ArrayList results = new ArrayList();
        // The load statement's table name selects the temp table source; without a name no cursor
        // is opened and the list stays empty.
        AbstractLoadStatement le = ConfigParser.toLoadStatement(sl.getStatement());
        String filter = le.getTableName();
        RowCursor cur = null;

        try {
            cur = Strings.isNullOrEmpty(filter)?null:((ConnectionContext)this.connection).getTempTable().openCursor(le);
        } catch (Exception ex) {
            throw RteExceptions.wrap(ex);
        }

        if(cur != null) {
            PolymorphicFieldMapper rm = new PolymorphicFieldMapper(cur, sl, this.connection);

            while(cur.next()) {
                ArrayList fields = new ArrayList();
                ArrayList values = new ArrayList();

                for(int i = 0; i < rm.names.length; ++i) {
                    // Only columns holding a value in this row are included, so each generated
                    // INSERT may list a different set of columns; names and columns are parallel
                    // arrays.
                    if(cur.hasValue(cur.indexOf(rm.names[i]))) {
                        String value = cur.getString(cur.indexOf(rm.names[i]));
                        fields.add(rm.columns[i]);
                        values.add(value);
                    }
                }

                results.add(this.buildInsertSql(fields, values));
            }
        }

        return results;
    }

    /**
     * Writes an INSERT INTO OrderItemsREST that uses each field's getTypeName as the column text
     * and single-quoted values, then parses it back into a statement. Example: fields whose type
     * names are A and B, with values x and it's, give INSERT INTO OrderItemsREST (A,B)
     * VALUES('x','it''s').
     */
    private AbstractSourceObject buildInsertSql(ArrayList<FieldMetadata> fields, ArrayList<String> values) {
        StringBuilder sql = new StringBuilder("INSERT INTO OrderItemsREST (");

        int i;
        for(i = 0; i < fields.size(); ++i) {
            if(i != 0) {
                sql.append(",");
            }

            sql.append(((FieldMetadata)fields.get(i)).getTypeName());
        }

        sql.append(") VALUES(");

        for(i = 0; i < values.size(); ++i) {
            if(i != 0) {
                sql.append(",");
            }

            sql.append("\'").append(escapeLiteral((String)values.get(i))).append("\'");
        }

        sql.append(")");
        AbstractSourceObject result = SalesforceHelper.parseQuery(sql.toString()).getStatement();
        return result;
    }

    /**
     * Doubles single quotes so the value stays one SQL string literal; a null value stays null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("\'", "\'\'");
    }

    private void sortResults() {
        OrderItemsInsert.ExecutionOrderComparator comparator = new OrderItemsInsert.ExecutionOrderComparator();
        Collections.sort(this.results, comparator);
    }

    /**
     * Orders result rows by their numeric ExecutionOrder. If either value fails to parse, the pair
     * counts as equal, and Collections.sort keeps equal rows in their existing order.
     */
    static class ExecutionOrderComparator implements Comparator {

        private ExecutionOrderComparator() {
        }

        @Override
        public int compare(Object first, Object second) {
            try {
                return Integer.parseInt(((PropertyMap)first).resolve("ExecutionOrder")) - Integer.parseInt(((PropertyMap)second).resolve("ExecutionOrder"));
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
    }
}
