package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// An alternating key/value list of attributes with case-insensitive lookup.
public final class StringPairTable {
	private final List<String> pairs;

	private StringPairTable(List<String> pairs) {
		this.pairs = pairs;
	}

	public static StringPairTable createFromList(List<String> pairs) {
		return pairs == null ? null : new StringPairTable(new ArrayList<String>(pairs));
	}

	public static StringPairTable removeMatchingFrom(StringPairTable table, Hashtable overrides) {
		List<String> merged = ListUtil.merge(table == null ? null : table.pairs, overrides);
		return merged == null ? null : new StringPairTable(merged);
	}

	public static String lookup(StringPairTable table, String name) {
		return table == null ? null : ListUtil.findValue(table.pairs, name);
	}

	public static String[] toArray(StringPairTable table) {
		return table == null ? ListUtil.EMPTY : ListUtil.keysOf(table.pairs);
	}

	public List<String> mergePairs() {
		return new ArrayList<String>(this.pairs);
	}
}
