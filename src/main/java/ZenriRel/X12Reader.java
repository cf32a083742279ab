package ZenriRel;

import java.io.InputStream;
import java.util.Vector;

/**
 * <code>X12Reader</code> provides an X12 parsing engine.  It converts an X12
 * document into an event stream.  The parser fires interchange, group,
 * transaction, loop and segment events and can build a DOM tree of them.
 */
public class X12Reader extends EdiParserBase implements EdiEventSink {

    private String encoding;

    /** Level of validation. */
    private int validationLevel;

    /** Offset of the XML X12 data. */
    private long byteOffset;

    /** Bits 1, 2 and 4 mark an open interchange, group and transaction. */
    private int nestingFlags;

    /** Whether a selected XPath is replaced by the identifier of its node. */
    private boolean resolveXPathOnSet;

    private boolean crossFieldValidation;

    private String lastTag;

    private String lastValue;

    /** Currently selected XPath. */
    private String currentXPath;

    private ParserEngine engine;
    private Segment currentSegment;

    /** A tree structure to be used for querying specific portions of segments. */
    private EdiNode tree;

    /** Current DOM node. */
    private EdiNode currentNode;

    /** Current DOM node acting as parent of new nodes. */
    private EdiNode cursor;

    /** Node factory to create all nodes in tree. */
    private EdiNodeFactory nodeFactory = new EdiNodeFactory();

    private boolean useSchemaId;
    private boolean preserveWhitespace;

    private boolean allowShortIsa;
    private String isaDelimiter;

    private boolean changeDelimiterCheck;

    /** Input stream containing the X12 document. */
    private InputStream input = null;

    private static Vector registry = new Vector();

    private EdiListener listener;
    private EdiEventSink delegate = null;

    /**
     * Constructor.
     * @param l Listener for the parse events; used only if it is an <code>EdiListener</code>.
     * @param c Processing context for the parser.
     */
    public X12Reader(Object l, Object c) {
        super(c);
        // Any other listener type leaves listener null, and every notify method then does nothing.
        if (l != null && l instanceof EdiListener) {
            this.listener = (EdiListener)l;
        }
        // The engine must exist before reset(), since resetState calls into it. setMode runs last
        // so the validator receives the reset preserveWhitespace value.
        engine = new ParserEngine(this);
        engine.setEventSink(this);
        reset();
        setMode(0);
    }

    /**
     * Resets the parser and sets default values.
     */
    private void reset() {
        // Settings go back to their defaults here; resetState then clears the state of the current
        // parse.
        validationLevel = 0;
        useSchemaId = false;
        preserveWhitespace = false;
        allowShortIsa = false;
        isaDelimiter = "";
        input = null;
        lastTag = "";
        lastValue = "";
        encoding = "ASCII";
        changeDelimiterCheck = true;
        resetState();
    }

    private void resetState() {
        byteOffset = 0;
        crossFieldValidation = false;
        nestingFlags = 0;
        currentSegment = null;
        // Dropping the tree discards the DOM, so selectXPath and hasXPath throw 1013 until a new
        // one is built.
        tree = null;
        currentNode = null;
        cursor = null;
        engine.reset();
        currentXPath = "";
        // These are pushed after engine.reset() so the engine ends up with the values stored in
        // this reader.
        engine.setAllowShortIsa(allowShortIsa);
        engine.setIsaDelimiter(isaDelimiter);
    }

    /**
     * Sets the mode of this reader and hands the matching validator to the engine.
     *
     * @param mode Mode of this reader.
     */
    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        SchemaValidator v = getValidator();
        // The whitespace setting only goes to validators of format 2.
        if (v.getFormat() == 2) {
            v.setPreserveWhitespace(preserveWhitespace);
        }
        engine.setValidator(getValidator());
    }

    // --- begin properties --- //
    /**
     * Returns the current encoding scheme used.
     * @return Encoding scheme.
     */
    public String getEncoding() { return encoding; }

    /**
     * Lets you override the default encoding scheme.  The initial default
     * is "ASCII".
     * @param s The encoding.
     */
    public void setEncoding(String s) { encoding = s; }

    /**
     * Returns the current validation level.
     * @return Level of validation (default is 0).
     */
    public int getValidationLevel() {
        return validationLevel;
    }

    /**
     * Sets the level of validation.  Values outside 0 to 3 are stored as 3.
     * @param v Desired validation level.
     */
    public void setValidationLevel(int v) {
        validationLevel = v;
        // Example: -1 and 7 both become 3, which also turns DOM building off.
        if(validationLevel < 0 || validationLevel > 3) {
            validationLevel = 3;
        }
    }

    public void setLastTag(String tag){
        lastTag = tag;
    }
    
    /**
     * Returns the current setting for ResolveXPathOnSet property.
     * @return isResolveXPathOnSet state.
     */
    private boolean isResolveXPathOnSet() {
        return resolveXPathOnSet;
    }


    /**
     * Controls whether a selected XPath is replaced by the identifier of the
     * node it resolves to.
     *
     * @param aBoolean State to enable or disable the property.
     */
    public void setResolveXPathOnSet(boolean aBoolean) {
        resolveXPathOnSet = aBoolean;
    }

    /**
     * Returns the engine's extra data for the current position of the parser.
     * @return Extra data.
     */
    public String getExtraData() {
        return engine.getExtraData();
    }

    public String getSegmentIdxPath() {
        if (engine == null) {
            return "";
        }
        return engine.getSegmentIdxPath();
    }

    /**
     * Selects the node of an XPath expression.  Empty paths and "." are
     * ignored.
     * @param xpath XPath expression to select.
     * @throws ApiException If xpath is invalid.
     */		
    public void checkXPath(String xpath) throws ApiException{		  
    	// Empty and "." keep the current selection. Without this return, selectXPath would report
    	// them as not found and this method would throw.
    	if (xpath == null || xpath.length() == 0 || xpath.equals(".")) { return; }
        if(!selectXPath(xpath)) {
            throw new ApiException(1012, "Invalid XPath.");
        }
   }   
    /**
     * Prints the document as an XML string.
     * @return XML string containing the contents of the parsed message.
     */
    public String printXml() {
        String s = "";
        if (tree != null) {
            // The root itself is not printed, only its children, which are the interchange nodes.
            for(EdiNode n = tree.getFirstChild(); n != null; n = n.getNextSibling()) {
                s += convertNodeToXml(n, 0);
            }
        }
        return s;
    }

    /**
     * Gets or sets the property named by the given reader.  Unknown
     * properties are passed to the base class.
     * @param reader <code>property</code> object containing the property to
     * set/get in string format.
     * @return Value expressed as a string.
     * @exception ApiException On error.
     */
    @Override
    protected String getProperty(OptionReader reader) throws ApiException {
        // Set branches fall through to return "", while get branches return the value as text.
        // Names not matched here go to the base class, including gets of set-only names such as
        // HasXPath and sets of get-only names such as PrintXML.
        if (reader.matches("Encoding")) {
            if (reader.isGet()) return getEncoding();
            setEncoding(reader.getValue());
    	} else if (reader.matches("CrossFieldValidationEnabled")) {
            if (reader.isGet()) return "" + isCrossFieldValidation();
            setCrossFieldValidation(reader.getBoolean());
        } else if (reader.matches("FieldDatatypeValidationEnabled")) {
            if (reader.isGet()) return "" + isFieldDatatypeValidation();
            setFieldDatatypeValidation(reader.getBoolean());
        } else if (reader.matches("ResolveXPathOnSet")) {
            if (reader.isGet()) return "" + isResolveXPathOnSet();
            setResolveXPathOnSet(reader.getBoolean());
        } else if (reader.matches("ElementDelimiter")) {
            if (reader.isGet()) return "" + getElementDelimiter();
            setElementDelimiter(readDelimiter(reader));
        } else if (reader.matches("SegmentDelimiter")) {
            if (reader.isGet()) return "" + getSegmentDelimiter();
            setSegmentDelimiter(readDelimiter(reader));
        } else if (reader.matches("ComponentDelimiter")) {
            if (reader.isGet()) return "" + getComponentDelimiter();
            setComponentDelimiter(readDelimiter(reader));
        } else if (reader.matches("ChangeDelimiterCheck")) {
            if (reader.isGet()) return "" + changeDelimiterCheck;
            // Turning this off lets the delimiter setters run outside an open interchange.
            changeDelimiterCheck = reader.getBoolean();
        } else if (reader.matches("ReleaseChar")) {
            if (reader.isGet()) return "" + getReleaseChar();
            setReleaseChar(readDelimiter(reader));
        } else if (reader.matches("ConvertToXML")) {
            if (reader.isGet()) return "";
            // The conversion happens on set, and the converted XML is the result.
            return convertToXml(reader.getValue());
        } else if (reader.matches("HasXPath") && !reader.isGet()) { // verifies that a node exists
            return "" + hasXPath(reader.getValue());
        } else if ((reader.matches("PrintXElements") || reader.matches("PrintXML")) && reader.isGet()) {
            return printXml();
        } else if (reader.matches("AllowShortISA")) {
            if (reader.isGet()) return "" + isAllowShortIsa();
            setAllowShortIsa(reader.getBoolean());
        } else if (reader.matches("ISADelimiter")) {
            if (reader.isGet()) return "" + getIsaDelimiter();
            setIsaDelimiter(reader.getValue());
        } else if (reader.matches("AllowTrailingSeparator")) {
            if (reader.isGet()) return "" + isAllowTrailingSeparator();
            setAllowTrailingSeparator(reader.getBoolean());
        } else if (reader.matches("UseSchemaId")) {
            if (reader.isGet()) return "" + useSchemaId;
            useSchemaId = reader.getBoolean();
        } else if (reader.matches("PreserveWhitespace")) {
            if (reader.isGet()) return "" + preserveWhitespace;
            // Only stored here; it reaches the validator on the next setMode call.
            preserveWhitespace = reader.getBoolean();
        } else if (reader.matches("ExtraData") && reader.isGet()) {
            return getExtraData();
        } else if (reader.matches("SegmentIdxPath") && reader.isGet()) {
            return getSegmentIdxPath();
        }
        else {
            return super.getProperty(reader);
        }
        return "";
    }

    /**
     * Indicates the character used to delimit components in a composite data
     * element.
     */
    private char getComponentDelimiter() {
        return getDelimiters().getComponentDelimiter();
    }

    /**
     * Sets the character used to delimit components in a composite data
     * element.
     * @param ch Component separator charText.
     */
    private void setComponentDelimiter(char ch) {
        // Delimiters may change only while an interchange is open (bit 1 of nestingFlags, set by
        // startInterchange and cleared by endInterchange), unless ChangeDelimiterCheck is off. The
        // other three delimiter setters follow the same rule.
        if (changeDelimiterCheck && (nestingFlags & 1) == 0) {
            throw new ApiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        }
        getDelimiters().setComponentDelimiter(ch);
    }

    /**
     * Indicates the character used to delimit data elements.
     */
    private char getElementDelimiter() {
        return getDelimiters().getElementDelimiter();
    }

    /**
     * Sets the character used to delimit data elements.
     * @param ch Element separator charText.
     */
    private void setElementDelimiter(char ch) {
        if (changeDelimiterCheck && (nestingFlags & 1) == 0) {
            throw new ApiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        }
        getDelimiters().setElementDelimiter(ch);
    }

    /**
     * Indicates the character used to delimit segments.
     */
    private char getSegmentDelimiter() {
        return getDelimiters().getSegmentDelimiter();
    }

    /**
     * Sets the character used to delimit segments.
     * @param ch Segment separator charText.
     */
    private void setSegmentDelimiter(char ch) {
        if (changeDelimiterCheck && (nestingFlags & 1) == 0) {
            throw new ApiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        }
        getDelimiters().setSegmentDelimiter(ch);
    }

    /**
     * Indicates the release character.
     */
    private char getReleaseChar() {
        return getDelimiters().getReleaseChar();
    }

    /**
     * Sets the release character.
     * @param ch Release charText.
     */
    private void setReleaseChar(char ch) {
        if (changeDelimiterCheck && (nestingFlags & 1) == 0) {
            throw new ApiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        }
        getDelimiters().setReleaseChar(ch);
    }

    public boolean isCrossFieldValidation() {
        return engine.isCrossFieldValidation();
    }

    /**
     * Enables or disables cross-field validation.
     * @param b The value of the Boolean.
     */
    public void setCrossFieldValidation(boolean b){
        engine.setCrossFieldValidation(b);
    }

    /**
     * Returns whether datatype validation of elements is enabled.
     */
    private boolean isFieldDatatypeValidation(){
        return engine.isFieldDatatypeValidation();
    }

    /**
     * Enables or disables datatype validation of elements.
     */
    protected void setFieldDatatypeValidation(boolean b){
        engine.setFieldDatatypeValidation(b);
    }

    /**
     * Checks if a trailing separator in a segment is allowed while parsing.
     */
    private boolean isAllowTrailingSeparator() {
        return engine.isAllowTrailingSeparator();
    }

    /**
     * Enables or disables if a trailing separator in a segment is allowed while parsing.
     */
    protected void setAllowTrailingSeparator(boolean b) {
        engine.setAllowTrailingSeparator(b);
    }
            
    /**
     * Returns whether short versions of ISA are allowed to be parsed.
     */
    private boolean isAllowShortIsa() {
        return engine.isAllowShortIsa();
    }

    /**
     * Enables or disables parsing of short versions of ISA.
     */
    protected void setAllowShortIsa(boolean enable) {
        // The stored copy is what resetState pushes back into the engine after each reset.
        allowShortIsa = enable;
        engine.setAllowShortIsa(enable);
    }

    /**
     * Returns the delimiter used when parsing an ISA segment.
     */
    private String getIsaDelimiter() {
        return engine.getIsaDelimiter();
    }

    /**
     * Sets the delimiter used when parsing an ISA segment.
     */
    private void setIsaDelimiter(String s) {
        // Kept here for the same reason as allowShortIsa.
        isaDelimiter = s;
        engine.setIsaDelimiter(s);
    }
    // --- end properties --- //

    /**
     * Tries to select a tree node given a specific XPath.  If the resolveXPath
     * property is true, it updates the <ref>currentXPath</ref> with the
     * identifier of the node.
     *
     * @param path XPath expression to select.
     * @return Whether a node was found.
     */
    private boolean selectXPath(String path) throws ApiException {
        if (path == null || path.length() == 0 || path.equals(".")) { return false; }
        EdiNode n = null;
        if(tree == null) {
            // A tree exists only after an interchange has been parsed with a validation level
            // below 3.
            throw new ApiException(1013, "DOM tree unavailable (set BuildDOM and reparse).");

        } else {
            n = findNode(path);
            // On a miss, currentNode and currentXPath keep their old values.
            if (n != null) {
                currentNode = n;

                // clear any position notation of the node's segment
                Segment segment = currentNode.getSegment();
                if(segment != null) {
                    segment.clearPosition();
                }

                currentXPath = path;
                // With ResolveXPathOnSet, the node's identifier is stored instead of the path as
                // given.
                if(resolveXPathOnSet) {
                    currentXPath = n.getIdentifier();
                }
            }
        }
        return n != null;
    }

    /**
     * Tries to see if a tree node exists for a given XPath.
     * Implementation based on the selectXPath method, but does not clear segment or change currentXPath.
     *
     * @param path XPath expression to look up.
     * @return Whether a node exists.
     */
    private boolean hasXPath(String path) throws ApiException {
        if (path == null || path.length() == 0 || path.equals(".")) { return false; }

        if(tree == null) {
            throw new ApiException(1013, "DOM tree unavailable (set BuildDOM and reparse).");

        } else {
            return findNode(path) != null;
        }
    }

    private int insertOffset() {
        // Level 2 gives 1; levels 0, 1 and 3 give 0. Only 0 to 3 occur, because setValidationLevel
        // clamps every other value to 3.
        switch(getValidationLevel()) {
            case 0:
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    private int insertOffsetAlt() {
        // Levels 1 and 2 give 1; levels 0 and 3 give 0. It is used only when an interchange node
        // is inserted under the root.
        switch (getValidationLevel()) {
            case 0:
                return 0;
            case 1:
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    private boolean isBuildingDom() {
        // Level 3 builds no DOM, so every DOM step in the event handlers is skipped.
        return getValidationLevel() != 3;
    }

    private void seekInterchangeNode() {
        // Climbs from the cursor past open loop and other nodes to the nearest type 3 node, the
        // one startInterchange creates.
        while(cursor != null && cursor.getType() != 3) {
            cursor = cursor.getParent();
        }
    }

    private void seekGroupNode() {
        // Type 4 is the node startGroup creates.
        while (cursor != null && cursor.getType() != 4) {
            cursor = cursor.getParent();
        }
    }

    private void seekTransactionNode() {
        // Type 5 is the node startTransaction creates.
        while (cursor != null && cursor.getType() != 5) {
            cursor = cursor.getParent();
        }
    }

    private int parseControlNumber(Segment segment) {
        // Returns the first element as an integer, or 0 for a segment without elements.
        if(segment.getElementCount() <= 0) {
            return 0;
        }
        return StringUtils.parseInt(segment.getElement(0).getRawValue());
    }

    /**
     * Finds a <code>Node</code> object in the DOM tree representation of the
     * X12 document.
     *
     * @param path XPath expression representing an object in the DOM tree.
     * @return <code>Node</code> object represented by the given XPath, or
     * null if there is no node represented by the given XPath.
     */
    private EdiNode findNode(String path) {
        boolean bFullpath = false;
        // A leading slash makes the path absolute: "/a/b" becomes "root/a/b" and the search starts
        // at the tree root. Other paths start at currentNode, or at the root when nothing is
        // selected yet.
        if(path.startsWith("/")) {
            path = "root" + path;
            bFullpath = true;
        }
        EdiNode node = null;
        if(bFullpath || currentNode == null) {
            node = tree;
        }
        else {
            node = currentNode;
        }
        PathSplitter splitter = new PathSplitter(); splitter.init(path,"/");
        // Empty pieces are skipped, so "a//b" reads as "a/b".
        splitter.setSkipEmpty(true);
        // node is null only when no tree exists; both callers check for that first.
        if(splitter.hasNext() && node != null) {
            node = node.findChild(splitter, bFullpath);
        }
        return node;
    }

    /**
     * Converts an X12 document to XML, with the output mode chosen by the
     * reader's mode.
     * @param v X12 document to be converted.
     * @return String containing the XML of the X12 input document.
     */

    private String convertToXml(String v) {
        XmlConverter converter =
            new XmlConverter(null,new Object());
        converter.setContext(getConfig());
        converter.setInput(v);
        // Reader modes map to converter output modes as 0→1, 1→0, 3→2, 4→3 and 5→4. Mode 2 and any
        // other mode keep the converter's defaults.
        if (this.getMode() == 0){
            converter.setOutputMode(1);
            converter.setIndent(0);    
        }
        else if(this.getMode() == 1){
            converter.setOutputMode(0);
            converter.setIndent(0);
        }
        else if (this.getMode() == 3){
            converter.setOutputMode(2);
            converter.setIndent(0);
        }
        else if (this.getMode() == 4){
            converter.setOutputMode(3);
            converter.setIndent(0);
        }
        else if (this.getMode() == 5){
            converter.setOutputMode(4);
            converter.setIndent(0);
        }
        converter.convert();
        return converter.getResult();
    }

    /**
	 * Constructs an XML representation of the given node in the DOM tree.
	 *
	 * @param n <code>Node</code> to be represented in XML.
	 * @param level Level of indentation.
	 */
    private String convertNodeToXml(EdiNode n, int level) {
        // Indents two spaces per level and ends lines with CRLF. A node without children is
        // written self-closing. Segment elements become attributes, with their values read using
        // the repetition delimiter and escaped for XML.
        StringBuilder buf = new StringBuilder();
        String ind = "";
        for (int i = 0; i < level; i++) {
            ind += "  ";
        }
        buf.append(ind);

        buf.append("<");
        buf.append(n.getName());
        if (!StringUtils.isEmpty(n.getTag())) {
            buf.append(" tag=\"");
            buf.append(n.getTag());
            buf.append("\"");
        }

        Segment attributes = n.getSegment();
        if (attributes != null) {
            for (int i = 0; i < attributes.getElementCount(); i++) {
                RepeatableField f = attributes.getElement(i);
                buf.append(" ");
                buf.append(f.getValue());
                buf.append("=\"");
                buf.append(StringUtils.escapeXml(f.getValues(getDelimiters().getRepetitionDelimiter())));
                buf.append("\"");
            }
        }
        EdiNode child = n.getFirstChild();
        if (child == null) {
            buf.append("/>\r\n");
        }
        else {
            buf.append(">\r\n");
            while(child != null) {
                // Recursion depth follows the depth of the tree.
                buf.append(convertNodeToXml(child, level + 1));
                child = child.getNextSibling();
            }
            buf.append(ind);
            buf.append("</");
            buf.append(n.getName());
            buf.append(">\r\n");
        }
        return buf.toString();
    }

    /**
     * Notifies that the reader has encountered an X12 ISA segment.
     *
     * @param segment Instance of the <code>Segment</code> class representing
     * an ISA segment.
     */
    @Override
    public void startInterchange(Segment segment) {
        currentSegment = segment;
        // Bit 1 marks the interchange as open; the delimiter setters rely on it.
        nestingFlags |= 1;

        if (isBuildingDom()) {
            cursor = nodeFactory.createNode(3,segment);
            // The root node is created once and reused, so all interchanges of one parse share one
            // tree until resetState.
            if(tree == null) {
                tree = nodeFactory.createNode(6);
            }
            tree.insertChild(cursor,insertOffsetAlt());
        }

        String extra = "";
        SchemaValidator v = getValidator();
        // Any failure from the validator is reported as error detail, and parsing goes on with
        // empty extra data.
        try {
            extra = v.beginInterchange(segment);
        }
        catch (Exception e) {
            reportErrorDetail(
                10,
                "IX Control Number is missing.",
                segment.getName(), segment.getPosition(), "000", "8", "1",
                segment.getElementCount() + 1,
                segment.getElementAt(segment.getElementCount() + 1),
                segment.getPositionAt(segment.getElementCount() + 1));
        }
        if (delegate != null) {
            delegate.startInterchange(segment);
        }
        notifyElement(segment.getPosition(), extra, engine.getExtraData());
    }

    /**
     * Notifies that the reader has encountered the end of an X12 interchange.
     * @param segment Instance of the <code>Segment</code> class that ends it.
     * @see #startInterchange
     */
    @Override
    public void endInterchange(Segment segment) {
        currentSegment = segment;
        // Closing the interchange blocks delimiter changes again.
        nestingFlags &= ~1;

        if (isBuildingDom()) {
            // Steps over loops and other nodes still open, then leaves the interchange so the
            // cursor rests on the root.
            seekInterchangeNode();
            cursor = cursor.getParent();
        }

        String val = "";
        SchemaValidator v = getValidator();
        try {
            val = v.endControl(segment);
        }
        catch (ApiException e) {
            reportErrorDetail(
                10,
                "IX End Control Number is missing.",
                segment.getName(), segment.getPosition(), "000", "8", "1",
                segment.getElementCount() + 1,
                segment.getElementAt(segment.getElementCount() + 1),
                segment.getPositionAt(segment.getElementCount() + 1));
        }
        if (delegate != null) {
            delegate.endInterchange(segment);
        }
        notifyData(segment.getPosition(), val, engine.getExtraData());
    }

    /**
     * Notifies that the reader has encountered an X12 GS segment.
     *
     * @param segment Instance of the <code>Segment</code> class representing
     * a GS segment.
     */
    @Override
    public void startGroup(Segment segment) {
        currentSegment = segment;
        nestingFlags |= 2;

        if (isBuildingDom()) {
            EdiNode cur = nodeFactory.createNode(4,segment);
            // The cursor is the interchange node from startInterchange. The group node becomes the
            // parent of the nodes that follow.
            cursor.insertChild(cur,insertOffset());
            cursor = cur;
        }

        String extra = "";
        SchemaValidator v = getValidator();
        try {
            extra = v.beginGroup(segment);
        }
        catch (ApiException e) {
            // Only error 1011 becomes error detail; any other validator error propagates out of
            // the parse.
            if (e.getErrorCode() == 1011) {
                reportErrorDetail(
                    10,
                    ApiException.getErrorMessage(e),
                    segment.getName(), segment.getPosition(), "024", "8", "1",
                    segment.getElementCount() + 1,
                    segment.getElementAt(segment.getElementCount() + 1),
                    segment.getPositionAt(segment.getElementCount() + 1));
            }
            else {
                throw e;
            }
        }
        if (delegate != null) {
            delegate.startGroup(segment);
        }
        notifyElementEnd(segment.getPosition(), extra, engine.getExtraData());
    }

    /**
     * Notifies that the reader has reached the end of a group.
     * @param segment Instance of the <code>Segment</code> class representing
     * an GE segment.
     * @see #startGroup
     */
    @Override
    public void endGroup(Segment segment) {
        currentSegment = segment;
        nestingFlags &= ~2;

        if (isBuildingDom()) {
            seekGroupNode();
            // Leaves the group node and returns to the node that held it.
            cursor = cursor.getParent();
        }

        String val = "";
        SchemaValidator v = getValidator();
        try {
            val = v.endControl(segment);
        }
        catch (ApiException e) {
            reportErrorDetail(
                10,
                "GS End Control Number is missing.",
                segment.getName(), segment.getPosition(), "000", "8", "1",
                segment.getElementCount() + 1,
                segment.getElementAt(segment.getElementCount() + 1),
                segment.getPositionAt(segment.getElementCount() + 1));
        }
        if (delegate != null) {
            delegate.endGroup(segment);
        }
        // The number passed on is the first element of the closing segment, or 0 if it has none.
        notifyTransactionEnd(segment.getPosition(), val, parseControlNumber(segment), engine.getExtraData());
    }

    /**
     * Notifies that the reader has encountered an X12 ST segment.
     *
     * @param segment Instance of the <code>Segment</code> class representing
     * a ST segment.
     */
    @Override
    public void startTransaction(Segment segment) {
        currentSegment = segment;
        nestingFlags |= 4;

        if (isBuildingDom()) {
            EdiNode cur = nodeFactory.createNode(5,segment);
            cursor.insertChild(cur,insertOffset());
            cursor = cur;
        }

        SchemaValidator v = getValidator();
        String val = v.beginTransaction(segment);
        String val2 = v.endTransaction(segment);
        if (delegate != null) {
            delegate.startTransaction(segment);
        }
        notifyAttribute(segment.getPosition(), val, val2, engine.getExtraData());
    }

    /**
     * Notifies that the reader has reached the end of a transaction.
     * @param segment Instance of the <code>Segment</code> class representing
     * an SE segment.
     * @see #startTransaction
     */
    @Override
    public void endTransaction(Segment segment) {
        currentSegment = segment;
        nestingFlags &= ~4;

        if (isBuildingDom()) {
            seekTransactionNode();
            cursor = cursor.getParent();
        }

        String val = "";
        SchemaValidator v = getValidator();
        try {
            val = v.endControl(segment);
        }
        catch (ApiException e) {
            reportErrorDetail(
                10,
                "TX End Control Number is missing.",
                segment.getName(), segment.getPosition(), "000", "8", "1",
                segment.getElementCount() + 1,
                segment.getElementAt(segment.getElementCount() + 1),
                segment.getPositionAt(segment.getElementCount() + 1));
        }
        if (delegate != null) {
            delegate.endTransaction(segment);
        }
        notifyTransaction(segment.getPosition(), val, parseControlNumber(segment), engine.getExtraData());
    }

    /**
     * Notifies that the reader has encountered a loop in the document.
     *
     * @param loopName Name of the loop.
     */
    @Override
    public void startLoop(String loopName) {

        if (isBuildingDom()) {
            EdiNode cur = nodeFactory.createNode(2,loopName);
            // Loops are appended rather than inserted at an offset, and they stay the cursor until
            // endLoop.
            cursor.appendChild(cur);
            cursor = cur;
        }
        notifyText(loopName);
    }

    /**
     * Notifies that the reader has reached the end of a loop in the document.
     */
    @Override
    public void endLoop() {
        if (isBuildingDom()) {
            // Moves up one level, matching the single step down in startLoop.
            cursor = cursor.getParent();
        }
        notifyEnd();
    }

    /**
     * Notifies that the reader has parsed an X12 segment.
     *
     * @param segment Instance of the <code>Segment</code> class representing a segment.
     */
    @Override
    public void onSegment(Segment segment) {
        currentSegment = segment;

        if (isBuildingDom()) {
            // Plain segments are leaves: they are appended, but the cursor does not move.
            EdiNode cur = nodeFactory.createNode(1,segment);
            cursor.appendChild(cur);
        }

        // The segment length is passed in the number slot of this notification.
        notifyTransactionEnd(segment.getPosition(), segment.getText(), segment.getLength(), engine.getExtraData());
    }

    @Override
    public void onText(String value) {
    }

    /**
     * Notifies that the reader has parsed an X12 unknown segment.  The
     * implementation of this method is to do nothing.
     * @param segment Instance of the <code>Segment</code>  class representing a segment.
     */
    @Override
    public void onUnknown(Segment segment) {}

    /**
     * Looks up the schema of the given transaction set, loading it when it
     * is not yet known, and hands it to the engine.  Reports error 1005 when
     * no schema is found.
     *
     * @param v Validator that asks for the schema.
     * @param type Transaction set of the schema.
     */
    @Override
    public void loadSchema(SchemaValidator v, String type) {
        // Tries the cached schema first, then a load from the default path. When both fail, the
        // error is reported and the engine receives null.
        Schema s = getSchema(type);
        if(s == null) {
            loadSchemaFile(type,getDefaultPath());
            s = getSchema(type);
        }
        if(s == null) {
            notifyError(1005,"Could not find schema for transaction set "+type);
        }
        engine.setSchema(s);
    }

    @Override
    public void notifyError(int code, String args) {
        // Every notify method does nothing when there is no listener.
        if (listener != null) {
            listener.notifyError(code, args);
        }
    }
    public void notifyWarning(String warning, String notice) {
        if (listener != null) {
            listener.notifyWarning(warning, notice);
        }
    }
    @Override
    public void notifyErrorDetail(int errorCode, String message, int segmentNumber, String segmentTag, String reasonCode, String elementPosition, String componentPosition, int elementNumber, int elementValue, int positionValue) {
        if (delegate != null) {
            delegate.notifyErrorDetail(errorCode, message, segmentNumber, segmentTag, reasonCode, elementPosition, componentPosition, elementNumber, positionValue, elementValue);
        }
        if (listener != null) {
            listener.notifyErrorDetail(errorCode, message, segmentNumber, segmentTag, reasonCode, elementPosition, componentPosition, elementNumber);
        }
    }
    public void notifyElement(String nodeName, String instanceID, String traceData) {
        if (listener != null) {
            listener.notifyElement(nodeName, instanceID, traceData);
        }
    }
    public void notifyElementEnd(String nodeName, String instanceID, String traceData) {
        if (listener != null) {
            listener.notifyElementEnd(nodeName, instanceID, traceData);
        }
    }
    public void notifyAttribute(String nodeName, String attrName, String attrValue, String traceData) {
        if (listener != null) {
            listener.notifyAttribute(nodeName, attrName, attrValue, traceData);
        }
    }
    public void notifyText(String nodeValue) {
        if (listener != null) {
            listener.notifyText(nodeValue);
        }
    }
    public void notifyEnd() {
        if (listener != null) {
            listener.notifyEnd();
        }
    }
    public void notifyTransaction(String nodeName, String instanceID, int transcrtlNum, String traceData) {
        if (listener != null) {
            listener.notifyTransaction(nodeName, instanceID, transcrtlNum, traceData);
        }
    }
    public void notifyTransactionEnd(String nodeName, String instanceID, int transcrtlNum, String traceData) {
        if (listener != null) {
            listener.notifyTransactionEnd(nodeName, instanceID, transcrtlNum, traceData);
        }
    }

    public void notifyData(String nodeName, String nodeValue, String traceData) {
        if (listener != null) {
            listener.notifyData(nodeName, nodeValue, traceData);
        }
    }

    public void notifyDataEnd(String nodeName, String nodeValue, String instanceID, String traceData) {
        if (listener != null) {
            listener.notifyDataEnd(nodeName, nodeValue, instanceID, traceData);
        }
    }

}
