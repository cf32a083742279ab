/*
 * Streaming parser for an XML query response. Text is fed to a ParserWrapper whose callbacks drive
 * a state machine; onAttribute acts on element opens and onDeclaration on element closes, with
 * prior states kept on a stack. Records are built into a PathNode tree and flattened into row
 * vectors when each top-level record closes, and execute later commits those rows, or one count
 * row, to the request. limitInfo entries, done and size are captured along the way, and a
 * queryLocator is passed to the page provider.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class XmlRowParser implements ParserListener, StatementRunner {
    private String currentTag;
    private String currentType;
    private PathNode node;
    /**
     * 0 is outside known sections, 1 inside limitInfo, 2 inside result, 3 inside a record, 4
     * inside a field value, 5 inside a nested query result opened by done or queryLocator, and 6
     * inside a nested object field.
     */
    private int state;
    private String sizeText = null;
    private String doneText = null;
    private ArrayList<String> keyNames;
    /**
     * Maps column names to row positions and is shared by every committed row; setColumns and
     * startCount fill it, and reset discards those entries.
     */
    private HashMap columnIndex = new HashMap();
    private HashMap<String, String> aliasMap;
    private ParserWrapper lexer;
    private ApiRequest context;
    private ApiException3 error = null;
    private IntStack stack = new IntStack();
    private boolean aggregateResult;
    private boolean isNil = false;
    private StringBuilder textBuffer = new StringBuilder();
    private Vector rows = null;
    private Hashtable<String, String> limitInfo = null;
    private PageProvider pageProvider = null;
    private boolean countMode = false;
    private ResultSizeListener handler = null;

    public XmlRowParser(ApiRequest context) {
        this.context = context;
        this.lexer = new ParserWrapper();
        this.lexer.setListener(this);
        this.lexer.setNamespaceAware(false);
        this.lexer.setIgnoreWhitespace(false);
        this.lexer.resolveAlias("CacheContent=false");
        this.lexer.resolveAlias("CheckPendingException=false");
        this.reset();
    }

    /**
     * Count mode maps one COUNT column at position 0, and execute then commits only the size text.
     */
    public void startCount() {
        this.countMode = true;
        this.columnIndex.put("COUNT", 0);
    }

    public void setColumns(String[] columns) {
        for(int index = 0; index < columns.length; ++index) {
            this.columnIndex.put(columns[index], Integer.valueOf(index));
        }

    }

    public void setKeyNames(ArrayList<String> keyNames) {
        this.keyNames = keyNames;
    }

    public void setAliasMap(HashMap<String, String> aliasMap) {
        this.aliasMap = aliasMap;
    }

    @Override
    public void execute() throws ApiException3 {
        if(this.countMode) {
            ConfigMap row = this.context.getCurrentRow();
            row.setPositional(true);
            Vector values = new Vector();
            values.add("" + this.sizeText);
            row.setValues(values);
            row.setColumnIndex(this.columnIndex);
            this.context.commitRow();
        } else {
            // Each buffered row is committed as a positional row against columnIndex, and the
            // buffer is cleared afterwards so a later execute does not commit the same rows again.
            for(int index = 0; index < this.rows.size(); ++index) {
                ConfigMap row = this.context.getCurrentRow();
                row.setPositional(true);
                row.setValues((Vector)this.rows.get(index));
                row.setColumnIndex(this.columnIndex);
                this.context.commitRow();
            }

            this.rows.clear();
        }

    }

    @Override
    public void setHandler(ResultSizeListener handler) {
        this.handler = handler;
    }

    // Saves the current state and switches to the given one.
    private void pushState(int newState) {
        this.stack.push(this.state);
        this.state = newState;
    }

    // Returns to the state saved by the last pushState call.
    private void popState() {
        this.state = this.stack.pop();
    }

    /**
     * Scans the lexer's current parameters for an exact name match and returns that parameter's
     * default value, or null when there is none.
     */
    private String lookupAttribute(String name) {
        for(int index = 0; index < this.lexer.getParamCount(); ++index) {
            if(this.lexer.getParamName(index).equals(name)) {
                return this.lexer.getParamDefault(index);
            }
        }

        return null;
    }

    /**
     * Drops everything up to and including the first colon, so ns:Name becomes Name; a name
     * without a colon is returned unchanged.
     */
    private String stripPrefix(String name) {
        String localName = name;
        int colon = name.indexOf(":");
        if(colon != -1) {
            localName = name.substring(colon + 1);
        }

        return localName;
    }

    @Override
    public void characters(char[] chars, int offset, int length) throws Exception {
        this.lexer.feed(chars, offset, length);
    }

    @Override
    public void reset() {
        this.lexer.reset();
        this.rows = new Vector();
        this.columnIndex = new HashMap();
        this.textBuffer.setLength(0);
        this.rows = new Vector();
        this.keyNames = new ArrayList();
        this.limitInfo = new Hashtable();
        this.state = 0;
        this.stack.clear();
        if(this.context != null) {
            try {
                this.pageProvider = (PageProvider)this.context.getAttribute("pageprovider");
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void finish() throws Exception {
        // Limit info is cached on the request under LimitInfo only when at least one entry was
        // read.
        this.lexer.finish();
        if(this.limitInfo.size() > 0) {
            RequestCache.put(this.context, "LimitInfo", this.limitInfo);
        }

    }

    @Override
    public void onText(String text) {
        // Text is buffered only for limitInfo entries, named result children and field values not
        // marked nil, and each piece goes through StringUtils.decodeText.
        if(this.error == null) {
            switch(this.state) {
            case 1:
                this.textBuffer.append(StringUtils.decodeText(text));
                break;
            case 2:
                if(this.currentTag != null) {
                    this.textBuffer.append(StringUtils.decodeText(text));
                }
                break;
            case 4:
                if(!this.isNil) {
                    this.textBuffer.append(StringUtils.decodeText(text));
                }
            }
        }

    }

    @Override
    public void onAttribute(String namespace, String localName, String qualifiedName, boolean empty) {
        if(this.error == null) {
            switch(this.state) {
            // At top level only limitInfo and result open a section; other elements leave the
            // state unchanged.
            case 0:
                if(localName.equals("limitInfo")) {
                    this.pushState(1);
                } else if(localName.equals("result")) {
                    this.pushState(2);
                }
                break;
            case 1:
                this.currentTag = localName;
                this.textBuffer.setLength(0);
                break;
            // Inside result, queryLocator, done and size have their text captured. A records
            // element opens a record whose type is the type attribute minus its first three
            // characters, and an AggregateResult type is flagged. Anything else sets currentTag to
            // null, so its text is dropped.
            case 2:
                this.currentTag = null;
                if(!localName.equals("queryLocator") && !localName.equals("done") && !localName.equals("size")) {
                    if(localName.equals("records")) {
                        String typeName = this.lookupAttribute("type").substring(3);
                        this.node = PathNode.create(typeName);
                        if(typeName.equals("AggregateResult")) {
                            this.aggregateResult = true;
                        }

                        this.pushState(3);
                    }
                    break;
                }

                this.currentTag = localName;
                this.textBuffer.setLength(0);
                break;
            // A field opens inside a record or nested object: the prefix is stripped, the type is
            // kept when present, and nil is detected. For aggregate results, an alias-map hit
            // gives the returned field name the same column position as the column it aliases.
            case 3:
            case 6:
                this.currentTag = this.stripPrefix(localName);
                String type = this.lookupAttribute("type");
                if(type != null) {
                    this.currentType = type.substring(3);
                }

                this.textBuffer.setLength(0);
                this.isNil = StringUtils.equalsSafe(this.lookupAttribute("nil"), "true");
                if(this.aggregateResult) {
                    String aliasKey = StringUtils.toKey(this.currentTag);
                    if(this.aliasMap != null && this.aliasMap.containsKey(aliasKey)) {
                        Object position = this.columnIndex.get(this.aliasMap.get(aliasKey));
                        this.columnIndex.put(this.currentTag, position);
                    }
                }

                this.pushState(4);
                break;
            // An element opening inside a field value means the field is an object: the node gains
            // a child, state 4 is replaced by 6, and the element is handled again as a field of
            // that child. A done or queryLocator instead marks a nested query result, state 5,
            // named after the field.
            case 4:
                if(!localName.equals("done") && !localName.equals("queryLocator")) {
                    this.node = this.node.addChild(this.currentTag, this.currentType, this.keyNames);
                    this.popState();
                    this.pushState(6);
                    this.currentTag = this.stripPrefix(localName);
                    this.onAttribute(namespace, localName, qualifiedName, empty);
                } else {
                    this.popState();
                    this.pushState(5);
                    this.node.setName(this.currentTag);
                }
                break;
            // Each records element in a nested result starts a new branch record in state 3.
            case 5:
                if(localName.equals("records")) {
                    this.node = this.node.addBranch();
                    this.pushState(3);
                }
            }
        }

    }

    @Override
    public void onDeclaration(String namespace, String localName, String qualifiedName, boolean empty) {
        if(this.error == null) {
            switch(this.state) {
            // Each limitInfo child's text is stored under its tag name, and the limitInfo close
            // restores the outer state.
            case 1:
                if(localName.equals("limitInfo")) {
                    this.popState();
                } else {
                    this.limitInfo.put(this.currentTag, this.textBuffer.toString());
                }
                break;
            case 2:
                if(localName.equals("result")) {
                    this.popState();
                    return;
                }

                if(this.currentTag != null) {
                    // A queryLocator's text goes to pageProvider.fetchPage, and size is reported
                    // to the handler as soon as it closes.
                    if(this.currentTag.equals("queryLocator")) {
                        this.pageProvider.fetchPage(this.textBuffer.toString());
                    } else if(this.currentTag.equals("done")) {
                        this.doneText = this.textBuffer.toString();
                    } else if(this.currentTag.equals("size")) {
                        this.sizeText = this.textBuffer.toString();
                        if(this.handler != null) {
                            this.handler.onSize(this.sizeText);
                        }
                    }
                }
                break;
            case 3:
                if(localName.equals("records")) {
                    this.popState();
                    this.aggregateResult = false;
                    // If the restored state is 2, the record was top-level and its tree is
                    // flattened into rows; otherwise it was a nested branch and the cursor moves
                    // back to the parent node.
                    if(this.state == 2) {
                        this.node.collectRows(this.columnIndex, this.rows, null);
                    } else {
                        this.node = this.node.getParent();
                    }
                    return;
                }
                break;
            // A field close stores its buffered text on the current node, or null for a nil field,
            // and then clears the nil flag.
            case 4:
                this.popState();
                if(this.isNil) {
                    this.node.putValue(this.currentTag, null);
                    this.isNil = false;
                } else {
                    this.node.putValue(this.currentTag, this.textBuffer.toString());
                }
                break;
            case 5:
                // The nested result ends at a close whose stripped name equals the node's name.
                if(this.node.hasName(this.stripPrefix(localName))) {
                    this.popState();
                }
                break;
            // Closing a nested object moves to the parent node and restores the record state that
            // was active before the field opened, because state 6 replaced state 4 on the stack.
            case 6:
                this.popState();
                this.node = this.node.getParent();
            }
        }

    }

    @Override
    public void onComment(String text) {
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onCdata(String text) {
    }

    @Override
    public void onEntity(String name, String[] values) {
    }

    @Override
    public void onProcessing(String text) {
    }

    @Override
    public void onOpen(String name) {
    }

    @Override
    public void onClose(String text) {
    }

    @Override
    public void onPair(String prefix, String uri) {
    }

    @Override
    public void onParam(String prefix, String uri) {
    }
}
