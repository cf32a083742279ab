package ZenriRel;

// Scores an item: 0 or more when it is accepted, -1 when it is not.
public interface Scorer<T> {
    int score(T item);
}
