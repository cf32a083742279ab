/*
 * Turns a streamed SOAP-style XML query response into rows of values. characters() feeds text to a
 * ParserWrapper, which calls back onAttribute at each element start and onDeclaration at each
 * element end, while onText gathers the text in between. Once an element at rootPath opens, a row
 * Vector is started, and each leaf below it is stored at the index columnIndexMap gives its column
 * name. The row is queued in pendingRows when that element closes, and execute() hands the queue
 * to the session. Query locators in the response drive page fetches through a PageProvider, using
 * a queue shared through the session cache and guarded by LOCK.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class QueryResultParser implements ParserListener, StatementRunner {

	/**
	 * Static, so every parser instance serializes changes to a queryLocators list that reset() may
	 * share with other parsers of the same session.
	 */
	public static final Object LOCK = new Object();
	private final ConnectionConfig session;
	private final ParserWrapper parser;
	private String rootPath = null;
	/**
	 * Slash-joined local names of the open elements, such as /Envelope/Body/queryResponse/result;
	 * onAttribute appends to it and onDeclaration trims it, so it never ends with a slash.
	 */
	private StringBuilder elementPath = new StringBuilder();
	/**
	 * Row for the rootPath element being read; it is null outside that element, and no column
	 * value is stored then.
	 */
	private Vector currentRow = null;
	/**
	 * When set, its non-null values are copied into each finished row at the same indexes.
	 */
	private Vector parentRow = null;
	private String queryLocator;
	private ArrayList<String> queryLocators = new ArrayList<>();
	private boolean hasParentRow = false;

	/**
	 * Row for the nested child record being read while inRecords is set; finished ones collect in
	 * nestedRecords.
	 */
	private Vector currentRecords = null;
	private String relatedObjectName = null;
	private String currentColumn = null;
	private String rowKeyPrefix = null;
	private StringBuilder textBuffer = new StringBuilder();
	private boolean inText = false;
	/**
	 * Maps a column name to the Integer position that column takes in every row.
	 */
	private HashMap columnIndexMap = new HashMap();
	private final HashMap mappedResults = new HashMap();

	/**
	 * Next free column index; reset() sets it to 0 before parsing starts.
	 */
	private int columnCounter = -1;
	/**
	 * RecordTypeInfo entries pushed for typed elements when parseTypes is on; the top one supplies
	 * the prefix of column names.
	 */
	private Stack typeStack = null;
	private Vector nestedRecords = null;
	private Vector pendingRows = null;
	private Hashtable<String, String> limitInfo = null;

	private String sizeValue = null;
	private String doneValue = null;

	private String nextLocator = null;
	private ResultSizeListener sizeListener = null;

	/**
	 * Error caught inside a callback that cannot throw it; characters() and finish() rethrow it.
	 */
	private ParseException pendingError = null;
	private boolean parseTypes;
	private boolean inRecords = false;
	/**
	 * Normalized field name to type spec, filled by addTypeMappings; a key marks that element as a
	 * nested query.
	 */
	private Hashtable<String, String> fieldTypes;
	private boolean lenient = false;
	private boolean aggregateFlag = false;
	private PageProvider pageProvider = null;

	private List<String> xmlListTags = new ArrayList<String>();
	private final List<String> xmlTags = new ArrayList<String>();

	/**
	 * NONE means no capture is open; the other states say whether a listed tag's content is kept
	 * as appended text, as XML, or as JSON.
	 */
	enum ParseState {
		NONE, APPEND_VALUE, XML, JSON
	}

	private ParseState parseState = ParseState.NONE;
	/**
	 * Mode used for xmlListTags captures; setValueMode("none") switches it to plain appending.
	 */
	private ParseState valueMode = ParseState.JSON;

	private final StringBuilder valueBuffer = new StringBuilder();

	private String currentName;
	private XmlValueWriter xmlWriter = null;
	private JsonValueWriter jsonWriter = null;
	/**
	 * Set once either tag list has an entry, so onAttribute only tries a capture when one could
	 * match.
	 */
	private boolean hasListTags = false;
	private boolean stripBom = false;
	private boolean replaceInvalidChars = false;
	private boolean disableLocator = false;
	private ErrorReporter errorHandler;

	public QueryResultParser(ConnectionConfig session) {
		this.session = session;
		this.parser = new ParserWrapper();
		this.parser.setListener(this);
		this.parser.setNamespaceAware(false);
		this.parser.setIgnoreWhitespace(false);
		this.parser.resolveAlias("CacheContent=false");
		this.parser.resolveAlias("CheckPendingException=false");
		// reset() creates the per-parse collections, so the parser is usable straight after
		// construction.
		this.reset();
	}

	public void setErrorHandler(ErrorReporter handler) {
		errorHandler = handler;
	}

	/**
	 * execute() reads this value as the rename spec for parseColumnMap.
	 */
	public void setRowKeyPrefix(String prefix) {
		rowKeyPrefix = prefix;
	}

	public void setParseTypes(boolean enabled) {
		parseTypes = enabled;
	}

	public void setDisableLocator(boolean disable) {
		disableLocator = disable;
	}

	public void setStripBom(boolean strip) {
		this.stripBom = strip;
	}

	public void setReplaceInvalidChars(boolean replace) {
		this.replaceInvalidChars = replace;
	}

	public void setLenient(boolean value) {
		this.lenient = value;
	}

	public void setParentRow(Vector parentRow) {
		this.parentRow = parentRow;
	}

	public void setColumnIndexMap(HashMap columnIndexMap) {
		this.columnIndexMap = columnIndexMap;
	}

	/**
	 * Only one trailing slash is removed, so "/a/b/" becomes "/a/b" and can match elementPath.
	 */
	public void setRootPath(String path) {
		this.rootPath = path;
		if (rootPath.endsWith("/")) {
			int length = rootPath.length();
			rootPath = rootPath.substring(0, length - 1);
		}
	}

	/**
	 * Reads comma-separated name=type pairs; a pair without "=" maps its name to an empty string,
	 * which pushRecordType treats as no override.
	 */
	public void addTypeMappings(String spec) {
		String[] pairs = StringUtils.split(spec, true, ",");
		for (String pair : pairs) {
			String[] kv = StringUtils.split(pair, true, "=");
			fieldTypes.put(StringUtils.normalizeKey(kv[0]), kv.length > 1 ? kv[1] : "");
		}
	}

	public void addXmlListTags(String tags) {
		addSplitValues(xmlListTags, tags);
		if (!hasListTags && xmlListTags.size() > 0) {
			hasListTags = true;
		}
	}

	/**
	 * Any mode other than "none", compared ignoring case, selects JSON.
	 */
	public void setValueMode(String mode) {
		if (StringUtils.equalsIgnoreCase(mode, "none")) {
			valueMode = ParseState.APPEND_VALUE;
		} else {
			valueMode = ParseState.JSON;
		}
	}

	public void addXmlTags(String tags) {
		addSplitValues(xmlTags, tags);
		if (!hasListTags && xmlTags.size() > 0) {
			hasListTags = true;
		}
	}

	private static void addSplitValues(List<String> list, String value) {
		StringUtils.addAll(list, StringUtils.split(value, true, ";"));
	}

	/**
	 * Only a tag in xmlListTags (checked first, using valueMode) or in xmlTags (XML) opens a
	 * capture. The value is later stored under the current column name if there is one, else under
	 * the tag name. The writer for the chosen mode is created once and reset on later use.
	 */
	private void beginCapture(String name) throws ParseException {
		if (xmlListTags.contains(name)) {
			parseState = valueMode;
		} else if (xmlTags.contains(name)) {
			parseState = ParseState.XML;
		} else {
			return;
		}

		currentName = currentColumn != null ? currentColumn : name;

		if (parseState == ParseState.APPEND_VALUE) {
			valueBuffer.setLength(0);
		} else if (parseState == ParseState.JSON) {
			if (jsonWriter == null) {
				jsonWriter = new JsonValueWriter();
			} else {
				jsonWriter.reset();
			}
		} else {
			if (xmlWriter == null) {
				xmlWriter = new XmlValueWriter();
				xmlWriter.setFormatted(false);
			} else {
				xmlWriter.reset();
			}
		}
	}

	/**
	 * In XML mode the text is put under the part of elementPath from currentName on, and empty
	 * text is skipped. In JSON mode it goes under /json/<name> as a string, with empty text as
	 * null. Otherwise it is appended to valueBuffer.
	 */
	private void endCapture(String name) throws ParseException {
		if (parseState == ParseState.XML && !StringUtils.isNullOrEmpty(textBuffer.toString())) {
			int nameStart = elementPath.indexOf(currentName);
			if (nameStart >= 0) {
				String path = elementPath.substring(nameStart);
				xmlWriter.put(path, textBuffer.toString());
			}
		} else if (parseState == ParseState.JSON) {
			jsonWriter.put("/json/" + name,
					StringUtils.isNullOrEmpty(textBuffer.toString()) ? null : textBuffer.toString(),
					JsonValueKind.STRING);
		} else {
			valueBuffer.append(textBuffer.toString());
		}
	}

	/**
	 * Stores the finished capture in currentRow under currentName, an empty result as null, and
	 * closes the capture.
	 */
	private void commitValue() {
		String value = parseState == ParseState.APPEND_VALUE ? valueBuffer.toString()
				: parseState == ParseState.JSON ? jsonWriter.toString() : xmlWriter.toString();
		putColumnValue(currentRow, currentName, value.length() == 0 ? null : value);
		parseState = ParseState.NONE;
		currentName = null;
	}

	/**
	 * Any failure while reading the session's query attribute, including when it is missing,
	 * counts as not a query call.
	 */
	private boolean isQueryCall() {
		try {
			return ((ParsedStatement) session.getAttribute("query")).isQueryCall();
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Pads with nulls up to index first; setting index 3 on a row of size 1 adds three nulls and
	 * then sets index 3.
	 */
	private void setElementPadded(Vector row, Object value, int index) {
		for (int size = row.size(); size <= index; size++) {
			row.add(null);
		}
		row.setElementAt(value, index);
	}

	/**
	 * An unseen name takes columnCounter and moves it on, so after reset the first new name gets 0
	 * and the next gets 1, and column order follows first appearance.
	 */
	private void putColumnValue(Vector row, String name, String value) {
		Object mapped = columnIndexMap.get(name);
		Integer index;
		if (mapped == null) {
			index = new Integer(columnCounter++);
			columnIndexMap.put(name, index);
		} else {
			index = (Integer) mapped;
		}
		setElementPadded(row, value, index.intValue());
	}

	private void addRow(Vector row) {
		pendingRows.add(row);
	}

	/**
	 * spec holds semicolon-separated from=to renames such as "a=b;c=d", and each pair needs an
	 * "=".
	 */
	public HashMap parseColumnMap(String spec) {
		HashMap renames = new HashMap();
		if (!StringUtils.isNullOrEmpty(spec)) {
			String[] pairs = StringUtils.split(spec, true, ";");
			for (String pair : pairs) {
				String[] kv = StringUtils.split(pair, true, "=");
				renames.put(kv[0], kv[1]);
			}
		}

		return this.resolveMappedResults(columnIndexMap, renames);
	}

	/**
	 * Copies every entry into mappedResults. String keys are normalized and replaced by their
	 * rename when renames holds that normalized form, so rename keys must already be normalized.
	 * Other keys are copied unchanged, and a null map gives null.
	 */
	private HashMap resolveMappedResults(HashMap columnIndexes, HashMap renames) {
		if (columnIndexes == null) {
			return null;
		}
		Enumeration keys = StringUtils.keys(columnIndexes);
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = columnIndexes.get(key);
			if (key instanceof String) {
				String normalized = StringUtils.normalizeKey((String) key);
				String mappedName;
				if (renames.containsKey(normalized)) {
					mappedName = renames.get(normalized) + "";
				} else {
					mappedName = normalized;
				}
				mappedResults.put(mappedName, value);
				continue;
			}
			mappedResults.put(key, value);
		}
		return mappedResults;
	}

	/**
	 * Every queued row becomes a session output row sharing one renamed column map; the queue is
	 * emptied afterwards.
	 */
	@Override
	public void execute() throws ParseException {
		HashMap columnMap = this.parseColumnMap(rowKeyPrefix);
		for (Object row : pendingRows) {
			PropertyMap outputRow = session.nextRow();
			outputRow.setEnabled(true);
			outputRow.setValues((Vector) row);
			outputRow.setColumnMap(columnMap);
			session.commitRow();
		}
		pendingRows.clear();
	}

	@Override
	public void setHandler(ResultSizeListener handler) {
		sizeListener = handler;
	}

	/**
	 * Callbacks only record errors, so an error raised while parsing this chunk surfaces here
	 * after the feed.
	 */
	@Override
	public void characters(char[] chars, int start, int length) throws Exception {
		parser.feed(chars, start, length);
		if (pendingError != null) {
			throw pendingError;
		}
	}

	/**
	 * Clears the per-parse state. The locator list already cached under QueryLocators in the
	 * session's scope is adopted, or this parser's own list is cached there, so parsers of one
	 * session share one queue. Any failure in this lookup is ignored and the current list is kept.
	 */
	@Override
	public void reset() {
		parser.reset();
		pendingRows = new Vector();
		fieldTypes = new Hashtable();
		elementPath = new StringBuilder();
		currentRow = null;
		currentRecords = null;
		currentColumn = null;
		textBuffer = new StringBuilder();
		inText = false;
		pendingError = null;
		typeStack = new Stack();
		columnCounter = 0;
		nestedRecords = new Vector();
		pendingRows = new Vector();
		limitInfo = new Hashtable();
		if (session != null) {
			try {
				pageProvider = (PageProvider) session.getAttribute("pageprovider");
				VariableScope scope = FieldLabelResolver.getScope(session);
				if (FieldLabelResolver.getCached(scope, "QueryLocators") != null) {
					queryLocators = (ArrayList) FieldLabelResolver.getCached(scope, "QueryLocators");
				}
				FieldLabelResolver.putCached(scope, "QueryLocators", queryLocators);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Limit info is cached only when the response header gave at least one of current, limit or
	 * type.
	 */
	@Override
	public void finish() throws Exception {
		parser.finish();
		if (pendingError != null) {
			throw pendingError;
		}
		if (limitInfo.size() > 0) {
			RequestCache.put(session, "LimitInfo", limitInfo);
		}
	}

	/**
	 * Text is kept only after an element start and before any element end, and only while no error
	 * is recorded. A failure clears the buffer and records an error for characters() or finish()
	 * to throw.
	 */
	@Override
	public void onText(String text) {
		try {
			if (inText && pendingError == null) {
				if (stripBom) {
					// Removes byte order mark characters anywhere in the chunk, not only at its
					// start.
					text = text.replaceAll(String.valueOf('\ufeff'), "");
				}
				if (replaceInvalidChars) {
					text = QueryResultParser.replaceUnsupportedChars(text);
				}
				textBuffer.append(StringUtils.normalizeText(text));
			}
		} catch (Exception ex) {
			textBuffer.setLength(0);
			pendingError = ErrorFactory3.dataSourceException("Unable to process SOAP response, conversion from byte to string failed.");
		}
	}

	@Override
	public void onClose(String s) {
	}

	/**
	 * Handles an element end. Every branch reads textBuffer and elementPath before both are
	 * trimmed at the bottom, so the order of these steps matters.
	 */
	@Override
	public void onDeclaration(String uri, String qName, String rawName, boolean flag) {
		String local = localName(qName);
		if (ElementPaths.matches(elementPath, "/Envelope/Header/LimitInfoHeader/limitInfo/current")) {
			limitInfo.put("current", textBuffer.toString());
		} else if (ElementPaths.matches(elementPath, "/Envelope/Header/LimitInfoHeader/limitInfo/limit")) {
			limitInfo.put("limit", textBuffer.toString());
		} else if (ElementPaths.matches(elementPath, "/Envelope/Header/LimitInfoHeader/limitInfo/type")) {
			limitInfo.put("type", textBuffer.toString());
		}
		// The rootPath element itself has closed, so its row is completed and queued in one of
		// three ways.
		if (ElementPaths.matches(elementPath, rootPath)) {
			// A locator read earlier is kept as a rows@next column on the row.
			if (nextLocator != null && currentRow != null) {
				this.putColumnValue(currentRow, "rows@next", nextLocator);
			}
			// Parent values overwrite the row at their own indexes; parent [A, null, C] over row
			// [x, y] gives [A, y, C].
			if (parentRow != null) {
				for (int i = 0; i < parentRow.size(); i++) {
					Object value = parentRow.elementAt(i);
					if (value != null) {
						setElementPadded(currentRow, value, i);
					}
				}

				this.addRow(currentRow);
			} else if (nestedRecords.size() > 0) {
				for (int i = 0; i < nestedRecords.size(); i++) {
					Vector nestedRow = (Vector) nestedRecords.elementAt(i);
					// assign elements from currentRow
					if (currentRow != null) {
						for (int column = 0; column < currentRow.size(); column++) {
							Object value = currentRow.elementAt(column);
							if (value != null) {
								setElementPadded(nestedRow, value, column);
							}
						}
					}
					this.addRow(nestedRow);
				}
				nestedRecords = new Vector();
			} else if (currentRow != null) {
				RecordTypeInfo typeInfo = typeStack.size() == 0 ? null : (RecordTypeInfo) typeStack.peek();
				if (!parseTypes || aggregateFlag || !lenient || typeInfo != null && typeInfo.aggregate) {
					this.addRow(currentRow);
				}
			}
			currentRow = null;
			aggregateFlag = false;
			if (parseTypes && typeStack.size() > 0) {
				typeStack.pop();
			}
		}

		// Closing the element whose type is on top pops it, and closing a records element in a
		// nested query files its child row. Closing a nested-query field that pushed no type ends
		// inRecords.
		if (parseTypes) {
			// pop the record type ref when its element ends
			RecordTypeInfo typeInfo = typeStack.size() == 0 ? null : (RecordTypeInfo) typeStack.peek();
			if (typeInfo != null && typeInfo.elementName.equals(local)) {
				typeStack.pop();
				if (typeInfo.elementName.equals("records") && inRecords) {
					nestedRecords.add(currentRecords);
					currentRecords = null;
				}
			} else if (fieldTypes.containsKey(StringUtils.normalizeKey(local))) {
				// end of nested SObject query
				inRecords = false;
			}
		}

		if (local.equals("done") && currentRow == null && elementPath.indexOf("result/done") != -1) {
			doneValue = textBuffer.toString();
		} else if (local.equals("queryLocator") && elementPath.indexOf("/queryLocator") != -1) {
			// For a query call, or with locators disabled, the locator is only kept for rows@next.
			// Otherwise the page provider fetches more pages.
			if (isQueryCall() || disableLocator) {
				nextLocator = textBuffer.toString();
			} else if (pageProvider != null) {
				if (parseTypes) {
					// A top-level result's own locator waits in queryLocator until its result
					// closes. Other locators save the parent row and column map in the cache under
					// keys built from the locator. They are fetched at once when this parser
					// handles a child page, and queued otherwise.
					if (parentRow == null && containsAnyPath(elementPath, "/queryResponse/result/queryLocator",
							"/queryMoreResponse/result/queryLocator", "/queryAllResponse/result/queryLocator")) {
						queryLocator = textBuffer.toString();
					} else {
						String locator = textBuffer.toString();
						if (!StringUtils.isNullOrEmpty(locator)) {
							/*
							 * Save the parent row under the locator; fetch the page now for a child
							 * query, otherwise queue the locator until the current result is done
							 */
							try {
								VariableScope scope = FieldLabelResolver.getScope(session);
								FieldLabelResolver.putCached(scope, StringUtils.format("ParentRow-{0}", locator),
										(parentRow != null ? parentRow : currentRow));
								FieldLabelResolver.putCached(scope, StringUtils.format("ParentRowDict-{0}", locator),
										columnIndexMap);
								if (parentRow != null) {
									hasParentRow = true;
									pageProvider.fetchPage(locator);
								} else {
									synchronized (LOCK) {
										queryLocators.add(locator);
									}
								}
							} catch (ParseException e) {
							}
						}

					}

				} else {
					// Without parseTypes each locator is fetched at once.
					pageProvider.fetchPage(textBuffer.toString());
				}
			}
		} else if (local.equals("size") && currentRow == null && elementPath.indexOf("result/size") != -1) {
			sizeValue = textBuffer.toString();
			if (sizeListener != null) {
				sizeListener.onSize(sizeValue);
			}
		} else if (local.equals("result") && containsAnyPath(elementPath, "/queryResponse/result",
				"/queryMoreResponse/result", "/queryAllResponse/result")) {
			// The main result's locator goes to the end of the queue, and the head is fetched, so
			// child pages queued during the result are fetched before the next main page.
			if (!hasParentRow) {
				/*
				 * Append locator to last in the queue as first locator is being processed, and start pageProvider for next query locator if it is present in queue
				 */
				synchronized (LOCK) {
					if (!StringUtils.isNullOrEmpty(queryLocator)) {
						queryLocators.add(queryLocator);
					}

					if (queryLocators.size() > 0) {
						String locator = queryLocators.get(0);
						queryLocators.remove(0);
						pageProvider.fetchPage(locator);
					}
				}
			}
		} else if (currentRow != null && currentColumn != null && inText) {
			Vector targetRow = inRecords ? currentRecords : currentRow;
			if (targetRow != null) {
				String value = textBuffer.toString();
				this.putColumnValue(targetRow, currentColumn, value);
				if (parseState != ParseState.NONE) {
					try {
						endCapture(local);
					} catch (ParseException ex) {
						if (errorHandler != null) {
							errorHandler.report(3, LogCategory.MESSAGES.get("300"), ex);
						}
					}
				}
			}
		}

		// Removes "/" plus the name from the end, so /a/b/c closing c gives /a/b; the closing name
		// must match the last one appended.
		int newLength = elementPath.length() - (local.length() + 1);
		elementPath.setLength(newLength);
		textBuffer.setLength(0);
		inText = false;

		// The capture ends when its listed tag closes, after any of its own text was added above.
		if (parseState != ParseState.NONE && currentRow != null
				&& (xmlListTags.contains(local) || xmlTags.contains(local))) {
			commitValue();
		}
		currentColumn = null;
	}

	/**
	 * Drops a namespace prefix, so "sf:Id" gives "Id"; names without a colon come back unchanged.
	 */
	private String localName(String qName) {
		String name = qName;
		int colon = qName.indexOf(":");
		if (colon != -1) {
			name = qName.substring(colon + 1);
		}
		return name;
	}

	@Override
	public void onError(int status, String message) {
	}

	@Override
	public void onComment(String s) {
	}

	@Override
	public void onEntity(String target, String[] data) {
	}

	@Override
	public void onCdata(String s) {
	}

	@Override
	public void onProcessing(String s) {
	}

	@Override
	public void onOpen(String s) {
	}

	@Override
	public void onPair(String name, String value) {
	}

	/**
	 * Handles an element start: it extends elementPath, opens a row at rootPath, and works out the
	 * column name for elements below it.
	 */
	@Override
	public void onAttribute(String uri, String qName, String rawName, boolean flag) {
		String local = localName(qName);
		elementPath.append("/").append(local);
		if (ElementPaths.matches(elementPath, rootPath)) {
			currentRow = new Vector();
			if (parseTypes) {
				pushRecordType(local);
			}
		}
		// Below rootPath the column is the rest of the path: rootPath /r/records with the element
		// /r/records/Account/Name gives Account/Name.
		if (elementPath.indexOf(rootPath) != -1 && elementPath.length() > rootPath.length() && currentRow != null) {
			currentColumn = elementPath.substring(rootPath.length() + 1);
			if (parseTypes) {
				String key = StringUtils.normalizeKey(local);
				// A fieldTypes entry that does not end in __c opens a nested query. With no
				// prefixed type attribute its records become child rows; with one, that type is
				// pushed and aggregateFlag is set. The element gets no column of its own.
				if (!key.endsWith("__c") && fieldTypes.containsKey(key)) {
					// entering a nested SObject query record
					if (pushRecordType(local) == null) {
						relatedObjectName = key;
						inRecords = true;
					} else {
						aggregateFlag = true;
					}
					currentColumn = null;
				} else if (inRecords) {
					// Each records element starts a new child row and pushes its type.
					if (local.equals("records")) {
						currentColumn = null;
						// child result record
						pushRecordType(local);
						currentRecords = new Vector();
					} else if (typeStack.size() > 0) {
						// nested sf child record field
						RecordTypeInfo typeInfo = (RecordTypeInfo) typeStack.peek();
						// Child fields are named Type.field, for example Contact.Email.
						currentColumn = typeInfo.typeName + "." + local;
					}
				} else if (typeStack.size() > 0) {
					RecordTypeInfo typeInfo = (RecordTypeInfo) typeStack.peek();
					// Aggregate results use bare field names, as do names starting with rsbexpr
					// that do not end in __c.
					if (typeInfo.aggregate) {
						// aggregate results use the plain field name
						currentColumn = local;
					} else if (StringUtils.startsWith(local, "rsbexpr", false) && !StringUtils.endsWith(local, "__c", true)) {
						currentColumn = local;
					} else {
						// relt.field format using parent rel name
						currentColumn = typeInfo.typeName + "." + local;
					}
				}
			}
		} else {
			currentColumn = null;
		}
		// Text starts fresh at every element, so a parent's text before its first child is
		// dropped.
		textBuffer.setLength(0);
		inText = true;

		if (hasListTags) {
			try {
				beginCapture(local);
			} catch (ParseException ex) {
				if (errorHandler != null) {
					errorHandler.report(3, LogCategory.MESSAGES.get("300"), ex);
				}
			}
		}

	}

	/**
	 * Scans the current element's parameters for "type"; only a prefixed value such as
	 * "sf:Account" pushes a RecordTypeInfo. The fieldTypes entry for the element (or for the short
	 * type name on records) names it when non-empty, otherwise the short name does.
	 * AggregateResult marks it aggregate, and null means nothing was pushed.
	 */
	private RecordTypeInfo pushRecordType(String elementName) {
		String typeName = null;
		for (int i = 0; i < parser.getParamCount(); i++) {
			if (parser.getParamName(i).equals("type")) {
				typeName = parser.getParamDefault(i);
			}
			if (typeName != null) {
				int colon = typeName.indexOf(":");
				// get expected type ref from type attribute
				String shortName = typeName.substring(colon + 1);
				// use elementName as ref type for results
				String lookupKey = elementName.equals("records") ? shortName : elementName;
				if (colon != -1) {
					RecordTypeInfo info = new RecordTypeInfo();
					info.elementName = elementName;
					String fieldType = lookupFieldType(StringUtils.normalizeKey(lookupKey));
					if (fieldType != null && !fieldType.equals("")) {
						info.typeName = fieldType;
					} else {
						// get name from type attribute
						info.typeName = shortName;
					}
					if (info.typeName.equals("AggregateResult")) {
						info.aggregate = true;
					}
					typeStack.push(info);
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Inside a nested query, a "name||type" entry for the related object wins when name matches
	 * ignoring case; "Contact||MyContact" maps Contact to MyContact. Otherwise the plain entry, or
	 * null, is returned.
	 */
	private String lookupFieldType(String name) {
		if (inRecords && fieldTypes.containsKey(StringUtils.normalizeKey(relatedObjectName))) {
			String[] parts = StringUtils.splitOn(fieldTypes.get(StringUtils.normalizeKey(relatedObjectName)), "||");
			if (parts.length > 1 && StringUtils.equalsIgnoreCase(parts[0], name)) {
				return parts[1];
			}
		}
		return fieldTypes.get(name);
	}

	@Override
	public void onParam(String prefix, String uri) {
	}

	/**
	 * Each private-use character becomes '?', so the length stays the same.
	 */
	private static String replaceUnsupportedChars(String text) {
		char[] chars = new char[text.length()];
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (AbstractTask.isPrivateUseChar(ch)) {
				chars[i] = '?';// unknown character
			} else {
				chars[i] = ch;
			}
		}
		return new String(chars);
	}

	/**
	 * True when any path occurs anywhere in builder, not only at its end.
	 */
	private boolean containsAnyPath(StringBuilder builder, String... paths) {
		for (String path : paths) {
			if (builder.indexOf(path) != -1) {
				return true;
			}
		}
		return false;
	}

}
