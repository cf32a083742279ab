/*
 * Writes an OData metadata document one result row at a time. The first row, or `writeEnd` if no
 * row came, emits a header whose namespaces depend on the OData version. Each row becomes a
 * function import or an entity type; entity types go into the shared buffer and are flushed right
 * away. Entity sets, singletons, imports, associations and association sets build up in string
 * fields and are emitted only by `writeEnd`, inside the entity container. `writeEnd` must
 * therefore be called last, or those container parts never reach the output.
 */
package ZenriRel;

import java.io.OutputStream;
import java.util.Vector;

public class ODataMetadataProcessor extends ODataWriterBase
{
    /**
     * Set as the header is written, so the header appears once no matter which method runs first.
     */
    private boolean initialized;
    public OutputStream output;
    private RsbItem session;
    /**
     * Grows with each entity set, singleton and function import, and is emitted inside
     * EntityContainer by `writeEnd`.
     */
    private String entitySetXml;
    /**
     * Association elements are added only for versions below 4.0 and are written just before the
     * container opens.
     */
    private String associationXml;
    /**
     * Filled as a side effect of `associationXml`, so it stays in step with associationXml.
     */
    private String associationSetXml;

    public ODataMetadataProcessor()
    {
        this.initialized = false;
        this.output = null;
        this.session = null;
        this.entitySetXml = "";
        this.associationXml = "";
        this.associationSetXml = "";
    }

    @Override
    public void writeItem(final ExecutionContext context, final RsbItem row) throws ApiException3 {
        if (!this.initialized) {
            this.writeHeader(context);
        }
        final String type = row.getValue("odata:type");
        // Rows typed "action" become function imports. A "singleton" row is written as a singleton
        // only above version 3.0; at 3.0 or below it falls through and is written as a normal
        // entity set.
        if (type != null && type.equals("action")) {
            this.writeFunctionImport(context, row);
        }
        else if (type != null && type.equals("singleton") && this.odataVersion > 3.0) {
            this.writeEntityType(context, row, true);
        }
        else {
            this.writeEntityType(context, row, false);
        }
    }

    public void writeEnd(final ExecutionContext context) throws ApiException3 {
        if (!this.initialized) {
            this.writeHeader(context);
        }
        // Associations must come before the container; the default-container attribute is written
        // only below version 4.0.
        this.buffer.append(this.associationXml).append(INDENT3 + "<EntityContainer Name=\"" + this.containerName + "\"" + (this.odataVersion < 4.0 ? " m:IsDefaultEntityContainer=\"true\"" : "") + ">\r\n");
        // Inside the container, entity sets and imports come first, then association sets.
        this.buffer.append(this.entitySetXml).append(this.associationSetXml).append(INDENT3 + "</EntityContainer>\r\n");
        this.buffer.append(INDENT2 + "</Schema>\r\n" + INDENT + "</edmx:DataServices>\r\n</edmx:Edmx>\r\n");
        this.flushBuffer(context);
    }

    @Override
    protected void writeErrorBody(final ExecutionContext context, final ApiException3 ex) {
        // Errors only bump the global error counter; nothing is written to the body.
        RuntimeStats.getInstance().getErrors().increment();
    }

    private void writeHeader(final ExecutionContext context) throws ApiException3 {
        // Set before the try, so a failing header is reported once and not attempted again on the
        // next row.
        this.initialized = true;
        try {
            if (this.session == null) {
                this.session = context.getSession();
            }
            // The XML content type is set only when the context has an HTTP headers item.
            if (context.findItem("_httpheaders") != null) {
                context.findItem("_httpheaders").putValue("Content-Type", "application/xml;charset=utf-8");
            }
            // A null or empty container name becomes "RSSBusDB", which then prefixes every
            // qualified type and association name.
            if (this.containerName == null || this.containerName.length() <= 0) {
                this.containerName = "RSSBusDB";
            }
            // Any version of 4.0 or higher gets the v4 layout, exactly 3.0 gets the v3 layout, and
            // any other value, such as 2.0 or 3.5, gets the v2 layout.
            if (this.odataVersion >= 4.0) {
                this.buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">\r\n  <edmx:DataServices>\r\n    <Schema Namespace=\"" + this.containerName + "\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">\r\n");
            }
            else if (this.odataVersion == 3.0) {
                this.buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n  <edmx:DataServices m:DataServiceVersion=\"3.0\" m:MaxDataServiceVersion=\"3.0\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\r\n    <Schema Namespace=\"" + this.containerName + "\" xmlns=\"http://schemas.microsoft.com/ado/2009/11/edm\">\r\n");
            }
            else {
                this.buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n    <edmx:DataServices xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" m:DataServiceVersion=\"2.0\">\r\n        <Schema Namespace=\"" + this.containerName + "\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" xmlns=\"http://schemas.microsoft.com/ado/2007/05/edm\">\r\n");
            }
        }
        catch (ApiException3 ex) {
            ((ODataWriterBase)this).writeError(context, ex);
        }
    }

    private String propertyXml(final String name, final String cdataType, final String cdataSize, final String iskey, String isnullable) {
        // An empty size becomes "Max" and is used only by the String and Binary mappings.
        final String size = TextUtil.isEmpty(cdataSize) ? "Max" : cdataSize;
        isnullable = isnullable.toLowerCase();
        // A key column is always written as non-nullable, whatever nullable flag was passed.
        if (iskey.toLowerCase().equals("true")) {
            isnullable = "false";
        }
        String entry = "\t<Property Name=\"" + name + "\" Type=\"";
        // The type is lowercased and trimmed, so the prefix checks below ignore case and
        // surrounding spaces.
        final String type = cdataType.toLowerCase().trim();
        // Checks run in order, so earlier matches win: "date" under v4 gives Edm.Date; anything
        // else starting with "date" gives Edm.DateTime (DateTimeOffset from v4); exactly "time"
        // gives Edm.Time (TimeOfDay from v4); "int64" or "long" are checked before "int", so they
        // get Int64. Then double, bool, decimal, "...binary" and "...guid" follow, and everything
        // else is a String. Example: "varchar" with empty size at v3 gives Type="Edm.String"
        // Nullable="…" MaxLength="Max" FixedLength="false".
        entry = ((this.odataVersion >= 4.0 && type.equals("date")) ? (entry + "Edm.Date\" Nullable=\"" + isnullable + "\"") : ((!type.startsWith("date") && !type.startsWith("datetime")) ? (type.equals("time") ? (entry + "Edm.Time" + ((this.odataVersion >= 4.0) ? "OfDay" : "") + "\" Nullable=\"" + isnullable + "\"") : ((!type.startsWith("int64") && !type.startsWith("long")) ? ((!type.startsWith("int") && !type.startsWith("integer")) ? (type.startsWith("double") ? (entry + "Edm.Double\" Nullable=\"" + isnullable + "\"") : ((!type.startsWith("bool") && !type.startsWith("boolean")) ? (type.startsWith("decimal") ? (entry + "Edm.Decimal\" Nullable=\"" + isnullable + "\"") : (type.endsWith("binary") ? ((entry + "Edm.Binary\" Nullable=\"" + isnullable + "\" MaxLength=\"" + size + "\" ") + ((this.odataVersion < 4.0) ? "FixedLength=\"false\" " : "")) : (type.endsWith("guid") ? (entry + "Edm.Guid\" Nullable=\"" + isnullable + "\"") : ((entry + "Edm.String\" Nullable=\"" + isnullable + "\" MaxLength=\"" + size + "\" ") + ((this.odataVersion < 4.0) ? "FixedLength=\"false\" " : ""))))) : (entry + "Edm.Boolean\" Nullable=\"" + isnullable + "\""))) : (entry + "Edm.Int32\" Nullable=\"" + isnullable + "\"")) : (entry + "Edm.Int64\" Nullable=\"" + isnullable + "\""))) : (entry + "Edm.DateTime" + ((this.odataVersion >= 4.0) ? "Offset" : "") + "\" Nullable=\"" + isnullable + "\""))) + "/>\r\n";
        return entry;
    }

    private void writeEntityType(final ExecutionContext context, final RsbItem row, final boolean isSingleton) throws ApiException3 {
        String entry = "";
        // Column attributes come as parallel vectors indexed by column position, so all of them
        // must be as long as the name vector.
        final Vector columnNames = row.lookupValues("odata:cname", false);
        final String entityType = row.getValue("odata:table");
        String keys = "";
        String properties = "";
        String navigationProperties = "";
        Vector navigationInfo = null;
        // A row without column names adds nothing, not even an entity set entry.
        if (columnNames == null) {
            return;
        }
        // The set entry is recorded before the columns are read; it uses the qualified type name
        // containerName.entityType.
        this.entitySetXml = this.entitySetXml + INDENT4 + "<" + (isSingleton ? "Singleton" : "EntitySet") + " Name=\"" + entityType + "\" " + (isSingleton ? "Type" : "EntityType") + "=\"" + this.containerName + "." + entityType + "\" />\r\n";
        for (int i = 0; i < columnNames.size(); ++i) {
            final String columnName = TextUtil.toPropertyName((String) columnNames.get(i));
            final String isKey = (String) row.lookupValues("odata:iskey", false).elementAt(i);
            final String isNullable = (String) row.lookupValues("odata:isnullable", false).elementAt(i);
            final String cdataType = (String) row.lookupValues("odata:cdatatype", false).elementAt(i);
            final String cdataSize = (String) row.lookupValues("odata:csize", false).elementAt(i);
            final String relationships = (String) row.lookupValues("odata:relationships", false).elementAt(i);
            // Only columns flagged "true" in any case appear in the Key element.
            if (isKey.toLowerCase().equals("true")) {
                keys = keys + INDENT5 + "<PropertyRef Name=\"" + columnName + "\" />\r\n";
            }
            properties += this.propertyXml(columnName, cdataType, cdataSize, isKey, isNullable);
            if (!Strings.isEmpty(relationships)) {
                final Vector parsedInfo = NavigationInfo.parse(relationships);
                // Relationship text that does not parse skips only the navigation part; the
                // column's property has already been added.
                if (parsedInfo == null) {
                    continue;
                }
                if (navigationInfo == null) {
                    navigationInfo = new Vector();
                }
                for (int x = 0; x < parsedInfo.size(); ++x) {
                    final NavigationInfo relation = (NavigationInfo) parsedInfo.get(x);
                    navigationInfo.add(relation);
                    // The index passed is the relation's position across the whole entity, so
                    // names get suffixes _1, _2 and so on in parse order.
                    navigationProperties += this.navigationPropertyXml(relation, entityType, navigationInfo.size() - 1);
                }
            }
        }
        // Association elements are generated only below v4; they reuse the same running indexes,
        // so their names match the navigation properties' Relationship values.
        if (navigationInfo != null && this.odataVersion < 4.0) {
            for (int i = 0; i < navigationInfo.size(); ++i) {
                final NavigationInfo relation2 = (NavigationInfo) navigationInfo.get(i);
                this.associationXml += this.associationXml(relation2, entityType, i);
            }
        }
        entry = entry + INDENT3 + "<EntityType Name=\"" + entityType + "\">\r\n";
        entry = entry + INDENT4 + "<Key>\r\n";
        entry += keys;
        entry = entry + INDENT4 + "</Key>\r\n";
        entry += properties;
        entry += navigationProperties;
        entry += INDENT3;
        entry = entry + "</EntityType>\r\n";
        this.buffer.append(entry);
        // Each entity type is flushed as soon as it is built, unlike the container fragments that
        // wait for `writeEnd`.
        this.flushBuffer(context);
    }

    private String associationXml(final NavigationInfo relation, final String sourceTable, final int nextId) {
        // Example: container "DB", source "Orders", relation "Customer" and index 0 give
        // "DB_Orders_Customer_1", the same name `navigationPropertyXml` builds.
        final String associationName = this.containerName + "_" + sourceTable + "_" + relation.name + "_" + (nextId + 1);
        String multiplicity1 = "0..1";
        String multiplicity2 = "*";
        // Multiplicity 0 turns the ends around: the target end becomes "*" and the source end
        // "0..1".
        if (relation != null && relation.multiplicity == 0) {
            multiplicity1 = "*";
            multiplicity2 = "0..1";
        }
        final StringBuilder builder = new StringBuilder("<Association Name=\"").append(associationName).append("\">");
        builder.append("<End Type=\"").append(this.containerName + "." + relation.target).append("\" Role=\"").append(relation.target + "_" + sourceTable).append("\" Multiplicity=\"").append(multiplicity1).append("\" />");
        builder.append("<End Type=\"").append(this.containerName + "." + sourceTable).append("\" Role=\"").append(sourceTable + "_" + relation.target).append("\" Multiplicity=\"").append(multiplicity2).append("\" />");
        builder.append("</Association>");
        final String relationshipName = sourceTable + "_" + relation.name + "_" + relation.target + "_" + (nextId + 1);
        // The association set name leaves out the container but adds the target, for example
        // "Orders_Customer_Customers_1"; its roles match the End roles of the association.
        final StringBuilder buf2 = new StringBuilder(INDENT4).append("<AssociationSet Name=\"").append(relationshipName).append("\" Association=\"").append(this.containerName + "." + associationName).append("\">\r\n");
        buf2.append(INDENT5).append("<End Role=\"").append(relation.target + "_" + sourceTable).append("\" EntitySet=\"").append(relation.target).append("\" />\r\n");
        buf2.append(INDENT5).append("<End Role=\"").append(sourceTable + "_" + relation.target).append("\" EntitySet=\"").append(sourceTable).append("\" />\r\n");
        buf2.append(INDENT4).append("</AssociationSet>\r\n");
        this.associationSetXml += buf2.toString();
        return builder.toString();
    }

    private String navigationPropertyXml(final NavigationInfo relation, final String sourceTable, final int nextId) {
        final StringBuilder builder = new StringBuilder("<NavigationProperty Name=\"").append(relation.name).append("\" ");
        if (this.odataVersion >= 4.0) {
            String target = this.containerName + "." + relation.target;
            // From v4 the navigation type is the qualified target, wrapped in Collection(...) when
            // the multiplicity is 0.
            if (relation.multiplicity == 0) {
                target = "Collection(" + target + ")";
            }
            builder.append("Type=\"").append(target).append("\"/>");
        }
        else {
            // Below v4 it points to the association by the name `associationXml` builds, with
            // ToRole as target_source and FromRole as source_target.
            final String associationName = this.containerName + "_" + sourceTable + "_" + relation.name + "_" + (nextId + 1);
            builder.append("Relationship=\"").append(this.containerName + "." + associationName).append("\" ");
            builder.append("ToRole=\"").append(relation.target + "_" + sourceTable).append("\" ");
            builder.append("FromRole=\"").append(sourceTable + "_" + relation.target).append("\"/>");
        }
        return builder.toString();
    }

    private void writeFunctionImport(final ExecutionContext context, final RsbItem row) throws ApiException3 {
        final Vector vParams = row.lookupValues("odata:pname", false);
        final String action = row.getValue("odata:action");
        // A row with no parameter names adds no import.
        if (vParams == null) {
            return;
        }
        final Vector vOutputs = new Vector();
        final StringBuilder buf = new StringBuilder();
        for (int i = 0; i < vParams.size(); ++i) {
            final String pname = (String) vParams.get(i);
            final String prequired = (String) row.lookupValues("odata:prequired", false).elementAt(i);
            final String pmode = (String) row.lookupValues("odata:pmode", false).elementAt(i);
            // Input parameters are all typed Edm.String, output parameters are gathered for the
            // return type, and any other mode is dropped.
            if (pmode.equalsIgnoreCase("input")) {
                buf.append(INDENT5 + "<Parameter Name=\"" + pname + "\" Type=\"Edm.String\" ");
                if (this.odataVersion < 4.0) {
                    buf.append("Mode=\"In\" ");
                }
                // Only an explicit "true" makes the parameter non-nullable; a missing flag leaves
                // the attribute out.
                if (prequired != null && prequired.equalsIgnoreCase("true")) {
                    buf.append("Nullable=\"false\" ");
                }
                buf.append("/>\r\n");
            }
            else {
                if (!pmode.equalsIgnoreCase("output")) {
                    continue;
                }
                vOutputs.add(pname);
            }
        }
        // Outputs become a complex type named action + "Output", which is the element type of the
        // collection returned by the import or action.
        if (vOutputs.size() > 0) {
            final StringBuilder obuf = new StringBuilder(INDENT4 + "<ComplexType Name=\"" + action + "Output\">\r\n");
            for (int j = 0; j < vOutputs.size(); ++j) {
                obuf.append(INDENT5 + "<Property Name=\"" + vOutputs.get(j) + "\" Type=\"Edm.String\"/>\r\n");
            }
            obuf.append(INDENT4 + "</ComplexType>\r\n");
            this.buffer.append(obuf.toString());
        }
        // Below v4 the parameters sit inside the import element in the container; from v4 the
        // container gets only an import that points to a separate unbound Action written to the
        // buffer.
        if (this.odataVersion < 4.0) {
            this.entitySetXml = this.entitySetXml + INDENT4 + "<" + this.getImportElementName() + " Name=\"" + action + "\" ";
            if (vOutputs.size() > 0) {
                this.entitySetXml = this.entitySetXml + "ReturnType=\"Collection(" + this.containerName + "." + action + "Output" + ")\"";
            }
            this.entitySetXml += ">\r\n";
            this.entitySetXml = this.entitySetXml + INDENT5 + buf.toString();
            this.entitySetXml = this.entitySetXml + INDENT4 + "</" + this.getImportElementName() + ">\r\n";
        }
        else {
            this.entitySetXml = this.entitySetXml + INDENT4 + "<" + this.getImportElementName() + " Name=\"" + action + "\" Action=\"" + this.containerName + "." + action + "\" />\r\n";
            final StringBuilder obuf = new StringBuilder();
            obuf.append(INDENT4 + "<Action Name=\"" + action + "\" IsBound=\"false\">\r\n");
            obuf.append(buf.toString());
            if (vOutputs.size() > 0) {
                obuf.append(INDENT5 + "<ReturnType Type=\"Collection(" + this.containerName + "." + action + "Output" + ")\" />\r\n");
            }
            obuf.append(INDENT4 + "</Action>\r\n");
            // The buffer is not flushed here; this text goes out with the next entity type flush
            // or with `writeEnd`.
            this.buffer.append(obuf.toString());
        }
    }
}
