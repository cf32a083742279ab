package ZenriRel;

import java.util.List;

// Copies the items a scorer accepts from one list into another.
public class ExpressionCollector {
    public static <T> void collect(List<? extends T> source, List<? super T> target, Scorer<? super T> scorer) {
        for (T item : source) {
            if (scorer.score(item) >= 0) target.add(item);
        }
    }
}
