package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;

// A TYPEOF clause of a SOQL select list: per WHEN object type the fields to read, and the ELSE fields.
class GroupByClause {
  private final String name;
  private final Hashtable<String, ArrayList<TypeofField>> whenFields = new Hashtable<>();
  private final ArrayList<String> whenOrder = new ArrayList<>();
  private final ArrayList<TypeofField> elseFields = new ArrayList<>();

  public GroupByClause(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addWhen(TypeofField field) {
    ArrayList<TypeofField> list = whenFields.get(field.getObjectName());
    if (list == null) {
      list = new ArrayList<>();
      whenFields.put(field.getObjectName(), list);
      whenOrder.add(field.getObjectName());
    }
    list.add(field);
  }

  public void addElse(TypeofField field) {
    elseFields.add(field);
  }

  public Hashtable getWhenFields() {
    return whenFields;
  }

  public ArrayList<TypeofField> getElseFields() {
    return elseFields;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TYPEOF ").append(name);
    for (String type : whenOrder) {
      sb.append(" WHEN ").append(type).append(" THEN ");
      appendFields(sb, whenFields.get(type));
    }
    if (!elseFields.isEmpty()) {
      sb.append(" ELSE ");
      appendFields(sb, elseFields);
    }
    return sb.append(" END").toString();
  }

  private static void appendFields(StringBuilder sb, ArrayList<TypeofField> fields) {
    for (int i = 0; i < fields.size(); i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(fields.get(i).getField().toString());
    }
  }
}
