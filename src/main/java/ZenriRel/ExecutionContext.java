package ZenriRel;

public class ExecutionContext {
}
