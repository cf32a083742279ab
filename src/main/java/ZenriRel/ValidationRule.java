package ZenriRel;

public interface ValidationRule {
    OperationResult execute(PropertyDefinition property, Object value, TypeFormatter types) throws ApiException3;
}
