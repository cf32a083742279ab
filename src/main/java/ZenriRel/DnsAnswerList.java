package ZenriRel;

/**
 * <pre>
 * Typed list of RecordLayout entries.
 * </pre>
 */
class DnsAnswerList extends BaseList {

    public RecordLayout getAnswer(int i) {
        return (RecordLayout) this.items.get(i);
    }

}
