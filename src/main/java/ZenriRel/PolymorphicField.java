package ZenriRel;

// A polymorphic lookup given in a DML statement: the field, its relationship, the target object type and the external id field naming the record.
public class PolymorphicField {
	public String fieldName;
	public String value;
	public String relationshipName;
	public String typeName;
	public String externalFieldName;
}
