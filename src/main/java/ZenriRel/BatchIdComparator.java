package ZenriRel;

import java.util.Comparator;

// Orders Salesforce batch ids by creation: the 15-character base-62 id compares in character order; an 18-character id's checksum suffix is ignored.
public class BatchIdComparator implements Comparator<String> {

    @Override
    public int compare(String left, String right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        String a = left.length() == 18 ? left.substring(0, 15) : left;
        String b = right.length() == 18 ? right.substring(0, 15) : right;
        if (a.length() != b.length()) {
            return Integer.compare(a.length(), b.length());
        }
        return a.compareTo(b);
    }
}
