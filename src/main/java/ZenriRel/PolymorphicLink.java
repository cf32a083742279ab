package ZenriRel;

// A polymorphic lookup among the mapped columns: the positions of its value, its object type and its external id field name columns.
public class PolymorphicLink {
	public final int typeIndex;
	public final int externalIdIndex;
	public final int valueIndex;
	public final String relationshipName;

	public PolymorphicLink(int typeIndex, int externalIdIndex, int valueIndex, String relationshipName) {
		this.typeIndex = typeIndex;
		this.externalIdIndex = externalIdIndex;
		this.valueIndex = valueIndex;
		this.relationshipName = relationshipName;
	}
}
