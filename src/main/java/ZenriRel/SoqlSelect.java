/*
 * Holds one parsed SOQL SELECT: select items, FROM entries, filter fields, subqueries, grouping,
 * ordering and alias bindings. The first binding added becomes the default; it resolves
 * single-name fields and paths whose first element is not a bound alias. resolveField walks a
 * dotted field path through object metadata, rejecting one-to-many hops and loading missing
 * metadata through a provider when one is given, and can append a flattened column name to a
 * caller's builder along the way.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;

public class SoqlSelect
{
  SoqlSelect parent = null;
  ArrayList<FieldPath> fromClauses = new ArrayList();
  ArrayList<FieldPath> filterFields = new ArrayList();
  ArrayList<FunctionCall> orderBy = new ArrayList();
  ArrayList<SoqlSelect> subQueries = new ArrayList();
  ArrayList<GroupByClause> groupBy = new ArrayList();
  boolean hasWhere = false;
  boolean aggregate = false;
  boolean forUpdate = false;
  /**
   * Mixes plain items with nested SoqlSelect subqueries, which toString wraps in parentheses.
   */
  ArrayList<Object> selectList = new ArrayList();
  /**
   * Keyed by StringUtils.toLookupKey of the alias, so lookups and conflicts compare normalized
   * names.
   */
  HashMap<String, NameWithSuffix> bindings = new HashMap();
  NameWithSuffix defaultBinding;
  String alias;
  
  public String getFromName()
  {
    // With exactly one FROM entry its field name is used; otherwise the default binding's prefix,
    // or null when nothing is bound.
    if (fromClauses.size() == 1) {
      return fromClauses.get(0).getFieldName();
    }
    return getDefaultBindingName();
  }
  
  public String getDefaultBindingName()
  {
    if (defaultBinding == null) {
      return null;
    }
    return defaultBinding.prefix;
  }
  
  // complex: several FROM entries, subqueries, or filter fields reached through other objects
  public boolean hasComplexFrom()
  {
    if ((fromClauses.size() > 1) || (subQueries.size() > 0)) {
      return true;
    }
    for (FieldPath path : filterFields) {
      // Single-name fields never make the query complex; paths of three or more elements always
      // do.
      if (path.path.length != 1) {
        if (path.path.length > 2) {
          return true;
        }
        // A two-element path is simple only if its first element maps to the default binding or
        // equals its prefix, e.g. with prefix Account, Account.Name is simple but Owner.Name is
        // not when Owner is unbound; a default binding must exist here.
        if ((getBinding(path.path[0]) != defaultBinding) && (!StringUtils.equalsIgnoreCase(path.path[0], defaultBinding.prefix))) {
          return true;
        }
      }
    }
    return false;
  }
  
  public void addBinding(String alias, NameWithSuffix rb)
    throws ApiException3
  {
    // The first binding becomes the default before the duplicate check runs.
    if (defaultBinding == null) {
      defaultBinding = rb;
    }
    String key = StringUtils.toLookupKey(alias);
    // Duplicate aliases are rejected after normalization.
    if (bindings.containsKey(key)) {
      throw SoqlErrors.error("Invalid SOQL detected. Cause: {0}.", new StringBuilder().append("Name ").append(alias).append(" conflicts with existing binding").toString());
    }
    bindings.put(StringUtils.toLookupKey(alias), rb);
  }
  
  public NameWithSuffix getBinding(String alias)
  {
    if (bindings.containsKey(StringUtils.toLookupKey(alias))) {
      return bindings.get(StringUtils.toLookupKey(alias));
    }
    return null;
  }
  
  public static ObjectDescription resolveRelationshipPath(ObjectDescription od, FieldPath path, HashMap<String, ObjectDescription> metadata, StringBuilder fullName, boolean skipFirst)
    throws Exception
  {
    return resolveRelationshipPath(od, path, metadata, fullName, skipFirst, null);
  }
  
  public static ObjectDescription resolveRelationshipPath(ObjectDescription od, FieldPath path, HashMap<String, ObjectDescription> metadata, StringBuilder fullName, boolean skipFirst, SalesforceMetadataProvider smp)
    throws Exception
  {
    // The last element is the field name, so only earlier elements are followed, e.g.
    // a.Owner.Manager.Name with skipFirst visits Owner and Manager.
    for (int i = skipFirst ? 1 : 0; i < path.path.length - 1; i++) {
      String fieldName = StringUtils.toLookupKey(path.path[i]);
      if (!od.relationships.containsKey(fieldName)) {
        throw SoqlErrors.error("Invalid SOQL relationship detected. Cause: {0}.", new StringBuilder().append("Could not find relationship named ").append(fieldName).append(" in object ").append(od.name).toString());
      }
      Relationship relationship = od.relationships.get(fieldName);
      if (relationship.oneToMany) {
        throw SoqlErrors.error("Invalid SOQL relationship detected. Cause: {0}.", new StringBuilder().append("Cannot use relationship ").append(fieldName).append(" for nested field, is one-to-many").toString());
      }
      String relationshipKey = StringUtils.toLookupKey(relationship.target);
      if (!metadata.containsKey(relationshipKey))
      {
        if (smp == null) {
          throw SoqlErrors.error("Invalid metadata occurrence. {0}.", new StringBuilder().append("Could not find metadata for object ").append(relationship.name).toString());
        }
        // Fetched metadata is stored in the caller's map, so later lookups reuse it.
        metadata.put(relationshipKey, SoqlQueryParser.describeObject(relationship.target, smp));
      }
      if (fullName != null) {
        // Each hop adds its relationship name and an underscore, e.g. Owner_Manager_ before
        // resolveField appends the column name.
        fullName.append(relationship.name + "_");
      }
      od = metadata.get(relationshipKey);
    }
    return od;
  }
  
  public ObjectDescription resolveField(FieldPath path, HashMap<String, ObjectDescription> metadata, StringBuilder fullName)
    throws Exception
  {
    return resolveField(path, metadata, fullName, null);
  }
  
  public ObjectDescription resolveField(FieldPath path, HashMap<String, ObjectDescription> metadata, StringBuilder fullName, SalesforceMetadataProvider smp)
    throws Exception
  {
    ObjectDescription od;
    if (path.path.length == 1) {
      od = metadata.get(StringUtils.toLookupKey(defaultBinding.prefix));
    } else {
      boolean skipFirst = false;
      NameWithSuffix rb = getBinding(path.path[0]);
      if (rb == null) {
        // An unbound first element is read as a relationship of the default object, so it is not
        // skipped.
        rb = defaultBinding;
      } else {
        skipFirst = true;
      }
      if ((rb.suffixes != null) && (fullName != null)) {
        // The binding's suffixes, when present, start the flattened name.
        fullName.append(rb.suffixes + "_");
      }
      od = resolveRelationshipPath(metadata.get(StringUtils.toLookupKey(rb.prefix)), path, metadata, fullName, skipFirst, smp);
    }
    // Throws when the last path element is not a column of the resolved object.
    if (!od.columns.containsKey(StringUtils.toLookupKey(path.getFieldName()))) {
      throw SoqlErrors.error("Invalid metadata occurrence. Could not find field {0} in object {1}.", new Object[] { path.getFieldName(), od.name });
    }
    if (fullName != null) {
      fullName.append(od.columns.get(StringUtils.toLookupKey(path.getFieldName())).name);
    }
    return od;
  }
  
  public boolean isAggregate()
  {
    return aggregate;
  }
  
  public boolean isForUpdate()
  {
    return forUpdate;
  }
  
  @Override
  public String toString()
  {
    // Only the select list and FROM entries are rendered.
    StringBuilder sb = new StringBuilder();
    boolean isFirst = true;
    sb.append("SELECT ");
    for (Object obj : selectList)
    {
      if (!isFirst) {
        sb.append(", ");
      }
      isFirst = false;
      if ((obj instanceof SoqlSelect)) {
        sb.append("(").append(obj.toString()).append(")");
      } else {
        sb.append(obj.toString());
      }
    }
    sb.append(" FROM ");
    isFirst = true;
    for (FieldPath fp : fromClauses)
    {
      if (!isFirst) {
        sb.append(", ");
      }
      isFirst = false;
      sb.append(fp.toString());
    }
    return sb.toString();
  }
}
