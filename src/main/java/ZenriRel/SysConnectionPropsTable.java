/*
 * Virtual table sys_connection_props, also named sys_connection_properties, which lists connection
 * properties from PropertyCatalog for a platform argument that defaults to "jdbc". Each catalog
 * entry becomes a Row whose 19 columns are filled by position into a Vector matched to the column
 * map. When IsSessionProperty is true, only entries flagged as session properties are listed, with
 * their current values. Otherwise non-hidden properties are listed, with sensitive,
 * environment-overridden and external-token values masked and an optional filter on the Visible
 * argument.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class SysConnectionPropsTable extends VirtualTable {

  public SysConnectionPropsTable() throws Exception {
    super("sys_connection_props");
  }

  @Override
public String[] getAliases() {
    return new String[] { "sys_connection_properties" };
  }

  @Override
public void initColumns() throws Exception {
    // loadRows fills its row vectors by these same indexes, so adding or reordering a column means
    // updating both row builders.
    this.columns = new FieldMetadata[19];
    this.columns[0] = textColumn(0, "Name", 255);
    this.columns[1] = textColumn(1, "ShortDescription", 2000);
    this.columns[2] = textColumn(2, "Type", 255);
    this.columns[3] = textColumn(3, "Values", 2000);
    this.columns[4] = textColumn(4, "Default", 2000);
    this.columns[5] = textColumn(5, "Category", 255);
    this.columns[6] = flagColumn(6, "Required");
    this.columns[7] = textColumn(7, "Value", 2000);
    this.columns[8] = textColumn(8, "IsSessionProperty", 255);
    this.columns[9] = textColumn(9, "Sensitivity", 255);
    this.columns[10] = textColumn(10, "PropertyName", 255);
    this.columns[11] = intColumn(11, "Ordinal");
    this.columns[12] = intColumn(12, "CatOrdinal");
    this.columns[13] = textColumn(13, "Hierarchy", 255);
    this.columns[14] = flagColumn(14, "Visible");
    this.columns[15] = textColumn(15, "ETC", 2000);
    this.columns[16] = fixedColumn(16, "platform", 20);
    this.columns[17] = textColumn(17, "alias", 2000);
    this.columns[18] = flagColumn(18, "usercredential");
    super.initColumns();
  }

  @Override
  public List<ConfigMap> loadRows(MetadataConnection2 connection, ScanContext context, AbstractLoadStatement load,
      ElementList parameters) throws Exception {
    // Assumes the connection is a MetadataConnection whose database is a BindOptions, which
    // supplies current property values and the hidden and sensitive settings.
    BindOptions bindings = (BindOptions) ((MetadataConnection) connection).getDatabase();
    List results = new ArrayList();

    FieldMetadata[] cols = selectColumns(this.columns, null);
    HashMap columnMap = indexColumns(cols);
    String platform = Strings.defaultIfEmpty(getArgument(load, "platform", parameters), "jdbc");

    // Uses false as the default, which selects the general listing below.
    if (Strings.toBoolean(getArgument(load, "IsSessionProperty", parameters), false)) {
      SliceIterator values = PropertyCatalog.lookup(platform);
      // An unknown platform yields an empty result rather than an error.
      if (values == null) {
        return new ArrayList();
      }
      while (values.advance()) {
        // Catalog element 13 is read as the session-property flag, and entries where it is not
        // true are skipped.
        if (!Strings.toBoolean((String) values.elementAt(13), false)) {
          continue;
        }
        String propName = (String) values.elementAt(0);
        String propValue = bindings.getPropertyValue(propName);
        // setSize pads the vector with nulls so that set can write by index. Column 16, platform,
        // is never set in either branch and stays null.
        Vector rowArray = new Vector(cols.length);
        rowArray.setSize(cols.length);
        rowArray.set(0, propName);
        rowArray.set(1, "This is a session property, used to save information about this connection.");
        rowArray.set(2, "String");
        rowArray.set(3, "");
        rowArray.set(4, "");
        rowArray.set(5, "");
        rowArray.set(6, "false");
        rowArray.set(7, propValue);
        rowArray.set(8, "true");
        rowArray.set(9, null);
        rowArray.set(10, propName);
        rowArray.set(11, null);
        rowArray.set(12, null);
        rowArray.set(13, null);
        rowArray.set(14, "false");
        rowArray.set(15, null);
        rowArray.set(17, "");
        rowArray.set(18, "false");
        RowData cmap = new RowData(false, columnMap, rowArray, null);
        RsbItem item = new RsbItem("", cmap);
        results.add(new Row(item, true));
      }
    }

    else {
      String[] visFilters = getArgumentValues(load, "Visible", parameters);
      SliceIterator values = PropertyCatalog.lookup(platform);
      if (values == null) {
        return new ArrayList();
      }
      String[] allowed = null;
      // For the apiserver platform, RTK passes both the hidden check and the Visible filter.
      if (Strings.equalsIgnoreCase("apiserver", platform)) {
        allowed = new String[] { "RTK" };
      }
      while (values.advance()) {
        String currentName = (String) values.elementAt(0);
        // A hidden property is skipped unless its name is in allowed.
        if (bindings.getSettings().isHidden(currentName)
            && (allowed == null || Strings.indexOf(allowed, currentName) == -1)) {
          continue;
        }
        String propValue;
        // Sensitive or environment-overridden values are masked without being read. Any other
        // value is read, and if the settings mark it as an external token, it is masked while
        // keeping its prefix.
        if (bindings.getSettings().isSensitive(currentName)
            || bindings.getSettings().isEnvironmentOverride(currentName)) {
          propValue = "*****";
        } else {
          propValue = bindings.getPropertyValue(currentName);
          if (bindings.getSettings().isExternalToken(currentName, propValue)) {
            propValue = "externalToken://*****";
          }
        }
        if (visFilters != null) {
          // readFlag gives the entry's visibility as a "true" or "false" string, which is checked
          // against the Visible argument values. For example, Visible=true keeps only entries
          // whose flag reads true, plus any allowed names.
          String visibleFlag = values.readFlag() ? "true" : "false";
          if (Strings.indexOf(visFilters, visibleFlag) == -1 && (allowed == null || Strings.indexOf(allowed, currentName) == -1)) {
            continue;
          }
        }
        Vector rowArray = new Vector(cols.length);
        rowArray.setSize(cols.length);
        // Catalog element positions do not match column indexes: for example, Name takes element 1
        // and ShortDescription takes element 5, while PropertyName takes the name from element 0.
        rowArray.set(0, (String) values.elementAt(1));
        rowArray.set(1, (String) values.elementAt(5));
        rowArray.set(2, (String) values.elementAt(2));
        rowArray.set(3, (String) values.elementAt(4));
        rowArray.set(4, (String) values.elementAt(3));
        rowArray.set(5, (String) values.elementAt(7));
        rowArray.set(6, (String) values.elementAt(6));
        rowArray.set(7, propValue);
        rowArray.set(8, (String) values.elementAt(13));
        rowArray.set(9, (String) values.elementAt(9));
        rowArray.set(10, currentName);
        String indexStr = (String) values.elementAt(10);
        // An empty ordinal becomes null rather than "", so the int column gets no value.
        rowArray.set(11, Strings.isEmpty(indexStr) ? null : indexStr);
        indexStr = (String) values.elementAt(11);
        rowArray.set(12, Strings.isEmpty(indexStr) ? null : indexStr);
        rowArray.set(13, (String) values.elementAt(12));
        rowArray.set(14, (String) values.elementAt(8));
        rowArray.set(15, (String) values.elementAt(14));
        rowArray.set(17, (String) values.elementAt(15));
        rowArray.set(18, (String) values.elementAt(18));
        RowData cmap = new RowData(false, columnMap, rowArray, null);
        RsbItem item = new RsbItem("", cmap);
        results.add(new Row(item, true));
      }
    }

    return results;
  }
}
