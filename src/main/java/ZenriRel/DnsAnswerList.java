package ZenriRel;

/**
 * <pre>
 * Typed list of RecordLayout entries.
 * </pre>
 */
class DnsAnswerList extends BaseList {

    public DnsRecord getAnswer(int i) {
        return (DnsRecord) this.items.get(i);
    }

}
