package ZenriRel;

// Makes the nodes of an X12 reader's tree, naming envelope nodes after what they hold and segment nodes after their tag.
public class EdiNodeFactory {
    public EdiNode createNode(int type) {
        return new EdiNode(type, nameOf(type, "root"), null);
    }

    public EdiNode createNode(int type, String name) {
        return new EdiNode(type, name, null);
    }

    public EdiNode createNode(int type, Segment segment) {
        return new EdiNode(type, nameOf(type, segment.getId()), segment);
    }

    private static String nameOf(int type, String name) {
        switch (type) {
            case 3:
                return "Interchange";
            case 4:
                return "FunctionalGroup";
            case 5:
                return "TransactionSet";
            default:
                return name;
        }
    }
}
