package ZenriRel;

public interface ResultRecord {
    int size();
}
