package ZenriRel;

import java.util.Hashtable;

// Base of the writers that give the rows a script call pushes as a JSON {"data":[...]} body (closed by a callback when the "jsonp" setting is on): the columns the call's operation selects, and a buffer written to the context's output.
public abstract class OutputWriter implements RowWriter {
    protected StringBuilder buffer = new StringBuilder();
    protected ColumnMap columns = null;
    protected Hashtable selectedColumns = new Hashtable();

    static Operation currentOperation(ExecutionContext ctx) {
        if (ctx.state.evalStack.size() > 0) {
            EvalFrame frame = (EvalFrame) ctx.state.evalStack.peek();
            return frame == null ? null : frame.getOperation();
        }
        String operationName = ctx.getCurrentItem().tryGetValue("_opname", false);
        return operationName == null ? null : (Operation) ctx.state.operations.get(operationName);
    }

    static ColumnInfo findColumn(Operation operation, String name) {
        if (operation == null || name == null) {
            return null;
        }
        for (int i = 0; i < operation.properties.size(); i++) {
            ColumnInfo column = (ColumnInfo) operation.properties.get(i);
            if (name.equalsIgnoreCase(column.getName())) {
                return column;
            }
        }
        return null;
    }

    @Override
    public void initialize(ExecutionContext ctx) throws ApiException3 {
        writeHeader(ctx);
    }

    @Override
    public void writeItem(ExecutionContext ctx, RsbItem item) throws ApiException3 {
        writeRow(ctx, item);
    }

    public void writeHeader(ExecutionContext ctx) throws ParseException {
        columns = new ColumnMap();
        selectedColumns = new Hashtable();
        Operation operation = currentOperation(ctx);
        if (operation == null) {
            return;
        }
        for (int i = 0; i < operation.items.size(); i++) {
            String name = ((SelectItem) operation.items.get(i)).name;
            columns.add(name, Strings.labelOf(findColumn(operation, name), null));
            selectedColumns.put(name, name);
        }
    }

    public abstract void writeRow(ExecutionContext ctx, RsbItem row) throws ParseException;

    public void writeFooter(ExecutionContext ctx) throws ParseException {
        buffer.append("]}");
        if ("true".equals(ctx.getItem("_settings").tryGetValue("jsonp", false))) {
            buffer.append(")");
        }
        flush(ctx);
    }

    protected String escape(String value) {
        return StringUtils.escape(value);
    }

    protected void flush(ExecutionContext ctx) throws ParseException {
        try {
            if (ctx.output != null) {
                ctx.output.write(ByteConverter.toBytes(buffer.toString()));
                ctx.output.flush();
            }
            buffer.setLength(0);
        } catch (Exception ex) {
            throw new ParseException("rsb:output", "Unable to write the result to the response. The write failed because of the following error." + ErrorCodeException.messageOf(ex));
        }
    }
}
