package ZenriRel;

public interface Executable {
    void execute(ExecutionContext context, boolean mergeIn) throws ApiException3;
}
