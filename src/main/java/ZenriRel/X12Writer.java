/*
 * Turns parsed interchange segments into nested JSON through a JsonDocument. It opens interchange,
 * functional group and transaction set objects with meta blocks and arrays, and tracks which
 * arrays are open in flags shared between writeSegment calls. Segment lookups and header
 * completion go to an optional delegate validator chosen by setDelegateType, with blank or
 * inherited answers when none is set. It is also the ParseHandler for its own TextParser:
 * readSegment feeds text to the parser, whose element callbacks build a JsonSegmentNode tree, and
 * an error message comes back through the caller's values array.
 */
package ZenriRel;

class X12Writer extends SchemaValidator implements ParseHandler {
    /**
     * Key names written into the JSON; setTagPrefix rewrites the meta, type, desc, value, name and
     * delimiters keys but leaves the three array names as they are.
     */
    public String transactionSetsTag        = "transactionsets";
    public String functionalGroupsTag       = "functionalgroups";
    public String segmentsTag               = "segments";
    public String metaTag                   = "meta";
    public String typeTag                   = "type";
    public String descTag                   = "desc";
    public String valueTag                  = "value";
    public String nameTag                   = "name";
    public String delimitersTag             = "delimiters";

    /**
     * Optional validator that most overrides forward to; null until setDelegateType picks one of
     * its known types.
     */
    private SchemaValidator delegate;
    private boolean         indented;
    private boolean         wrapValues;
    private boolean         finished;
    private boolean         skipBlank;
    private TextParser      stateMachine     = null;
    /**
     * Last error message from the parser, cleared to null at the start of each readSegment.
     */
    private String          pendingText      = "";
    /**
     * needGroupOpen and needSegmentOpen say whether the functional group and transaction set
     * arrays still have to be opened; needSegmentClose true means no segments array is currently
     * open.
     */
    private boolean         needGroupOpen    = true;
    private boolean         needSegmentOpen  = true;
    private boolean         needSegmentClose = true;
    private boolean         showDescriptions  = true;
    /**
     * Set when a name the delegate classes as an end tag is written as a named object after
     * closing the segments array; transaction, group and interchange ends then skip their
     * endArray.
     */
    private boolean         inlineSegment     = false;
    /**
     * Root of the tree the parser callbacks build; currentNode moves down on startElement and back
     * up on endElement.
     */
    private JsonSegmentNode       rootNode       = null;
    private JsonSegmentNode       currentNode    = null;

    public X12Writer() {
        initDelimiters();
        // initialize(false) leaves indented false, so the following assignment is what makes
        // indented true after construction.
        initialize(false);
        finished     = false;
        indented     = true;
        skipBlank    = false;
        rootNode     = new JsonSegmentNode();
        rootNode.init(rootNode, this);
        currentNode  = rootNode;
    }

    public void initialize(boolean indented) {
        // Clears inherited state, rebuilds the parser through resetState and drops the delegate;
        // the indented argument is stored after resetState, which would otherwise reset it to
        // true.
        super.clear();
        resetState();
        delegate  = null;
        this.indented = indented;
        wrapValues    = true;
        skipBlank     = false;
    }

    public void setIndented(boolean indented) {
        this.indented = indented;
    }

    public void setWrapValues(boolean wrapValues) {
        this.wrapValues = wrapValues;
    }

    @Override
    public void setStrict(boolean flag) {
        if (flag != isStrict()) {
            super.setStrict(flag);
            if (delegate != null)
                delegate.setStrict(flag);
        }
    }

    public void setSkipBlank(boolean skipBlank) {
        this.skipBlank = skipBlank;
    }

    public void setShowDescriptions(boolean showDescriptions) {
        this.showDescriptions = showDescriptions;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setValue(String value) {
        // Only a delegate reporting format 1 gets the value, through a cast to BinaryValidator;
        // otherwise the call does nothing.
        if ((delegate != null) && (delegate.getFormat() == 1)) {
            ((BinaryValidator) delegate).setValue(value);
        }
    }

    public String getValue() {
        if ((delegate != null) && (delegate.getFormat() == 1)) {
            return ((BinaryValidator) delegate).getValue();
        }
        // Without such a delegate the value is the fixed string "1".
        return "1";
    }

    @Override
    public int getFormat() {
        return 6;
    }

    @Override
    public void resetDelimiters(Delimiters delimiters) {
        // All five delimiters are cleared to the NUL character rather than given defaults.
        delimiters.setElementDelimiter('\0');
        delimiters.setSubcomponentDelimiter('\0');
        delimiters.setComponentDelimiter('\0');
        delimiters.setRepetitionDelimiter('\0');
        delimiters.setSegmentDelimiter('\0');
    }

    @Override
    public String getSegmentId(Segment segment) {
        // These segment lookups return an empty string when there is no delegate.
        if (delegate != null) {
            return delegate.getSegmentId(segment);
        } else {
            return "";
        }
    }

    @Override
    public String getSegmentCode(Segment segment) {
        if (delegate != null) {
            return delegate.getSegmentCode(segment);
        } else {
            return "";
        }
    }

    @Override
    public String getSegmentTag(Segment segment) {
        if (delegate != null) {
            return delegate.getSegmentTag(segment);
        } else {
            return "";
        }
    }

    @Override
    public String getSegmentLabel(Segment segment) {
        if (delegate != null) {
            return delegate.getSegmentLabel(segment);
        } else {
            return "";
        }
    }

    @Override
    public String getVersion() {
        if (delegate != null) {
            return delegate.getVersion();
        } else {
            // Unlike the segment lookups, the version, path and schema checks fall back to the
            // inherited behaviour when there is no delegate.
            return super.getVersion();
        }
    }

    @Override
    protected void setVersion(String text) {
        // The version is stored on both the delegate and this object, so either lookup path sees
        // it.
        if (delegate != null) {
            delegate.setVersion(text);
        }
        super.setVersion(text);
    }

    @Override
    public Segment findDefinition(String name) {
        if (delegate != null) {
            return delegate.findDefinition(name);
        } else {
            return null;
        }
    }

    @Override
    public String getSegmentPath(Segment segment) {
        if (delegate != null) {
            return delegate.getSegmentPath(segment);
        } else {
            return super.getSegmentPath(segment);
        }
    }

    @Override
    public boolean hasSchema() {
        if (delegate != null) {
            return delegate.hasSchema();
        } else {
            return super.hasSchema();
        }
    }

    @Override
    public SchemaValidator getDelegate() {
        return delegate;
    }

    @Override
    public void prepareSegment(Segment segment) {
        if (delegate != null) {
            delegate.prepareSegment(segment);
        }
    }

    @Override
    public Segment parseSegment(ParseInput input, String text)
        throws ApiException
    {
        // The parse input is not consulted; only the text goes through this object's own parser.
        return readSegment(text, null);
    }

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public void completeInterchangeHeader(Segment segment) {
        // Each completion hook lets the delegate act first, then attaches this object's own header
        // or trailer to the segment.
        if (delegate != null) {
            delegate.completeInterchangeHeader(segment);
        }
        segment.attach(getInterchangeHeader());
    }

    @Override
    public void completeGroupHeader(Segment segment) {
        if (delegate != null) {
            delegate.completeGroupHeader(segment);
        }
        segment.attach(getGroupHeader());
    }

    @Override
    public void completeTransactionHeader(SegmentContext field, String text, Segment segment) {
        if (delegate != null) {
            delegate.completeTransactionHeader(field, text, segment);
        }
        segment.attach(getTransactionHeader());
    }

    @Override
    public void completeSegment(Segment segment) {
    }

    @Override
    public void completeInterchangeTrailer(Segment parent, Segment segment, int index) {
        if (delegate != null) {
            delegate.completeInterchangeTrailer(parent, segment, index);
        }
        segment.attach(getInterchangeTrailer());
    }

    @Override
    public void completeGroupTrailer(Segment parent, Segment segment, int index) {
        if (delegate != null) {
            delegate.completeGroupTrailer(parent, segment, index);
        }
        segment.attach(getGroupTrailer());
    }

    @Override
    public void completeTransactionTrailer(SegmentContext field, Segment parent, Segment segment, int index) {
        if (delegate != null) {
            delegate.completeTransactionTrailer(field, parent, segment, index);
        }
        segment.attach(getTransactionTrailer());
    }

    @Override
    public void resetState() {
        // Restores every output flag to its default and builds a new lenient, non-validating
        // TextParser with this object as its handler.
        super.resetState();
        finished          = false;
        indented          = true;
        wrapValues        = true;
        skipBlank         = false;
        needGroupOpen     = true;
        needSegmentOpen   = true;
        needSegmentClose  = true;
        showDescriptions  = true;
        stateMachine      = new TextParser(this, new Object());
        stateMachine.setLenient(true);
        stateMachine.setValidating(false);
    }

    public void setDelegateType(int type) {
        // The delegate is built from the current indented, wrap and strict settings, so those
        // setters must run before this call; later setIndented or setWrapValues calls do not reach
        // it.
        if (type == 0) {
            delegate = new EdiValidator(indented);
            delegate.setStrict(isStrict());
            EdiValidator ediWriter = (EdiValidator) delegate;
            ediWriter.setEscaping(false);
            ediWriter.setWrapValues(wrapValues);
        } else if (type == 7) {
            delegate = new TableValidator();
        } else if (type == 1) {
            delegate = new BinaryValidator();
            delegate.setStrict(isStrict());
        } else if (type == 3) {
            delegate = new SaxValidator();
        } else if (type == 4) {
            delegate = new NativeValidator();
        } else if (type == 5) {
            delegate = new UmlValidator();
        } else {
            // Any code other than 0, 1, 3, 4, 5 or 7 leaves no delegate.
            delegate = null;
        }
    }

    public Segment readSegment(String text, String[] values) {
        Segment result = null;
        // pendingText is cleared first, so values[0] receives null unless the parser reports an
        // error during this call.
        pendingText = null;
        stateMachine.parse(text);
        if ((values != null) && (values.length > 0)) {
            values[0] = pendingText;
        }
        // Any segment found on the current node is returned and detached, so it is handed out only
        // once; otherwise the result is null.
        if (currentNode.segment != null) {
            result           = currentNode.segment;
            currentNode.segment = null;
        }
        return result;
    }

    public void openDocument(JsonDocument writer) {
        // Opens the segments array only when none is open, so consecutive plain segments share one
        // array.
        if (needSegmentClose) {
            writer.writeName(segmentsTag);
            writer.beginArray();
        }
        needSegmentClose = false;
    }

    public void writeSegment(Segment segment,
            boolean useSpecified,
            boolean forceValues,
            StringBuilder builder,
            JsonDocument writer)
    {
        String  name        = segment.getName();
        Segment description = segment.getDefinition();
        // End tags close arrays and objects and flush output without writing elements; both checks
        // run, so a name matching both closes two levels.
        if (isInterchangeEnd(name) || isGroupEnd(name)) {
            if (isGroupEnd(name)) {
                // Unless an inline end segment already closed it, this closes the transaction sets
                // array before the group object.
                if (! inlineSegment)
                    writer.endArray();
                writer.endObject();
                needSegmentClose = true;
            }
            if (isInterchangeEnd(name)) {
                // Closes the functional groups array and the interchange object, then sets all
                // three flags so the next interchange opens fresh arrays.
                if (! inlineSegment)
                    writer.endArray();
                writer.endObject();
                needGroupOpen    = true;
                needSegmentOpen  = true;
                needSegmentClose = true;
            }

            // Output is moved into the builder after every segment, so the builder grows segment
            // by segment.
            builder.append(writer.takeOutput(true));
            return;
        } else if (isTransactionEnd(name)) {
            // Marks the segments array as closed before closing it and the transaction object.
            needSegmentClose = true;
            if (! inlineSegment)
                writer.endArray();
            writer.endObject();
            builder.append(writer.takeOutput(true));
            return;
        } else if (isInterchangeStart(name)) {
            inlineSegment = false;
            // Each interchange starts from a reset writer with its own object and a meta block
            // holding the type and, when delimiters are set, the delimiters string; the
            // interchange's elements then follow inside meta.
            writer.reset();
            writer.beginObject();
            writer.writeName(metaTag);
            writer.beginObject();
            writer.addValue(typeTag, name, 2);
            writeInterchangeHeader(writer);
        } else if (isGroupStart(name)) {
            // A segments array left open before the group start is closed first.
            if (! needSegmentClose)
                writer.endArray();
            needSegmentOpen  = true;

            // Only the first group of an interchange opens the functional groups array; later
            // groups are added to it.
            if (needGroupOpen) {
                writer.writeName(functionalGroupsTag);
                writer.beginArray();
            }

            needGroupOpen = false;
            writer.beginObject();
            writer.writeName(metaTag);
            writer.beginObject();
            writer.addValue(typeTag, name, 2);
        } else if (isTransactionStart(name)) {
            // A transaction start leaves no segments array open, and it opens the transaction sets
            // array only for the first transaction in a group, since a group start sets
            // needSegmentOpen again.
            needSegmentClose = true;
            if (needSegmentOpen) {
                writer.writeName(transactionSetsTag);
                writer.beginArray();
            }
            needSegmentOpen = false;
            writer.beginObject();
            writer.writeName(metaTag);
            writer.beginObject();
            writer.addValue(typeTag, name, 2);
        } else {
            // Ordinary segments become typed objects in the segments array; a name the delegate
            // classes as an end tag instead closes that array and is written as a named object.
            if (! isKnownTag(name)) {
                openDocument(writer);
                writer.beginObject();
                writer.addValue(typeTag, "Segment", 2);
                writer.addValue(nameTag, name, 2);
            } else {
                inlineSegment = true;
                writer.endArray();
                writer.writeName(name);
                writer.beginObject();
                writer.addValue(typeTag, "Segment", 2);
            }
            if ((description != null) && showDescriptions) {
                writeDescription(description.getName(), builder, writer);
            }
        }

        // values[0] carries the last element name written in this segment, so the element writers
        // can mark a repeated name.
        String[] values = {null};
        // useSpecified switches to the specified counts for elements, repetitions and components;
        // otherwise the full counts are used.
        int elementCount = useSpecified ? segment.getSpecifiedElementCount() : segment.getElementCount();
        for (int i = 0; i < elementCount; i++) {
            RepeatableField element        = segment.getElement(i);
            int          repetitionCount = useSpecified ? element.countRepeats() : element.getExtraCount();
            if (element.isComplex()) {
                // More than one repetition gives an array named after the element, holding one
                // unnamed object per repetition index; a single one is written as a named object
                // with index -1.
                if (repetitionCount > 1) {
                    element.setSkipBlank(skipBlank);
                    writer.writeName(StringUtils.sanitizeIdentifierDefault(element.getName()));
                    writer.beginArray();
                    for (int j = 0; j < repetitionCount; j++) {
                        writeCompositeElement(builder, element, j, values,
                            useSpecified, forceValues, true, writer);
                    }
                    writer.endArray();
                } else {
                    writeCompositeElement(builder, element, -1, values,
                        useSpecified, forceValues, false, writer);
                }
            } else {
                if (repetitionCount > 1) {
                    element.setSkipBlank(skipBlank);
                    writer.writeName(StringUtils.sanitizeIdentifierDefault(element.getName()));
                    writer.beginArray();
                    for (int j = 0; j < repetitionCount; j++) {
                        writeSimpleElement(builder, element, j, values,
                            forceValues, true, writer);
                    }
                    writer.endArray();
                } else {
                    writeSimpleElement(builder, element, -1, values,
                        forceValues, false, writer);
                }
            }
        }
        // Closes the meta object for structure starts, or the segment object for ordinary
        // segments.
        writer.endObject();
        builder.append(writer.takeOutput(true));
    }

    private void initDelimiters() {
        // Six structure names in start and end order, with end tags marked by a leading slash.
        structureTags = (String[]) new String[] {
            "Interchange",
            "FunctionalGroup",
            "TransactionSet",
            "/TransactionSet",
            "/FunctionalGroup",
            "/Interchange"
        };
    }

    private boolean isKnownTag(String name) {
        // True only when a delegate exists and classes the name as an interchange, group or
        // transaction end.
        boolean result = false;
        if (delegate != null) {
            result = delegate.isInterchangeEnd(name) ||
                     delegate.isGroupEnd(name) ||
                     delegate.isTransactionEnd(name);
        }
        return result;
    }

    private void writeDescription(String text, StringBuilder builder, JsonDocument writer) {
        // Null or empty descriptions add no desc key.
        if ((text != null) && (text.length() > 0)) {
            String documentation = text;
            writer.addValue(descTag, documentation, 2);
        }
    }

    private void writeCompositeElement(StringBuilder builder,
                                       RepeatableField element,
                                       int index,
                                       String[] values,
                                       boolean useSpecified,
                                       boolean forceValues,
                                       boolean repeated,
                                       JsonDocument writer ) {
        SchemaType            type      = element.getType();
        String                name;
        StringBuilder         content   = null;
        StringBuilder         value     = null;

        element.setSkipBlank(skipBlank);
        name = StringUtils.sanitizeIdentifierDefault(element.getName());
        if (! repeated)
            writer.writeName(name);
        writer.beginObject();
        writer.addValue(typeTag, "Composite", 2);
        // A name that differs from the previous element only updates values[0]. A second
        // consecutive element with the same name adds repeat false on its first or only
        // occurrence; for example, two adjacent elements both named A mark the second.
        if (StringUtils.areEqual(values[0], name) == false)
            values[0] = name;
        else if ((index == -1) || (index == 0))
            writer.addValue("repeat", "false", 2);
        if (type != null) {
            if (showDescriptions)
                writeDescription(type.getLabel(), builder, writer);
        }
        // Index -1 leaves the element's repetition selection as it is; otherwise the given
        // repetition is selected before components are read.
        if (index != -1)
            element.setRepeatIndex(index);
        int componentCount = useSpecified ? element.countPresent() : element.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            SchemaType    componentType;
            boolean              isComposite = false;
            Component2     component   = element.getComponent(i);
            component.setSkipBlank(skipBlank);
            String componentName = StringUtils.sanitizeIdentifierDefault(component.getName());
            // A blank component name is built from the element name and the one-based position, so
            // the third component of ABC becomes ABC.3.
            if (componentName.length() <= 0)
                componentName = name + "." + String.valueOf(i + 1);
            componentType = component.getSchema();
            // Components with a complex schema are written as composites of subcomponents; all
            // others carry a single value.
            isComposite = ((componentType != null) && componentType.isComplex());

            writer.writeName(componentName);
            writer.beginObject();
            if (componentType != null) {
                if (showDescriptions)
                    writeDescription(componentType.getLabel(), builder, writer);
            }
            if (isComposite)
                writer.addValue(typeTag, "Composite", 2);
            if (! isComposite) {
                value = new StringBuilder();
                value.append(component.getValue());
                if (componentType != null) {
                    // The value is written once either way: here when descriptions or forced
                    // values are on and checkValue returns a non-empty result, otherwise by the
                    // check after the subcomponent branch.
                    if ((showDescriptions || forceValues) && (StringUtils.isEmpty(((SimpleType) componentType).checkValue(component.getValue())) == false)) {
                        writer.addValue(valueTag, value.toString(), 2);
                        value = null;
                    }
                }
            } else {
                int subcomponentCount  = useSpecified ? component.getSpecifiedSubcomponentCount() : component.getSubcomponentCount();
                for (int j = 0; j < subcomponentCount; j++) {
                    Component2 subcomponent     = component.getSubcomponent(j);
                    subcomponent.setSkipBlank(skipBlank);
                    String subcomponentName     = StringUtils.sanitizeIdentifierDefault(subcomponent.getName());
                    if (subcomponentName.length() <= 0)
                        subcomponentName = componentName + "." + String.valueOf(j + 1);
                    SimpleType    subcomponentType = (SimpleType) subcomponent.getSchema();
                    writer.writeName(subcomponentName);
                    writer.beginObject();
                    if (subcomponentType != null) {
                        if (showDescriptions)
                            writeDescription(subcomponentType.getLabel(), builder, writer);
                    }
                    content      = new StringBuilder();
                    content.append(subcomponent.getValue());
                    if (subcomponentType != null) {
                        if ((showDescriptions || forceValues) && (StringUtils.isEmpty(subcomponentType.checkValue(subcomponent.getValue())) == false)) {
                            writer.addValue(valueTag, content.toString(), 2);
                            content = null;
                        }
                    }
                    if (content != null)
                        writer.addValue(valueTag, content.toString(), 2);
                    writer.endObject();
                }
            }

            if (value != null) {
                writer.addValue(valueTag, value.toString(), 2);
                value = null;
            }
            writer.endObject();
        }
        // Closes the composite object opened at the top of this method.
        writer.endObject();
    }

    private void writeSimpleElement(StringBuilder builder,
                                    RepeatableField element,
                                    int index,
                                    String[] values,
                                    boolean forceValues,
                                    boolean repeated,
                                    JsonDocument writer)
    {
        if (index != -1)
            element.setRepeatIndex(index);
        SimpleType simpleType = (SimpleType) element.getType();
        element.setSkipBlank(skipBlank);
        String name = StringUtils.sanitizeIdentifierDefault(element.getName());
        if (! repeated)
            writer.writeName(name);
        writer.beginObject();
        if (name.equals(values[0]) == false)
            values[0] = name;
        else if ((index == -1) || (index == 0))
            writer.addValue("repeat", "false", 2);
        if (simpleType != null) {
            if (showDescriptions)
                writeDescription(simpleType.getLabel(), builder, writer);
        }
        StringBuilder elementValue = new StringBuilder();
        elementValue.append(element.getCurrentValue());
        // An empty value is written as kind 5 with null when the type forbids empty values and has
        // a positive minimum length, and as an empty string otherwise.
        if (elementValue.length() <= 0) {
            if ((simpleType != null) && !simpleType.allowsEmpty() && (simpleType.getMinLength() > 0)) {
                writer.addValue(valueTag, null, 5);
            } else {
                writer.addValue(valueTag, "", 2);
            }
            writer.endObject();
        } else {
            // Non-empty values are also written exactly once; the check only decides which of the
            // two calls writes them.
            if (simpleType != null) {
                if ((showDescriptions || forceValues)
                    && (simpleType.isComplex() == false) && (StringUtils.isEmpty(simpleType.checkValue(element.getCurrentValue())) == false))
                {
                    writer.addValue(valueTag, elementValue.toString(), 2);
                    elementValue = null;
                }
            }
            if (elementValue != null)
                writer.addValue(valueTag, elementValue.toString(), 2);
            writer.endObject();
        }
    }

    private void writeInterchangeHeader(JsonDocument writer) {
        Delimiters delimiters = getDelimiters();
        // No delimiters key is written when no delimiters are set or they are empty.
        if ((delimiters == null) || delimiters.isEmpty())
            return;
        char componentDelimiter = 0;
        char elementDelimiter    = 0;
        char decimalDelimiter    = 0;
        char repetitionDelimiter = 0;
        char segmentDelimiter    = 0;

        // With a delegate of format 0 or 7 the component slot becomes a space; a missing
        // repetition delimiter also becomes a space.
        if ((delegate == null) || ((delegate.getFormat() != 0) && (delegate.getFormat() != 7)))
            componentDelimiter = delimiters.getComponentDelimiter();
        else
            componentDelimiter = ' ';
        elementDelimiter    = delimiters.getElementDelimiter();
        decimalDelimiter    = delimiters.getDecimalDelimiter();
        repetitionDelimiter = delimiters.getRepetitionDelimiter();
        if (repetitionDelimiter == 0)
            repetitionDelimiter = ' ';
        segmentDelimiter = delimiters.getSegmentDelimiter();
        // The string is element, decimal, a fixed dot, component, repetition, then the segment
        // delimiter if one is set. Element '*', decimal ',', component ':', repetition 0 and
        // segment '~' give "*,.: ~".
        String value = "" + elementDelimiter + decimalDelimiter + '.' +
            componentDelimiter + repetitionDelimiter;
        if (segmentDelimiter != 0)
            value = value + segmentDelimiter;
        writer.addValue(delimitersTag, value, 2);
    }

    @Override
    public void startElement(String name) {
        // Each parser element becomes a child of the current node, and that child becomes the new
        // current node.
        currentNode = currentNode.addChild(name);
    }

    @Override
    public void characters(String value) {
        // The literal text null is stored as an empty string.
        if (value.equals("null"))
            currentNode.text = "";
        else
            currentNode.text = value;
    }

    @Override
    public void endElement(String name) {
        // On returning to a node that carries a tag prefix, the prefix is applied to the key
        // names, finished is set, and the prefix is cleared so it is applied once.
        currentNode = currentNode.getParent();
        if (currentNode.tagPrefix != null) {
            setTagPrefix(currentNode.tagPrefix);
            finished = true;
            currentNode.tagPrefix = null;
        }
    }

    @Override
    public void error(int code, String message) {
        // Only the latest error message is kept; readSegment passes it back through values[0].
        pendingText = message;
    }

    @Override
    public void processingInstruction(String text)
    {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
        // Reaching the document end resets all flags and replaces the parser.
        resetState();
    }

    public void setTagPrefix(String prefix) {
        // Only the first character is used, so "xy" gives xmeta, xtype and so on; an empty prefix
        // restores the plain key names.
        if (prefix.length() > 1)
            prefix = prefix.substring(0, 1);
        metaTag            = prefix + "meta";
        typeTag            = prefix + "type";
        descTag            = prefix + "desc";
        valueTag           = prefix + "value";
        nameTag            = prefix + "name";
        delimitersTag      = prefix + "delimiters";
    }
}
