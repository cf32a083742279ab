package ZenriRel;

// A field listed in a TYPEOF clause: the polymorphic field it belongs to and the object type whose branch lists it.
class TypeofField {
  private final FieldPath field;
  private final String typeName;
  private final String objectName;

  public TypeofField(FieldPath field, String typeName, String objectName) {
    this.field = field;
    this.typeName = typeName;
    this.objectName = objectName;
  }

  public FieldPath getField() {
    return field;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getObjectName() {
    return objectName;
  }
}
