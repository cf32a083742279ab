/*
 * Builds the column-metadata rows for one Salesforce object: execute reads connection properties,
 * has a describe task report the object's fields, turns each field map into a row in the shared
 * context, and then appends pseudo columns. Each field arrives through process, which hands it to
 * fieldHandler. In bulk-API mode fields are buffered first, so compound address and location
 * parents can be dropped once every compoundFieldName is known. addFieldMetadata fills the current
 * row key by key and flushes it, applying MetadataOverride sizes just before. initialize must run
 * before any field is handled, because it sets the flags, the object name and the override prefix
 * used later.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Serves both as the task and as the per-field callback that execute passes to
 * runTaskWithCallback.
 */
public class SalesforceColumnMetadata extends SalesforceQueryBase implements Callback, ExecuteOptions {

    @Override
    public String getOperationName() {
        return "";
    }
    
    
    /**
     * Generates column names when display names or suffix stripping apply; field names kept
     * unchanged are reserved in it as well.
     */
    private final AliasGenerator nameMapper = new AliasGenerator();


    private boolean reportBinaryType = false;
    private boolean alwaysNullable = false;
    private boolean supportNativeDataType = false;
    private boolean dbampNumbersAsDecimals = false;
    private boolean blankDescription = false;
    private boolean currencyFieldsAsDouble = false;
    private boolean maxFormulaPrecision = false;
    private boolean exactPicklistLength = false;
    private boolean disableIsDbGenerated = false;
    private boolean labelOnly = false;
    /**
     * Null until the first field that is not skipped is handled; it is then fixed by whether that
     * field's objectUrlDetail value is non-empty, and it decides whether the ItemURL column is
     * added.
     */
    private Boolean objectUrlDetail = null;
    /**
     * Null means the SkipFormulaFields property decides in initialize; the one-argument
     * constructor fixes the value instead.
     */
    private Boolean skipFormulaFields = null;
    /**
     * Normalized compoundFieldName values seen in bulk mode, used after the describe to drop
     * address and location parent fields.
     */
    private final HashSet<String> compoundFieldNames = new HashSet<String>();
    /**
     * Keys are normalized table:column pairs and values are the raw size text; the map stays null
     * when no MetadataOverride spec is given.
     */
    private HashMap<String, String> metadataOverrides;
    /**
     * tableName holds the normalized name, while tableNameRaw keeps the name as given and is
     * written into each row's TableName.
     */
    private String tableName = "";
    protected String tableNameRaw = "";
    private String objectName;
    private DescriptionLoader descriptionResolver;
    /**
     * Normalized object name followed by a colon, so an override key matches when its normalized
     * table part equals the normalized object name.
     */
    private String metadataPrefix = null;
    /**
     * Precision and scale overrides; each stays null unless set, and the two plain ones are also
     * null when not a positive integer.
     */
    private String doublePrecisionOverride = null;
    private String decimalPrecisionOverride = null;
    private String precisionOverride = null;
    private String scaleOverride = null;
    private final ArrayList<PropertyMap> fieldRecords = new ArrayList<PropertyMap>();
    /**
     * Chosen in execute: collectField in bulk mode, addFieldMetadata otherwise.
     */
    private CheckedConsumer<PropertyMap> fieldHandler;
    /**
     * True only while the Order object is being described for OrderItemsRest, so that Order's
     * fields get an Order prefix.
     */
    private boolean orderColumns = false;
    
    public SalesforceColumnMetadata() {
    }

    public SalesforceColumnMetadata(final boolean skipFormulaFields) {
        this.skipFormulaFields = skipFormulaFields;
    }

    @Override
    protected void initialize(final ApiRequest config) throws ParseException {
        super.initialize(config);

        // The override spec is parsed up front, so a malformed value throws before any describe
        // request runs.
        final String overrides = connection.getProperty("MetadataOverride");
        if (!StringUtils.isNullOrEmpty(overrides)) {
            parseMetadataOverrides(overrides);
        }

        // The raw name is kept before normalizing; a missing tableName stays null.
        this.tableNameRaw = tableName = settings.get("tableName");
        tableName = ((tableName == null) ? null : StringUtils.normalize(tableName));
        objectName = SalesforceQueryBase.getObjectInternalName(super.stripNames, connection, tableName);

        supportNativeDataType = StringUtils.parseBoolean(connection.getProperty("SupportNativeDataType"), false);
        disableIsDbGenerated = StringUtils.parseBoolean(connection.getProperty("DisableIsDBGenerated"), false);
        reportBinaryType = StringUtils.parseBoolean(connection.getProperty("ReportBinaryType"), false);
        alwaysNullable = StringUtils.parseBoolean(connection.getProperty("AlwaysNullable"), false);
        maxFormulaPrecision = StringUtils.parseBoolean(connection.getProperty("MaxFormulaPrecision"), false);
        dbampNumbersAsDecimals = StringUtils.parseBoolean(connection.getProperty("DBAmpNumbersAsDecimals"), false);
        exactPicklistLength = StringUtils.parseBoolean(connection.getProperty("ReportExactPicklistLength"), false);
        currencyFieldsAsDouble = StringUtils.parseBoolean(connection.getProperty("CurrencyFieldsAsDouble"), false);
        labelOnly = StringUtils.parseBoolean(connection.getProperty("GetLabelOnly"), false);

        // A value given to the constructor wins over the connection property.
        if (skipFormulaFields == null) {
            skipFormulaFields = StringUtils.parseBoolean(connection.getProperty("SkipFormulaFields"), false);
        }
        precisionOverride = nullIfNonPositive(connection.getProperty("PrecisionOverride"));
        scaleOverride = nullIfNonPositive(connection.getProperty("ScaleOverride"));
        // With MaxFormulaPrecision, the driver's reported precision for type codes 8 and 3 is
        // fetched once as the double and decimal overrides; a failed lookup just leaves that
        // override null.
        if (maxFormulaPrecision) {
            final MetadataClient client = ((ConnectionContext)connection).getMetadataClient();
            try {
                doublePrecisionOverride = StringUtils.intToString(client.getTypeInfo(8, null, null, null, false).precision);
            }
            catch (Exception ex) {}
            try {
                decimalPrecisionOverride = StringUtils.intToString(client.getTypeInfo(3, null, null, null, false).precision);
            }
            catch (Exception ex2) {}
        }
        // With pushedLinked the fieldname filter is cleared; otherwise fieldname carries the
        // ColumnName option.
        settings.set("fieldname", config.getBoolean("pushedLinked", false) ? null : config.getString("ColumnName"));
        settings.set("objectname", objectName);
        metadataPrefix = StringUtils.normalize(objectName) + ":";
    }

    @Override
    public void execute(final ApiRequest config) throws ParseException {

        initialize(config);

        if (NativeFilterUtil.handlesTable((ConnectionContext)connection, this.tableName)) {
            config.runTask(new ColumnMetadataQuery(), settings);
            return;
        }

        final String includeDescription = connection.getProperty("IncludeMetadataDescription");
        // Descriptions are loaded only for Columns or TablesAndColumns; Blank suppresses every
        // description, including the pseudo-column text.
        blankDescription = StringUtils.equalsIgnoreCase(includeDescription, "Blank");
        boolean includeDescriptionBool = StringUtils.equalsIgnoreCase(includeDescription, "Columns") || StringUtils.equalsIgnoreCase(includeDescription, "TablesAndColumns");

        if (!blankDescription && includeDescriptionBool) {
            final ArrayList<String> objectNames = new ArrayList<String>();
            objectNames.add(objectName);
            descriptionResolver = new DescriptionLoader(objectNames);
            config.runTask(descriptionResolver, settings);
        }

        final boolean bulkApi = StringUtils.parseBoolean(connection.getProperty("UseBulkApi"), false);
        // Bulk mode buffers fields because a compound parent can be dropped only once every
        // component naming it has been seen.
        if (bulkApi) {
            fieldHandler = this::collectField;
        } else {
            fieldHandler = this::addFieldMetadata;
        }
        final boolean orderItemsRest = objectName.equalsIgnoreCase("OrderItemsRest");
        // OrderItemsRest is described as OrderItem first, then as Order with orderColumns set, and
        // an OrderExternalId column is added after both.
        if (orderItemsRest) {
            settings.set("objectname", "OrderItem");
        }
        config.runTaskWithCallback(new DescribeSObjectTag(), settings, this, config.getOptions());
        if (orderItemsRest) {
            orderColumns = true;
            settings.set("objectname", "Order");
            config.runTaskWithCallback(new DescribeSObjectTag(), settings, this, config.getOptions());
            orderColumns = false;
            addPseudoColumn("OrderExternalId", "Groups the order items of a BULK INSERT into orders: the items with the same value go into one order.", 12, true);
        }
        // A buffered field is kept unless its normalized name was some field's compoundFieldName
        // and its type is address or location. For example, an address field named by a
        // component's compoundFieldName is dropped, while a text field with a listed name stays.
        // The type comparison here is case-sensitive, and a missing type counts as empty.
        if (bulkApi) {
            for (final PropertyMap m : fieldRecords) {
                final String type = StringUtils.defaultIfNull(m.get("type"), "");
                if (!compoundFieldNames.contains(StringUtils.normalize(m.get("name"))) || (!type.equals("address") && !type.equals("location"))) {
                    addFieldMetadata(m);
                }
            }
        }

        // The type code 12 is the same code that addFieldMetadata treats as string when it maps
        // SOAP types.
        addPseudoColumn("SOQL", "Specifies the SOQL query to execute against the Salesforce servers. If this pseudo column is set from the WHERE clause it will take precedence over the original query.", 12, true);
        addPseudoColumn("ExternalIdColumn", "Specifies the external Id column to use if performing an insert. If this value is specified, upsert will be used when the INSERT command is called.", 12, true);
        addPseudoColumn("FilterScope", "Optional scope to limit the records returned from queries. This property can take one of these values: Delegated, Everything, Mine, MineAndMyGroups, My_Territory, My_Team_Territory, or Team.", 12, true);
        // ItemURL is added only when includeItemUrl is set and the first handled field carried
        // objectUrlDetail; a flag still null, as when no field was handled, counts as false.
        addItemUrlColumn(includeItemUrl && objectUrlDetail != null && objectUrlDetail.equals(Boolean.valueOf(true)));

        if (objectName.equalsIgnoreCase("document") || objectName.equalsIgnoreCase("attachment") || objectName.equalsIgnoreCase("contentdocument")) {
            addUploadPseudoColumns();
        }
        // The email trigger columns are left out in bulk mode and for objects not listed in
        // salesforceObjectTypes.
        if (!bulkApi && StringUtils.contains(AbstractTask.salesforceObjectTypes, objectName, true)) {
            addPseudoColumn("TriggerAutoResponseEmail", "Indicates whether to trigger auto-response rules (true) or not (false), for leads and cases.", 16, true);
            addPseudoColumn("TriggerOtherEmail", "Indicates whether to trigger email outside the organization (true) or not (false).", 16, true);
            addPseudoColumn("TriggerUserEmail", "Indicates whether to trigger email that is sent to users in the organization (true) or not (false).", 16, true);
        }
    }


    @Override
    public void process(final ConfigMap m) throws ParseException {
        fieldHandler.apply(m);
    }

    /**
     * Remembers compound parents by their normalized name and buffers the field in arrival order
     * for the pass at the end of execute.
     */
    public void collectField(final PropertyMap m) throws ParseException {
        final String compoundFieldName = m.get("compoundFieldName");
        if (!StringUtils.isNullOrEmpty(compoundFieldName)) {
            compoundFieldNames.add(StringUtils.normalize(compoundFieldName));
        }
        fieldRecords.add(m);
    }
    
    /**
     * Turns one describe map into one column row: it starts from a cleared row, puts each
     * attribute into context and flushes once, and it may then emit Type and ExternalFieldName
     * pseudo columns. An early return leaves the row unflushed, so skipped formula fields,
     * compound fields that are not aggregated, and Order's Id produce no column.
     */
    public void addFieldMetadata(final PropertyMap m) throws ParseException {
        
        // Clears the row first so values from the previous field or pseudo column do not carry
        // over.
        context.getCurrentRow().reset(null);

        if (skipFormulaFields && StringUtils.parseBoolean(m.get("calculated"), false)) {
            return;
        }
        // Only the first field that gets past the formula check decides objectUrlDetail.
        if (objectUrlDetail == null) {
            objectUrlDetail = !StringUtils.isNullOrEmpty(m.get("objectUrlDetail"));
        }

        String relationshipNames = m.get("relationshipnames");
        if (!StringUtils.isNullOrEmpty(relationshipNames)) {
            context.put("relationshipnames", relationshipNames);
            final String childTableRelatedFields = m.get("childtableRelatedFields");
            final String childTables = m.get("childtables");
            context.put("childtableRelatedFields", childTableRelatedFields);
            context.put("childtables", childTables);
        }
        context.put("compoundfieldname", m.get("compoundFieldName"));
        context.put("objectname", m.get("objectname"));
        context.put("BaseCatalogName", ((ConnectionContext)connection).getCatalog());
        context.put("BaseSchemaName", ((ConnectionContext)connection).getSchemaName());
        context.put("TableName", tableNameRaw);
        
        final String fieldName = m.get("name");
        // objectIdEnabled defaults to true when absent, and then a field named ID in any case is
        // the key; when it is false, an eventidentifier field takes the key role instead.
        final boolean isIdEnabled = StringUtils.parseBoolean(m.get("objectIdEnabled"), true);
        final boolean isId = (isIdEnabled && fieldName.equalsIgnoreCase("ID")) ? true : false;

        if (isId || (!isIdEnabled && StringUtils.equalsIgnoreCase(fieldName, "eventidentifier"))) {
            context.put("iskey", "true");
            context.put("isindexed", "true");
            context.put("isunique", "true");
        }
        
        setColumnName(m, fieldName);

        // Reference targets are joined with commas. A single target such as Account gives
        // referenceto Account and references [Account].[Id], while no target or two or more
        // targets leave references empty.
        final int referenceCount = m.count("referenceto");
        final StringBuilder referencesBuilder = new StringBuilder();
        for (int i = 0; i < referenceCount; ++i) {
            if (i > 0) {
                referencesBuilder.append(",");
            }
            referencesBuilder.append(m.getAt("referenceto", i));
        }
        context.put("referenceto", referencesBuilder.toString());

        if (referencesBuilder.length() > 0 && referencesBuilder.indexOf(",") == -1) {
            referencesBuilder.insert(0, "[").append("].[Id]");
            context.put("references", referencesBuilder.toString());
        } else {
            context.put("references", "");
        }
        String referenceName = m.get("relationshipname");
        if (referenceName == null) {
            referenceName = "";
        }
        
        final boolean isCustom = StringUtils.parseBoolean(m.get("custom"), false);
        final boolean isNamePointing = StringUtils.parseBoolean(m.get("namepointing"), false);
        final boolean polymorphicForeignKey = StringUtils.parseBoolean(m.get("polymorphicForeignKey"), false);
        context.put("custom", boolToString(isCustom));
        context.put("namepointing", boolToString(isNamePointing));
        context.put("IsStandardColumn", StringUtils.booleanToString(!isCustom && !hasKnownSuffix(fieldName)));

        // For a field that is name-pointing or a polymorphic foreign key but not both, the
        // relationship name is dropped when it points at several targets (a comma in the joined
        // list), except for FolderId.
        if ((isNamePointing && !polymorphicForeignKey) || (!isNamePointing && polymorphicForeignKey)) {
            if (!StringUtils.isNullOrEmpty(referenceName) && referencesBuilder.toString().indexOf(44) > -1 && !fieldName.equals("FolderId")) {
                referenceName = "";
            }
        }
        context.put("relationshipName", referenceName);
        
        
        final String soapType = m.get("soaptype");
        final String type = m.get("type");
        // Address and location parents produce a row only when aggregateCompoundFields is on;
        // otherwise the method returns before anything is flushed.
        if (type.equalsIgnoreCase("address") || type.equalsIgnoreCase("location")) {
            if (!super.aggregateCompoundFields) {
                return;
            }
            context.put("compoundfieldtype", StringUtils.normalize(soapType));
        } else if (type.equalsIgnoreCase("complexvalue")) {
            context.put("xmlcompoundfieldname", fieldName);
        }

        context.put("sf_type", type);
        context.put("int_DSType", soapType);
        context.put("idLookup", toBoolString(m.get("idLookup")));
        context.put("defaultedOnCreate", toBoolString(m.get("defaultedOnCreate")));
        context.put("inlineHelpText", m.get("inlineHelpText"));
        context.put("externalId", toBoolString(m.get("externalId")));
        context.put("IsAutoIncrement", toBoolString(m.get("autonumber")));
        context.put("calculated", toBoolString(m.get("calculated")));
        context.put("calculatedformula", m.get("calculatedformula"));

        // Set only in the fallback branch; it later picks the 2000 default size for zero-length
        // fields.
        boolean isStringType = false;
        // Currency doubles become decimal unless CurrencyFieldsAsDouble is on, and all other
        // doubles stay double; precision and scale go through getPrecision and getScale so the
        // overrides apply.
        if (soapType.equalsIgnoreCase("xsd:double")) {
            String dataTypeName;
            if ("currency".equals(type)) {
                context.put("iscurrency", "true");
                dataTypeName = currencyFieldsAsDouble ? "double" : "decimal";
            } else {
                dataTypeName = "double";
            }
            context.put("DataTypeName", dataTypeName);
            context.put("NumericPrecision", getPrecision(m, dataTypeName));
            context.put("NumericScale", getScale(m));
        }
        else if (soapType.equalsIgnoreCase("xsd:boolean")) {
            // DBAmpBooleansAsStrings is read for each field and reports booleans as strings five
            // wide.
            final boolean dbampBooleanAsStrings = StringUtils.parseBoolean(connection.getProperty("DBAmpBooleansAsStrings"), false);
            if (dbampBooleanAsStrings) {
                context.put("DataTypeName", "string");
                context.put("ColumnSize", "5");
            }
            else {
                context.put("DataTypeName", "boolean");
            }
        }
        else if (soapType.equalsIgnoreCase("xsd:int")) {
            context.put("DataTypeName", "int");
            context.put("NumericPrecision", m.get("digits"));
            context.put("NumericScale", m.get("scale"));
        }
        else if (soapType.equalsIgnoreCase("xsd:long")) {
            context.put("DataTypeName", "long");
            context.put("NumericPrecision", m.get("digits"));
            context.put("NumericScale", m.get("scale"));
        }
        else if (soapType.equalsIgnoreCase("xsd:date")) {
            context.put("DataTypeName", "date");
        }
        else if (soapType.equalsIgnoreCase("xsd:datetime")) {
            context.put("DataTypeName", "datetime");
        }
        else if (soapType.equalsIgnoreCase("xsd:time")) {
            context.put("DataTypeName", "time");
            context.put("datatype", "time");
        }
        else if (reportBinaryType && soapType.equalsIgnoreCase("xsd:base64Binary")) {
            context.put("DataTypeName", "binary");
        }
        else {
            // The xsd: prefix is stripped before the lookup; codes -99 and 12 are both reported as
            // string, and any other code keeps its mapped name, with digits and scale added for
            // numeric codes.
            final int sqlDataType = SoapTypes.typeFromName(soapType.replace("xsd:", ""));
            if (sqlDataType == -99 || sqlDataType == 12) {
                isStringType = true;
                context.put("DataTypeName", "string");
            } else {
                context.put("DataTypeName", SoapTypes.typeName(sqlDataType));
                if (SoapTypes.isNumeric(sqlDataType)) {
                    context.put("NumericPrecision", m.get("digits"));
                    context.put("NumericScale", m.get("scale"));
                }
            }
        }

        final String maskType = m.get("masktype");
        // Masked fields get a widened size: ssn and sin are raised to at least 11, creditCard to
        // at least 19 and nino to at least 13. For example, ssn with length 9 gives 11, ssn with
        // length 15 keeps 15, and creditCard with length 16 gives 19. A length that cannot be
        // parsed starts from 2000.
        if (!StringUtils.isNullOrEmpty(m.get("length")) && !StringUtils.isNullOrEmpty(maskType)) {
            int lengthInt = StringUtils.parseInt(m.get("length"), 2000);
            if (!maskType.equals("ssn") && !maskType.equals("sin") || lengthInt >= 11) {
                if (maskType.equals("creditCard") && lengthInt < 19) {
                    lengthInt = 19;
                }
                else if (maskType.equals("nino") && lengthInt < 13) {
                    lengthInt = 13;
                }
            }
            else {
                lengthInt = 11;
            }
            context.put("ColumnSize", StringUtils.intToString(lengthInt));
        }
        else {
            final String length = m.get("length");
            // Length 0 gives base64Binary a blob size chosen per table and gives fallback strings
            // 2000; any other zero-length field gets no ColumnSize from here.
            if ("0".equals(length)) {
                if ("xsd:base64Binary".equals(soapType)) {
                    context.put("ColumnSize", getBlobSize());
                }
                else if (isStringType) {
                    context.put("ColumnSize", "2000");
                }
            }
            else if (type.equalsIgnoreCase("picklist")) {
                if (exactPicklistLength) {
                    context.put("ColumnSize", length);
                }
                else {
                    context.put("ColumnSize", "255");
                }
            }
            else {
                context.put("ColumnSize", length);
            }
        }

        final boolean entityCreateable = StringUtils.parseBoolean(m.get("objectCreateable"), false);
        final boolean entityUpdateable = StringUtils.parseBoolean(m.get("objectUpdateable"), false);
        final boolean entityDeletable = StringUtils.parseBoolean(m.get("objectDeletable"), false);
        final boolean insertable = StringUtils.parseBoolean(m.get("createable"), false);
        final boolean updateable = StringUtils.parseBoolean(m.get("updateable"), false);
        context.put("IsInsertable", boolToString(insertable));
        context.put("IsUpdateable", boolToString(updateable));
        // A column is read-only unless the object allows create or update and the field is
        // createable or updateable. For example, an updateable field on an object with neither
        // objectCreateable nor objectUpdateable stays read-only.
        final boolean entityCanBeUpdated = entityCreateable || entityUpdateable;
        final boolean fieldCanBeUpdated = insertable || updateable;
        final boolean isReadOnly = !entityCanBeUpdated || !fieldCanBeUpdated;
        context.put("IsReadOnly", boolToString(isReadOnly));

        final boolean nillable = StringUtils.parseBoolean(m.get("nillable"), false);
        // defaultedOnCreate marks the column as DB-generated; with DisableIsDBGenerated it stays
        // so only for fields that are neither updateable nor nillable.
        boolean hidden = StringUtils.parseBoolean(m.get("defaultedOnCreate"), false);
        if (hidden && disableIsDbGenerated) {
            hidden = !updateable && !nillable;
        }
        context.put("IsDBGenerated", boolToString(hidden));

        // AlwaysNullable makes every column nullable except the Id key; without it, the describe's
        // nillable value holds, except that LastModifiedDate and LastModifiedById are reported
        // nullable.
        boolean isNullable = nillable;
        if (alwaysNullable) {
            isNullable = !isId;
        }
        else if (StringUtils.equalsIgnoreCase(fieldName, "lastmodifieddate") || StringUtils.equalsIgnoreCase(fieldName, "lastmodifiedbyid")) {
            isNullable = true;
        }
        context.put("IsNullable", boolToString(isNullable));

        // The description comes from one of four sources in this order: none when Blank, the label
        // under GetLabelOnly, the loaded description when a loader ran, and otherwise a sentence
        // built from the label.
        String description = null;
        if (!blankDescription) {
            if (labelOnly) {
                description = m.get("label");
            } else if (descriptionResolver != null) {
                description = descriptionResolver.getColumnDescription(objectName, m.get("name"));
            } else {
                description = ErrorFactory3.format("Label {0} corresponds to this field.", new Object[] { m.get("label") });
            }
        }
        context.put("description", description);

        context.put("label", m.get("label"));
        context.put("internal", fieldName);
        context.put("isgroupable", toBoolString(m.get("groupable")));
        context.put("other:filterable", toBoolString(m.get("filterable")));
        context.put("sortable", toBoolString(m.get("sortable")));
        context.put("other:aggregate", toBoolString(m.get("aggregatable")));

        // Id is reported as case-sensitive whatever the describe says.
        context.put("caseSensitive", isId ? "true" : toBoolString(m.get("caseSensitive")));
        context.put("isPolymorphic", boolToString(isNamePointing));
        context.put("other:objectCreateable", boolToString(entityCreateable));
        context.put("other:objectUpdateable", boolToString(entityUpdateable));
        context.put("other:objectDeletable", boolToString(entityDeletable));

        // Two Site usage fields are forced to double with precision 10 and scale 2, overriding the
        // type chosen above.
        if (tableName.equals("site") && (StringUtils.equalsIgnoreCase(fieldName, "dailybandwidthused") || StringUtils.equalsIgnoreCase(fieldName, "dailyrequesttimeused"))) {
            context.put("DataTypeName", "double");
            context.put("NumericPrecision", "10");
            context.put("NumericScale", "2");
        }

        final String isUniqueText = m.get("unique");
        final boolean isUnique = StringUtils.parseBoolean(isUniqueText, false);
        final boolean isNameField = StringUtils.parseBoolean(m.get("nameField"), false);
        final boolean isAutoNumber = StringUtils.parseBoolean(m.get("autoNumber"), false);
        // Unique, name and autonumber fields are marked indexed; only unique fields also get
        // isunique.
        if (isNameField || isUnique || isAutoNumber) {
            if (isUnique) {
                context.put("isunique", "true");
            }
            context.put("isindexed", "true");
        }

        if (supportNativeDataType && !StringUtils.isNullOrEmpty(type)) {
            context.put("SystemDataType", type);
        }

        // While Order is described for OrderItemsRest, Order's Id is dropped and every other field
        // gets an Order prefix, so Status becomes OrderStatus.
        if (orderColumns) {
            if (fieldName.equalsIgnoreCase("Id")) {
                return;
            }
            context.put("columnname", "Order" + fieldName);
            context.put("isOrderColumn", "true");
        }
        // Overrides run on the finished row just before the flush, so they see the final
        // DataTypeName and ColumnSize.
        applyMetadataOverride(m);
        context.flush();

        // A name-pointing field is followed by two string pseudo columns, for example WhoId gives
        // WhoIdType and WhoIdExternalFieldName, each written on a freshly reset row;
        // polymorphicnamepointing is put only on the first of them.
        if (isNamePointing) {
            context.getCurrentRow().reset(null);
            context.put("polymorphicnamepointing", referenceName);
            addPseudoColumn(fieldName + "Type", "Specifies the type of the '" + fieldName + "' polymorphic field to use in the statement.", 12, false);
            context.getCurrentRow().reset(null);
            addPseudoColumn(fieldName + "ExternalFieldName", "Specifies the external field name of the '" + fieldName + "' polymorphic field to use in an INSERT/UPDATE/UPSERT statement", 12, false);
        }
    }

    /**
     * Picks the visible column name. With display names, the label runs through nameMapper; with
     * suffix stripping, a field with a known suffix loses its last three characters and is passed
     * along with its full name; otherwise the field name is used as it stands.
     */
    protected void setColumnName(final PropertyMap m, final String fieldName) throws ParseException {
        if (super.useDisplayNames) {
            final String userEnteredColumName = nameMapper.generate(m.get("label"));
            context.put("columnname", userEnteredColumName);
        } else if (super.stripCustomSuffix) {
            if (hasKnownSuffix(fieldName)) {
                final String userEnteredColumName = nameMapper.generate(fieldName.substring(0, fieldName.length() - 3), fieldName);
                context.put("columnname", userEnteredColumName);
            } else {
                context.put("columnName", fieldName);
                nameMapper.reserve(fieldName);
            }
        } else {
            context.put("columnname", fieldName);
        }
    }

    /**
     * Size reported for zero-length base64Binary fields, chosen by table. Each pair gives a
     * smaller value with ReportBinaryType and a larger one without, for example 52428800 or
     * 70000000 for ContentVersion.
     */
    private String getBlobSize() {

        if (StringUtils.equalsIgnoreCase(tableName, "StaticResource") || StringUtils.equalsIgnoreCase(tableName, "Document") || StringUtils.equalsIgnoreCase(tableName, "QuoteDocument") ||
            StringUtils.equalsIgnoreCase(tableName, "MailmergeTemplate") || StringUtils.equalsIgnoreCase(tableName, "Scontrol")) {

            return reportBinaryType ? "5242880" : "7000000";
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "ContentVersion")) {

            return reportBinaryType ? "52428800" : "70000000";
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "Attachment")) {

            return reportBinaryType ? "26214400" : "35000000";
        }

        return reportBinaryType ? "5242800" : "7000000";
    }

    /**
     * All three upload objects share one description built from the object name and get FullPath,
     * FolderPath and Base64Data; attachment also gets ObjectId, FileName and LightningMode.
     */
    private void addUploadPseudoColumns() throws ParseException {

        final String description = "Pseudo column which is used to fill a " + objectName
                + "#TEMP temporary table, which is then used to upload multiple " + objectName + "s using the Upload" + objectName
                + " stored procedure. See documentation for an example.";
        addPseudoColumn("FullPath", description, 12, true);
        addPseudoColumn("FolderPath", description, 12, true);
        addPseudoColumn("Base64Data", description, 12, true);
        if (StringUtils.matchesIgnoreCase(objectName, "attachment")) {
            addPseudoColumn("ObjectId", description, 12, true);
            addPseudoColumn("FileName", description, 12, true);
            addPseudoColumn("LightningMode", description, 12, true);
        }
    }

    /**
     * highScaleNumber fields report scale 8 ahead of ScaleOverride; other fields take the override
     * if set, and otherwise the describe's scale.
     */
    protected String getScale(final PropertyMap m) throws ParseException {

        if (StringUtils.parseBoolean(m.get("highScaleNumber"), false)) {
            return "8";
        }
        if (scaleOverride != null) {
            return scaleOverride;
        }
        return m.get("scale");
    }

    /**
     * Calculated fields under MaxFormulaPrecision, and every currency field, take the fetched
     * precision for the matching dataType; those values exist only under MaxFormulaPrecision.
     * Everything else falls to PrecisionOverride and then to the describe's precision, so a
     * currency decimal with nothing fetched and no override gets m's precision.
     */
    protected String getPrecision(final PropertyMap m, final String dataType) throws ParseException {

        if ((maxFormulaPrecision && StringUtils.parseBoolean(m.get("calculated"), false)) || StringUtils.equalsIgnoreCase(m.get("type"), "currency")) {
            if (doublePrecisionOverride != null && "double".equals(dataType)) {
                return doublePrecisionOverride;
            }
            if (decimalPrecisionOverride != null && "decimal".equals(dataType)) {
                return decimalPrecisionOverride;
            }
        }
        if (precisionOverride != null) {
            return precisionOverride;
        }
        return m.get("precision");
    }

    /**
     * Parses semicolon-separated TABLE:COLUMN(SIZE) entries, so Account:Name(100);Lead:Notes(4)
     * stores sizes 100 and 4 under the normalized table:column keys. The first bad entry throws,
     * and a repeated key keeps the later size.
     */
    private void parseMetadataOverrides(final String s) throws ParseException {
        
        final String[] metadataExpressions = StringUtils.split(s, true, ';');
        if (metadataExpressions == null || metadataExpressions.length == 0) {
            return;
        }
        metadataOverrides = new HashMap<String, String>();

        for (final String expr : metadataExpressions) {

            // A colon, then an opening parenthesis after it, then a closing parenthesis after that
            // must all be present, or the spec is rejected.
            final int tablePos = expr.indexOf(58);
            if (tablePos == -1) {
                throw ErrorFactory3.createException("Invalid MetadataOverride spec '" + expr + "'. Must be in the form TABLE:COLUMN(SIZE)");
            }

            final int lparen = expr.indexOf(40, tablePos);
            if (lparen == -1) {
                throw ErrorFactory3.createException("Invalid MetadataOverride spec '" + expr + "'. Must be in the form TABLE:COLUMN(SIZE)");
            }

            final int rparen = expr.indexOf(41, lparen);
            if (rparen == -1) {
                throw ErrorFactory3.createException("Invalid MetadataOverride spec '" + expr + "'. Must be in the form TABLE:COLUMN(SIZE)");
            }

            String table = expr.substring(0, tablePos).trim();
            String column = expr.substring(tablePos + 1, lparen).trim();
            String sizeStr = expr.substring(lparen + 1, rparen).trim();
            if (StringUtils.isNullOrEmpty(table) || StringUtils.isNullOrEmpty(column) || StringUtils.isNullOrEmpty(sizeStr)) {
                throw ErrorFactory3.createException("Invalid MetadataOverride spec '" + expr + "'. Must have non-empty table, column and size.");
            }

            // If parsing throws, size stays -1 and the entry is rejected; a parsed negative size
            // is rejected too.
            int size = -1;
            try {
                size = StringUtils.parseInt(sizeStr, 0);
            } catch (Exception ex) {}
            if (size < 0) {
                throw ErrorFactory3.createException("Invalid MetadataOverride spec '" + expr + "'. Must have a size >= 0.");
            }

            final String key = StringUtils.normalize(table) + ":" + StringUtils.normalize(column);
            metadataOverrides.put(key, sizeStr);
        }
    }

    /**
     * Adjusts the pending row. DBAmpNumbersAsDecimals turns any double into decimal with
     * recomputed precision and scale. A matching override then sets NumericScale for decimals or
     * ColumnSize for strings, and other types ignore it. Lookup uses the internal field name, so
     * renamed columns still match by their Salesforce name.
     */
    public void applyMetadataOverride(final PropertyMap m) throws ParseException {
        
        final PropertyMap record = context.getCurrentRow();

        if (dbampNumbersAsDecimals && "double".equals(record.get("DataTypeName"))) {
            record.set("DataTypeName", "decimal");
            record.set("NumericPrecision", getPrecision(m, "decimal"));
            record.set("NumericScale", getScale(m));
        }
        if (metadataOverrides == null) {
            return;
        }
        final String column = record.get("internal");
        final String type = record.get("DataTypeName");
        final String key = metadataPrefix + StringUtils.normalize(column);
        if (!metadataOverrides.containsKey(key)) {
            return;
        }
        final String sizeStr = metadataOverrides.get(key);
        if (StringUtils.equalsIgnoreCase(type, "decimal")) {
            context.put("NumericScale", sizeStr);
        } else if (StringUtils.equalsIgnoreCase(type, "string")) {
            // A string whose int_dstype is tns:ID keeps its size.
            if (StringUtils.equalsIgnoreCase(record.get("int_dstype"), "tns:ID")) {
                return;
            }
            context.put("ColumnSize", sizeStr);
        }
    }

    /**
     * Marks the row as a pseudo column and writes it as not read-only.
     */
    private void addPseudoColumn(final String name, final String description, final int sqlType, final boolean isStandardColumn) throws ParseException {
        
        context.put("IsPseudoColumn", "true");
        writePseudoColumn(name, description, sqlType, false, isStandardColumn);
    }

    /**
     * ItemURL is the only pseudo column written read-only, and it is also flagged as not
     * groupable, sortable, projectable or filterable.
     */
    private void addItemUrlColumn(final boolean hasObjectUrlDetail) throws ParseException {
        
        if (!hasObjectUrlDetail) {
            return;
        }
        context.put("isgroupable", "false");
        context.put("sortable", "false");
        context.put("supportsProjection", "false");
        context.put("other:filterable", "false");
        context.put("addPrimaryKey", "true");
        writePseudoColumn("ItemURL", "The URL of the resource. The value for this column is resolved automatically.", 12, true, true);
    }

    /**
     * Every pseudo column is written as non-key and nullable with scale 0, and the row is flushed
     * at the end.
     */
    private void writePseudoColumn(final String name, final String description, final int sqlType, final boolean isReadOnly, final boolean isStandardColumn) throws ParseException {
       
        context.put("ColumnName", name);
        context.put("IsKey", "false");
        context.put("IsNullable", "true");
        context.put("NumericScale", "0");
        context.put("DataTypeName", SoapTypes.typeName(sqlType));
        context.put("IsReadOnly", boolToString(isReadOnly));
        context.put("IsStandardColumn", boolToString(isStandardColumn));
        context.put("Description", blankDescription ? null : description);
        
        context.flush();
    }

    /**
     * For example, "12" is kept, while "0" or "-3" become null.
     */
    private String nullIfNonPositive(final String s) {
        if (StringUtils.toInt(s, -1) <= 0) {
            return null;
        }
        return s;
    }

    private static String boolToString(boolean flag) {
        return flag ? "true" : "false";
    }

    /**
     * Turns describe flag text into the literal "true" or "false", with false passed to toBoolean
     * as the default.
     */
    private static String toBoolString(String source) {
        return boolToString(StringUtils.toBoolean(source, false));
    }
    
}
