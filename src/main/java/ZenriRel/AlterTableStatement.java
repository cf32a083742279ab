package ZenriRel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// ALTER TABLE: adds custom fields (createMetadata, ten at a time, then Admin profile field permissions) or drops them (deleteMetadata) through the Metadata API.
public class AlterTableStatement extends AbstractMetadataService implements ActionHandler {
	private static final String NAME = "(\\[[^\\]]+\\]|\"[^\"]+\"|`[^`]+`|[\\w.]+)";
	private static final Pattern HEAD = Pattern.compile("^\\s*ALTER\\s+TABLE\\s+" + NAME + "\\s+(ADD|DROP)\\s+(.*?);?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern COLUMN = Pattern.compile("^\\s*(?:(?:ADD|DROP)\\s+)?(?:COLUMN\\s+)?" + NAME + "(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TYPE = Pattern.compile("^\\s*(\\w+)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?(.*)$", Pattern.DOTALL);
	private static final Pattern DEFAULT = Pattern.compile("\\bDEFAULT\\s+('(?:[^']|'')*'|\\S+)", Pattern.CASE_INSENSITIVE);

	String tableName;
	final CloneableList<FieldSpec> added = new CloneableList<FieldSpec>();
	final ArrayList<String> dropped = new ArrayList<String>();

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		initialize(request);
		parse(query == null ? null : query.getQueryString());
		String objectName = SalesforceQueryBase.getObjectInternalName(stripNames, connection, tableName);
		for (int start = 0; start < added.size(); start += 10) {
			CloneableList<FieldSpec> chunk = new CloneableList<FieldSpec>();
			chunk.addAll(added.subList(start, Math.min(start + 10, added.size())));
			ArrayList<String> fieldNames = new ArrayList<String>();
			execute(request, settings, buildCreateRequest(chunk, objectName, fieldNames), SoapCallInvoker.SoapOperation.CREATE);
			if (!fieldNames.isEmpty()) {
				execute(request, settings, buildUpdateProfileRequest(fieldNames), SoapCallInvoker.SoapOperation.UPDATE);
			}
		}
		if (!dropped.isEmpty()) {
			ArrayList<String> fields = new ArrayList<String>();
			for (String column : dropped) {
				String field = SalesforceQueryBase.resolveFieldName(stripNames, connection, tableName, column);
				fields.add(objectName + "." + (Strings.endsWith(field, "__c", true) ? field : field + "__c"));
			}
			execute(request, settings, buildDeleteRequest("CustomField", fields), SoapCallInvoker.SoapOperation.DELETE);
		}
	}

	void parse(String sql) throws ApiException3 {
		Matcher head = sql == null ? null : HEAD.matcher(sql);
		if (head == null || !head.matches()) {
			throw MessageCatalog2.sqlException("Expected ALTER TABLE <table> ADD <column> <type> or ALTER TABLE <table> DROP <column>: {0}", sql);
		}
		tableName = Strings.normalizeName(head.group(1));
		boolean drop = head.group(2).equalsIgnoreCase("DROP");
		for (String part : splitColumns(head.group(3))) {
			Matcher column = COLUMN.matcher(part);
			if (!column.matches()) {
				throw MessageCatalog2.sqlException("Cannot read the column definition: {0}", part);
			}
			String name = Strings.normalizeName(column.group(1));
			if (drop) {
				dropped.add(name);
				continue;
			}
			Matcher type = TYPE.matcher(column.group(2));
			if (!type.matches()) {
				throw MessageCatalog2.sqlException("The column {0} needs a data type.", name);
			}
			FieldSpec field = new FieldSpec();
			field.name = name;
			field.typeName = type.group(1);
			field.length = type.group(2);
			field.scale = type.group(3);
			String rest = type.group(4);
			field.nullable = !Pattern.compile("\\bNOT\\s+NULL\\b", Pattern.CASE_INSENSITIVE).matcher(rest).find();
			field.externalId = Pattern.compile("\\bPRIMARY\\s+KEY\\b", Pattern.CASE_INSENSITIVE).matcher(rest).find();
			Matcher value = DEFAULT.matcher(rest);
			if (value.find()) {
				String text = value.group(1);
				field.defaultValue = text.startsWith("'") ? text.substring(1, text.length() - 1).replace("''", "'") : text;
			}
			added.add(field);
		}
	}

	private static List<String> splitColumns(String text) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && c == ',') {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
