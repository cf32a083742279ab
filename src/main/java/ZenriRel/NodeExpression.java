package ZenriRel;

// The statement node a QueryNodeHandler is working on, handed to its process step.
public final class NodeExpression {
    private final AbstractSourceObject node;

    private NodeExpression(AbstractSourceObject node) {
        this.node = node;
    }

    public static NodeExpression of(AbstractSourceObject node) {
        return new NodeExpression(node);
    }
}
