package ZenriRel;

// One entry of the evaluation stack: the operation being evaluated.
public class EvalFrame {
    private final Operation operation;

    public EvalFrame(Operation operation) {
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }
}
